package cn.valvario.live;

import android.media.AudioManager;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs the app under Robolectric as a user would, with the radio servers'
 * stand-in on 127.0.0.1:80 (unless one runs already), and takes one action a line on standard
 * input, printing the screen after each:
 * tap ID | press TEXT | select N | key back|search|menu | menu ID | phone RINGING|OFFHOOK|IDLE | wait SECONDS
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private static final String END = "\u0000";

	@Test
	public void run() throws Exception {
		try {
			Driver.radio();
		} catch (BindException e) {
			System.out.println("port 80 is taken: using the server that holds it");
		}
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.add(END);
		});
		reader.setDaemon(true);
		reader.start();

		Driver app = new Driver();
		// A device's music stream starts at a middle level.
		((AudioManager) app.activity.getSystemService(android.content.Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		System.out.print(app.screen());
		while (!app.activity.isFinishing()) {
			String line = lines.poll();
			if (line == null) {
				app.run(50);
				continue;
			} else if (line.equals(END)) {
				return;
			}
			String[] word = line.trim().split("\\s+", 2);
			System.out.println("> " + line.trim());
			try {
				act(app, word[0], word.length > 1 ? word[1] : "");
			} catch (RuntimeException e) {
				System.out.println("cannot: " + e);
			}
			app.run(500);
			System.out.print(app.screen());
		}
		// Finished: the system destroys the activity, and onDestroy ends the process.
		app.controller.pause().stop().destroy();
	}

	private static void act(Driver app, String action, String arg) {
		switch (action) {
		case "tap":
			app.tap(arg);
			break;
		case "press":
			app.press(arg);
			break;
		case "select":
			app.select(Integer.parseInt(arg));
			break;
		case "key":
			app.key(KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase()));
			break;
		case "menu":
			app.menu(arg);
			break;
		case "phone":
			app.phone(arg);
			break;
		case "wait":
			app.run((long) (Double.parseDouble(arg) * 1000));
			break;
		case "":
			break;
		default:
			System.out.println("actions: tap ID | press TEXT | select N | key back|search|menu | menu ID | phone STATE | wait SECONDS");
		}
	}
}
