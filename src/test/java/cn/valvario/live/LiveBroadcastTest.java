/*
 * Each test starts from a fresh launch against RadioServer, with its report queue emptied first so
 * that reports from earlier tests cannot leak in. The helpers follow the user's steps: download
 * presses 继续 at the network prompt and waits for the second page, and play taps the play button
 * and waits for the now-playing text. Assertions read the app's own state (PlayBill items,
 * adapters, background resource ids) alongside what the screen shows. Checks on time compare
 * against the wall clock, because RadioServer builds each schedule from today's date.
 */
package cn.valvario.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import cn.valvario.live.app.Item;
import cn.valvario.live.app.PlayBill;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import radio.RadioServer;

/** Each use of the app, through the activity as a user runs it, against the radio servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveBroadcastTest {

	private Driver app;

	@Before
	public void launch() throws Exception {
		// The server must be up before the Driver is built, because the launch itself sends a
		// report, as launchReport checks.
		Driver.radio();
		// REPORTS is static, so without this, reports sent during earlier tests would be polled
		// here.
		RadioServer.REPORTS.clear();
		app = new Driver();
	}

	private String string(int id) {
		return app.activity.getString(id);
	}

	private Gallery gallery() {
		return (Gallery) app.view("gallery_bill_list");
	}

	/** The bill of the gallery's selected position, which the download selects. */
	private PlayBill selectedBill() {
		// The position is reduced modulo 16, the number of bills the tests walk, so a position
		// beyond them maps back onto a bill; for example, position 17 gives bill 1.
		return (PlayBill) gallery().getAdapter().getItem(gallery().getSelectedItemPosition() % 16);
	}

	private int background(String idName) {
		// The drawable resource that the view's background was loaded from, such as the play or
		// stop image of button_play.
		return shadowOf(app.view(idName).getBackground()).getCreatedFromResId();
	}

	private void download() {
		app.press("继续");
		// Allows up to 10 s of real time, because the schedules arrive over HTTP; a failed wait
		// fails the test here.
		assertTrue(app.waitFor(() -> app.view("layout_view_sub_02").isShown(), 10000));
	}

	private void play() {
		app.tap("button_play");
		assertTrue(app.waitFor(() -> app.text("text_program_name").startsWith("正在播放:"), 5000));
		// Lets work posted after the text appears run before the test goes on.
		app.run(600);
	}

	@Test
	public void startShowsStartViewAndNetworkPrompt() {
		assertEquals(View.VISIBLE, app.view("layout_view_01").getVisibility());
		assertEquals(View.INVISIBLE, app.view("layout_view_02").getVisibility());
		String screen = app.screen();
		assertTrue(screen, screen.contains("提示") && screen.contains("[继续]") && screen.contains("[退出]"));
		// Neither Search nor Back may close the prompt or leave the start view.
		app.key(KeyEvent.KEYCODE_SEARCH);
		app.key(KeyEvent.KEYCODE_BACK);
		assertNotNull(app.dialog());
		assertEquals(View.VISIBLE, app.view("layout_view_01").getVisibility());
	}

	@Test
	public void leaveAtPrompt() {
		app.press("退出");
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void downloadShowsStationsAndCurrentProgram() {
		download();
		assertEquals(View.INVISIBLE, app.view("layout_view_01").getVisibility());
		ProgressDialog progress = null;
		// The last ProgressDialog shown is the download spinner; it must have existed even though
		// it is closed by now.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			progress = d instanceof ProgressDialog ? (ProgressDialog) d : progress;
		}
		assertEquals(string(R.string.string_download_info), shadowOf(progress).getMessage());
		assertFalse(progress.isShowing());
		// All 16 bills must have finished downloading, not just the selected one.
		for (int i = 0; i < 16; i++) {
			assertTrue(((PlayBill) gallery().getAdapter().getItem(i)).isUpdated());
		}
		assertTrue(app.screen().contains("* " + selectedBill().getName()));
		PlayBill bill = selectedBill();
		Item current = bill.getCurrentItem();
		// Current means it started at or before now and ends after now.
		assertTrue(!current.getStartDate().after(new Date()) && current.getEndDate().after(new Date()));
		ListView list = (ListView) app.view("list_program");
		assertEquals(bill.getItemList().size(), list.getAdapter().getCount());
		// A ListView's children start at the first visible position, so the current row's child
		// index is its list index minus that position.
		View row = list.getChildAt(bill.getCurrentIndex() - list.getFirstVisiblePosition());
		assertEquals(current.getName(), ((TextView) row.findViewById(R.id.text_listview_program_name)).getText());
		assertEquals(R.drawable.listview_program_item_selected_bg, shadowOf(row.getBackground()).getCreatedFromResId());
	}

	@Test
	public void downloadWithNoServerShowsError() {
		// With nothing on port 80, every schedule request fails to connect.
		Driver.stopServer();
		app.press("继续");
		assertTrue(app.waitFor(() -> app.text("text_download").equals(string(R.string.string_download_error)), 10000));
		assertEquals(string(R.string.string_download_error_bottom), app.text("text_program_name"));
		assertEquals(View.INVISIBLE, app.view("layout_view_sub_02").getVisibility());
		assertNull(app.dialog());
	}

	@Test
	public void choosingAStationWhilePlayingRestartsOnIt() {
		download();
		play();
		ListView list = (ListView) app.view("list_program");
		// The old adapter is kept to show that choosing a station installs a new adapter rather
		// than new data in the old one.
		Object before = list.getAdapter();
		// The station one place from the selected one, the same one that select(1) taps.
		PlayBill next = (PlayBill) gallery().getAdapter().getItem((gallery().getSelectedItemPosition() + 1) % 16);
		app.select(1);
		assertNotSame(before, list.getAdapter());
		assertEquals(next.getItemList().size(), list.getAdapter().getCount());
		assertTrue(app.waitFor(() -> app.text("text_bill_name").equals(next.getName())
				&& app.text("text_program_name").equals("正在播放:" + next.getCurrentItem().getName()), 5000));
	}

	@Test
	public void arrowsMoveTheGallery() {
		download();
		int position = gallery().getSelectedItemPosition();
		// Left raises the position by one and right lowers it: from 5 it goes to 6, then after two
		// taps on right to 4.
		app.tap("button_move_left");
		assertEquals(position + 1, gallery().getSelectedItemPosition());
		app.tap("button_move_right");
		app.tap("button_move_right");
		assertEquals(position - 1, gallery().getSelectedItemPosition());
	}

	@Test
	public void playThenStop() {
		download();
		final List<String> shown = new ArrayList<String>();
		((TextView) app.view("text_program_name")).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				shown.add(s.toString());
			}

			public void afterTextChanged(Editable s) {
			}
		});
		play();
		Item current = selectedBill().getCurrentItem();
		assertEquals(List.of(string(R.string.string_play_catching), "正在播放:" + current.getName()), shown);
		assertEquals(R.drawable.image_button_stop, background("button_play"));
		assertEquals(selectedBill().getName(), app.text("text_bill_name"));
		// The time text ends with the program's end as -HH:mm; an end at 9:05 gives -09:05.
		assertTrue(app.text("text_program_time").endsWith(String.format("-%02d:%02d",
				current.getEndDate().getHours(), current.getEndDate().getMinutes())));

		app.tap("button_play");
		assertEquals(R.drawable.image_button_play, background("button_play"));
		assertEquals(string(R.string.string_bill_name), app.text("text_bill_name"));
		// Concatenated so that one check covers both fields being cleared after stop.
		assertEquals("", app.text("text_program_name") + app.text("text_program_time"));
	}

	@Test
	public void unreachableStreamShowsError() {
		download();
		// The schedules are already in hand, so only the stream request meets the closed port.
		Driver.stopServer();
		app.tap("button_play");
		assertTrue(app.waitFor(() -> app.text("text_program_name").equals(string(R.string.string_play_error)), 5000));
		assertEquals(R.drawable.image_button_play, background("button_play"));
	}

	@Test
	public void refreshWhilePlaying() {
		download();
		play();
		PlayBill bill = selectedBill();
		((TextView) app.view("text_program_name")).setText(null);
		app.tap("button_refresh");
		assertEquals("正在播放:" + bill.getCurrentItem().getName(), app.text("text_program_name"));

		// Overdue: the schedule in hand ended before now, so refresh downloads it again.
		Date past = new Date(System.currentTimeMillis() - 3600000);
		bill.getItemList().clear();
		// A single item that started and ended an hour ago makes the bill overdue.
		bill.getItemList().add(new Item("0", "过期节目", past, past));
		app.tap("button_refresh");
		assertEquals("节目表过期,正在下载最新节目信息,请稍候...", ShadowToast.getTextOfLatestToast());
		// isOverdue turning false shows that the new schedule has replaced the stale item.
		assertTrue(app.waitFor(() -> !bill.isOverdue()
				&& app.text("text_program_name").equals("正在播放:" + bill.getCurrentItem().getName()), 5000));
	}

	@Test
	public void phoneCallMutesThenRestoresMusic() {
		AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
		// Set to 5 so that the restore is seen to return to the earlier level: ringing and offhook
		// keep the stream at 0, and idle brings back 5.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		app.phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(0, app.volume());
		app.phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertEquals(0, app.volume());
		app.phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(5, app.volume());
	}

	@Test
	public void exitAsksFirst() {
		download();
		// Back on the second page asks first instead of leaving.
		app.key(KeyEvent.KEYCODE_BACK);
		assertTrue(app.screen().contains("确定要退出吗？"));
		app.press("取消");
		assertNull(app.dialog());
		assertFalse(app.activity.isFinishing());
		// The menu's exit item leads to the same prompt.
		app.menu("menu_item_exit");
		app.press("确定");
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void launchReport() throws Exception {
		// The report carries the Wi-Fi MAC address without colons as i, so aa:bb:cc:dd:ee:ff
		// becomes aabbccddeeff.
		String mac = ((WifiManager) app.activity.getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo().getMacAddress().replace(":", "");
		String report = RadioServer.REPORTS.poll(5, TimeUnit.SECONDS);
		assertTrue(report, report.contains("&i=" + mac + "&") && report.contains("&st=1&"));
		// Only one report is sent at launch, and no second one may follow within half a second.
		assertNull(RadioServer.REPORTS.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void usageReportWhilePlaying() throws Exception {
		download();
		play();
		RadioServer.REPORTS.clear();
		// Moves the main looper's clock 61 s ahead at once, so the delayed messages due in that
		// time run, among them the one that sends the usage report.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		String report = RadioServer.REPORTS.poll(5, TimeUnit.SECONDS);
		PlayBill bill = selectedBill();
		// Playing is st=3, followed by the URL-encoded stream address, the bill's index as g and
		// the current program id as m.
		assertTrue(report, report.contains("&st=3&vu=" + URLEncoder.encode(bill.getPlayUrl(), "UTF-8")
				+ "&g=" + bill.getIndex() + "&m=" + bill.getCurrentItem().getProgramId() + "&"));
	}
}
