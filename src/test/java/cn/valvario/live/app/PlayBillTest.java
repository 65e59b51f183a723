/*
 * Calls PlayBill.getBills against one fixed reply from Driver.answer, so every bill gets the same
 * body. It then checks how PlayBill treats a failed answer, an empty schedule, an entry that
 * cannot be parsed and entries that overlap. Entries are built as JSON in the shape RadioServer
 * serves, with each date split into java.util.Date fields.
 */
package cn.valvario.live.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import cn.valvario.live.Driver;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of a bill's download and of its current program, each bill fed a given answer. */
@RunWith(RobolectricTestRunner.class)
public class PlayBillTest {

	private static final long HOUR = 3600000;

	/** All bills, once each has reported its download done. */
	private List<PlayBill> bills(int status, String body) throws Exception {
		Driver.answer(status, body);
		// An array so that the lambda can count; all counting happens on the main thread, where
		// the handler runs.
		final int[] done = { 0 };
		List<PlayBill> bills = PlayBill.getBills(new Handler(Looper.getMainLooper(), msg -> {
			done[0]++;
			return true;
		}));
		// Idling runs the handler's messages, and the sleep gives the download threads time to
		// progress.
		for (long end = System.currentTimeMillis() + 10000; done[0] < bills.size() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(bills.size(), done[0]);
		return bills;
	}

	private static String entry(String id, String title, long start, long end) {
		// A null title leaves the key out, which makes the entry fail to parse, as the third test
		// uses.
		return String.format("{\"cast\":{\"programId\":\"%s\"%s},\"occurs\":[{\"startDate\":%s,\"endDate\":%s}]}",
				id, title == null ? "" : ",\"title\":\"" + title + "\"", date(start), date(end));
	}

	@SuppressWarnings("deprecation")
	private static String date(long time) {
		Date d = new Date(time);
		// The deprecated getters count the year from 1900 and the month from 0, the same fields
		// RadioServer writes.
		return String.format("{\"year\":%d,\"month\":%d,\"date\":%d,\"hours\":%d,\"minutes\":%d,\"seconds\":%d}",
				d.getYear(), d.getMonth(), d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds());
	}

	@Test
	public void non200AnswerLeavesTheListEmpty() throws Exception {
		for (PlayBill bill : bills(404, "")) {
			assertFalse(bill.isUpdated());
			assertTrue(bill.getItemList().isEmpty());
			// A bill with no items counts as overdue and has no current item.
			assertTrue(bill.isOverdue());
			bill.updateCurrentItem();
			assertNull(bill.getCurrentItem());
		}
	}

	@Test
	public void emptyScheduleIsUpdatedAndOverdue() throws Exception {
		PlayBill bill = bills(200, "{\"occList\":[]}").get(0);
		assertTrue(bill.isUpdated());
		assertTrue(bill.isOverdue());
	}

	@Test
	public void entryThatFailsToParseKeepsTheEarlierItems() throws Exception {
		long now = System.currentTimeMillis();
		String json = "{\"occList\":[" + entry("1", "早间", now - HOUR, now) + "," + entry("2", "午间", now, now + HOUR)
				+ "," + entry("3", null, now + HOUR, now + 2 * HOUR) + "]}";
		for (PlayBill bill : bills(200, json)) {
			assertFalse(bill.isUpdated());
			assertEquals(2, bill.getItemList().size());
			assertEquals("午间", bill.getItemList().get(1).getName());
		}
	}

	@Test
	public void currentItemIsTheFirstNotYetEnded() throws Exception {
		long now = System.currentTimeMillis();
		// Entry 2 is the first whose end is after now, so it is current even though entry 3 also
		// covers now; entry 1 ended an hour ago and is skipped.
		String json = "{\"occList\":[" + entry("1", "已结束", now - 2 * HOUR, now - HOUR) + "," + entry("2", "正在播", now - HOUR, now + HOUR)
				+ "," + entry("3", "重叠", now - HOUR / 2, now + 2 * HOUR) + "]}";
		PlayBill bill = bills(200, json).get(0);
		assertTrue(bill.isUpdated());
		assertFalse(bill.isOverdue());
		bill.updateCurrentItem();
		assertEquals("2", bill.getCurrentItem().getProgramId());
		assertEquals(1, bill.getCurrentIndex());
	}
}
