/*
 * Gives the tests and the interactive Start one handle on a running LiveBroadcast. Construction
 * takes the activity through its lifecycle, and every action (tap, press, select, key, menu,
 * phone) ends by running the looper briefly so that the work it posted can settle. The static
 * server field is shared by all instances, and radio and answer always stop the previous server
 * first, because only one server can hold port 80. screen flattens the view tree, the dialog, the
 * newest toast and the volume into text, and it keeps the toast count between calls so that a
 * toast appears in only the first screen after it.
 */
package cn.valvario.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import radio.RadioServer;

/**
 * Drives LiveBroadcast under Robolectric as a user would: it launches it as the launcher does, keeps
 * the main looper running in step with real time, and taps, presses keys and sends phone states.
 */
public final class Driver {

	/** The server on 127.0.0.1:80: the radio servers' stand-in, or a test's own. */
	private static HttpServer server;

	/**
	 * Exposed so that a caller can take the activity through pause, stop and destroy.
	 */
	final ActivityController<LiveBroadcast> controller;
	final LiveBroadcast activity;
	/**
	 * How many toasts screen has already reported; the count only grows.
	 */
	private int toastsSeen;

	Driver() {
		controller = Robolectric.buildActivity(LiveBroadcast.class).setup();
		activity = controller.get();
		// setup() has already run create, start and resume, so the views exist; this lets the work
		// they posted at start run before a test looks.
		run(100);
	}

	/** Puts the radio servers' stand-in on port 80, in place of any other. */
	static void radio() throws IOException {
		// The old server is stopped first, because the new one binds the same port and cannot
		// start while the old one holds it.
		stopServer();
		server = RadioServer.start(Paths.get("stubs/server/data"));
	}

	/** Puts a server on port 80 that gives every request the same answer. */
	public static void answer(final int status, String body) throws IOException {
		stopServer();
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			// A length of -1 tells HttpServer there is no body, which an empty body needs, because
			// 0 would mean a chunked body of unknown length.
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	static void stopServer() {
		if (server != null) {
			// stop(0) closes at once, without waiting for open exchanges to end.
			server.stop(0);
			server = null;
		}
	}

	/** Runs the main looper for ms of real time, its clock in step with the app's timer threads. */
	void run(long ms) {
		long start = System.nanoTime();
		// Each pass sleeps about 10 ms of wall time and then advances the looper's clock by
		// exactly the time that passed, so posted delays keep in step with the app's real timer
		// threads; for example, run(100) makes about ten passes.
		for (long last = start, now = start; now - start < ms * 1000000; last = now) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			now = System.nanoTime();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
		}
	}

	/**
	 * Polls every 20 ms until the condition holds or ms runs out. The final check lets a condition
	 * that turns true during the last pass still count, and a timeout returns false rather than
	 * throwing.
	 */
	boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.nanoTime() + ms * 1000000;
		while (!condition.getAsBoolean() && System.nanoTime() < end) {
			run(20);
		}
		return condition.getAsBoolean();
	}

	View view(String idName) {
		// getIdentifier gives 0 for a name with no such id, and the callers then fail on the
		// missing view.
		return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
	}

	String text(String idName) {
		return ((TextView) view(idName)).getText().toString();
	}

	/** Taps a view as a finger would: only a shown, enabled and clickable one reacts. */
	void tap(View v) {
		// A hidden, disabled or non-clickable view is skipped without error, but the looper still
		// runs, so a test sees the lack of a reaction rather than an exception.
		if (v.isShown() && v.isEnabled() && v.isClickable()) {
			v.performClick();
		}
		run(50);
	}

	void tap(String idName) {
		tap(view(idName));
	}

	/** The dialog that is up, or null. */
	Dialog dialog() {
		// getLatestDialog still returns the last dialog after it has been dismissed, which is why
		// isShowing is checked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Taps the button of the dialog that is up whose text is the given one. */
	void press(String buttonText) {
		// With no dialog up this throws a NullPointerException; if two buttons share the text, the
		// first in view order is tapped.
		for (View b : texts(dialog().getWindow().getDecorView())) {
			if (b instanceof Button && ((Button) b).getText().toString().equals(buttonText)) {
				tap(b);
				return;
			}
		}
		throw new IllegalArgumentException("no button " + buttonText);
	}

	/** Taps the select button of the gallery item n places from the gallery's selected one. */
	void select(int n) {
		Gallery gallery = (Gallery) view("gallery_bill_list");
		// A Gallery's children are only its laid-out items, indexed from the first visible
		// position; for example, selected 5, n 1 and first visible 4 give child 2. An item that is
		// not laid out gives null and the exception below.
		View item = gallery.getChildAt(gallery.getSelectedItemPosition() + n - gallery.getFirstVisiblePosition());
		// An item drawn selected has no select button, as row also relies on, so such an item
		// cannot be chosen here.
		View button = item == null ? null : item.findViewById(R.id.button_gallery_bill_item_select);
		if (button == null) {
			throw new IllegalArgumentException("no select button " + n + " places from the selected item");
		}
		tap(button);
	}

	/** Presses and releases a key: the dialog that is up gets it first, as on a device. */
	void key(int keyCode) {
		// The target is chosen again for each of the two events, so a dialog that the down event
		// opens receives the up event.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent event = new KeyEvent(action, keyCode);
			if (dialog() != null) {
				dialog().dispatchKeyEvent(event);
			} else {
				activity.dispatchKeyEvent(event);
			}
		}
		run(50);
	}

	/** Picks the options menu's item with the given id. */
	void menu(String idName) {
		// The shadow passes a bare menu item with this id to the activity's onMenuItemSelected, so
		// the menu does not have to be open.
		shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
		run(50);
	}

	/** Sends the PHONE_STATE broadcast that the telephony system sends. */
	void phone(String state) {
		// Only the state extra is set; no phone number goes with it.
		activity.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
				.putExtra(TelephonyManager.EXTRA_STATE, state));
		run(50);
	}

	int volume() {
		return ((AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE))
				.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/** The visible views' texts in order, the dialog that is up, new toasts and the music volume. */
	String screen() {
		StringBuilder out = new StringBuilder();
		describe(activity.findViewById(android.R.id.content), out);
		if (dialog() != null) {
			out.append("dialog:\n");
			describe(dialog().getWindow().getDecorView(), out);
		}
		// A toast is reported only when the total has grown since the last screen, and only the
		// latest text is shown, so two toasts between screens appear as one.
		if (toastsSeen < ShadowToast.shownToastCount()) {
			toastsSeen = ShadowToast.shownToastCount();
			out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return out.append("volume: ").append(volume()).append('\n').toString();
	}

	private void describe(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Ids of the app's own resources have 0x7f as their top byte (0x7f080012 >>> 24 is 0x7f);
		// any other id gets no name and is printed as two spaces.
		String id = v.getId() >>> 24 == 0x7f ? activity.getResources().getResourceEntryName(v.getId()) + ": " : "  ";
		// Each item of any AdapterView, gallery or list alike, becomes one line and is not walked
		// further.
		if (v.getParent() instanceof AdapterView) {
			out.append(row((AdapterView<?>) v.getParent(), v)).append('\n');
		} else if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (v instanceof Button) {
				out.append(id).append('[').append(text).append(']').append(drawable(v)).append('\n');
			} else if (text.length() > 0) {
				out.append(id).append(text).append('\n');
			}
		} else if (v instanceof ViewGroup) {
			// An AdapterView prints only its id; its items follow through the branch above.
			if (v instanceof AdapterView) {
				out.append(id).append('\n');
			}
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				describe(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	// A gallery item: its place from the gallery's selected one, its texts, its select button, and
	// * when it is drawn selected. A program row: its texts, with * when it is marked current.
	private String row(AdapterView<?> parent, View v) {
		StringBuilder row = new StringBuilder();
		boolean marked;
		if (parent instanceof Gallery) {
			// The offset is signed: %+d prints -1, +0 or +2, the same n that select takes.
			row.append(String.format("%+d ", parent.getPositionForView(v) - parent.getSelectedItemPosition()));
			marked = v.findViewById(R.id.button_gallery_bill_item_select) == null;
		} else {
			// List rows are marked by their background, which the shadow records when the drawable
			// was loaded from a resource.
			marked = shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.listview_program_item_selected_bg;
		}
		row.append(marked ? "* " : "  ");
		for (View child : texts(v)) {
			// texts yields only TextViews, of which Buttons are a kind, so each child is printed
			// one way or the other.
			row.append(child instanceof Button ? "[" + ((Button) child).getText() + "]" : ((TextView) child).getText()).append(' ');
		}
		return row.toString().trim();
	}

	// The visible text views and buttons below v, in order.
	private List<View> texts(View v) {
		List<View> list = new ArrayList<View>();
		if (v.getVisibility() != View.VISIBLE) {
			return list;
		} else if (v instanceof TextView) {
			list.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				list.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return list;
	}

	private String drawable(View v) {
		if (v.getBackground() == null) {
			return "";
		}
		int res = shadowOf(v.getBackground()).getCreatedFromResId();
		// Only the app's own drawables are named; a missing or framework background adds nothing.
		return res >>> 24 == 0x7f ? " " + activity.getResources().getResourceEntryName(res) : "";
	}
}
