/*
 * Runs postLog once on a background thread: the first run clears FIRST before reporting, so later
 * runs do nothing until FIRST is set true again.
 */
package cn.valvario.live;

import android.os.AsyncTask;

/**
 * Sends the first usage report at launch, so the stats server hears of the start without waiting
 * for the first round of the clock message. FIRST says that this report is still due.
 */
public class TaskReport extends AsyncTask<Void, Void, Void> {

	public static boolean FIRST = false;

	private LiveBroadcast mActivity;

	public TaskReport(LiveBroadcast activity) {
		mActivity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (FIRST) {
			FIRST = false;
			mActivity.postLog();
		}
		return null;
	}
}
