/*
 * Runs a live radio screen: after a traffic warning dialog it downloads every play bill, lets the
 * user scroll the bills in a gallery, and starts or stops a stream for the selected one. Nearly
 * all work goes through one Handler whose handleMessage acts as a state machine. Button clicks,
 * player callbacks and bill downloads post message codes, and cases post further codes to chain
 * steps such as startup, download and show. The bill list and the item adapter list are kept
 * index-parallel, and selectPlayBill maps gallery positions onto both by modulo. A half-second
 * clock tick drives a periodic HTTP report, and a static receiver mutes music volume during phone
 * calls.
 */
package cn.valvario.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.valvario.live.app.Item;
import cn.valvario.live.app.ItemAdapter;
import cn.valvario.live.app.MessageEnum;
import cn.valvario.live.app.PlayBill;
import cn.valvario.live.app.PlayBillAdapter;
import cn.valvario.live.app.StreamPlayer;

import io.vov.vitamio.LibsChecker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class LiveBroadcast extends Activity implements Handler.Callback, View.OnClickListener {

	/**
	 * Period of the report in milliseconds; with the 500 ms tick, postLog runs once every 120
	 * ticks.
	 */
	private static final int INTERVAL_POST = 60000 * 1;

	/**
	 * Milliseconds added up by clock ticks since the last report; reset to zero after each
	 * postLog.
	 */
	private int tick_of_post = 0;

	/**
	 * Set when the gallery selection changes during playback, so the stop case knows to start the
	 * stream again on the newly selected bill.
	 */
	private boolean mIsPlayingWithChanging = false;

	private ProgressDialog mProgressDialog;

	private RelativeLayout mRelativeLayout_View_01;

	private RelativeLayout mRelativeLayout_View_02;

	private TextView mTextViewBillName;

	private TextView mTextViewDownload;

	private TextView mTextViewProgramTime;

	private TextView mTextViewProgramName;

	private Button mButtonRefresh;

	private Button mButtonMoveLeft;

	private Button mButtonMoveRight;

	private Button mButtonPlay;

	private Gallery mGalleryBillList;

	private ListView mListViewProgram;

	private RelativeLayout mRelativeLayout_View_Sub_01;

	private RelativeLayout mRelativeLayout_View_Sub_02;

	private PlayBill mSelectedPlayBill;

	private PlayBillAdapter mPlayBillAdapter;

	private ArrayList<PlayBill> mArrayListPlayBill;

	/**
	 * One item adapter per bill, at the same index as its bill in mArrayListPlayBill.
	 */
	private ArrayList<ItemAdapter> mArrayListItemAdapter;

	private PhoneCallReceiver mPhoneCallReceiver;

	private StreamPlayer mStreamPlayer;

	private Handler mHandler;

	/**
	 * Count of MSG_BILL_UPDATED messages received since the last download began.
	 */
	private int mUpdatedCount;

	/**
	 * True when the Vitamio library check fails; onCreate then returns early and onDestroy skips
	 * teardown of fields that were never set.
	 */
	boolean mLibsNotReady;

	/**
	 * Nothing past the library check runs unless it passes. The first clock tick is scheduled here
	 * and each tick schedules the next, so the report timer runs for the activity's whole life.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLibsNotReady=!LibsChecker.checkVitamioLibs(this);
		if (mLibsNotReady) {
			return;
		}
		setContentView(R.layout.main);

		registerPhoneCallReceiver();
		findReference();
		initialize();
		networkPrompt();

		TaskReport.FIRST = true;
		new TaskReport(LiveBroadcast.this).execute();

		mHandler.sendEmptyMessageDelayed(MessageEnum.MSG_CLOCK_TICK, 500);
	}

	/**
	 * Listens for phone state broadcasts so PhoneCallReceiver can mute and restore music volume
	 * around calls; onDestroy unregisters it.
	 */
	private void registerPhoneCallReceiver() {
		mPhoneCallReceiver = new PhoneCallReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"android.intent.action.PHONE_STATE");
		registerReceiver(mPhoneCallReceiver, intentFilter);
	}

	private void findReference() {
		mRelativeLayout_View_01 = (RelativeLayout) findViewById(R.id.layout_view_01);
		mRelativeLayout_View_02 = (RelativeLayout) findViewById(R.id.layout_view_02);
		mRelativeLayout_View_Sub_01 = (RelativeLayout) findViewById(R.id.layout_view_sub_01);
		mRelativeLayout_View_Sub_02 = (RelativeLayout) findViewById(R.id.layout_view_sub_02);

		mTextViewDownload = (TextView) findViewById(R.id.text_download);
		mTextViewBillName = (TextView) findViewById(R.id.text_bill_name);
		mTextViewProgramTime = (TextView) findViewById(R.id.text_program_time);
		mTextViewProgramName = (TextView) findViewById(R.id.text_program_name);

		mButtonMoveLeft = (Button) findViewById(R.id.button_move_left);
		mButtonMoveRight = (Button) findViewById(R.id.button_move_right);
		mButtonPlay = (Button) findViewById(R.id.button_play);
		mButtonRefresh = (Button) findViewById(R.id.button_refresh);

		mGalleryBillList = (Gallery) findViewById(R.id.gallery_bill_list);
		mListViewProgram = (ListView) findViewById(R.id.list_program);

		mProgressDialog = DialogUtil.getDownloadProgressDialog(this);

	}

	/**
	 * mHandler must exist before StreamPlayer is built, since the player is handed this handler.
	 * The play button stays unclickable until MSG_ACTIVITY_SHOW, so no stream can start before a
	 * bill is selected.
	 */
	private void initialize() {
		mHandler = new Handler(this);
		mRelativeLayout_View_02.setVisibility(View.INVISIBLE);
		mRelativeLayout_View_Sub_02.setVisibility(View.INVISIBLE);
		mButtonMoveLeft.setOnClickListener(this);
		mButtonMoveRight.setOnClickListener(this);
		mButtonPlay.setOnClickListener(this);
		mButtonPlay.setClickable(false);
		mButtonRefresh.setOnClickListener(this);
		mStreamPlayer = new StreamPlayer(mHandler, this);
	}

	/**
	 * Only the continue button moves on: it posts MSG_ACTIVITY_STARTUP after 200 ms, which starts
	 * the fade and the download; the exit button finishes the activity.
	 */
	private void networkPrompt() {

		DialogInterface.OnClickListener listenerContinue = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mHandler.sendMessageDelayed(mHandler
						.obtainMessage(MessageEnum.MSG_ACTIVITY_STARTUP), 200);
				dialog.dismiss();
			}
		};
		DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				LiveBroadcast.this.finish();
			}
		};
		DialogInterface.OnKeyListener listenerKey = new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming the search key keeps the dialog up, and
				// setCancelable(false) already blocks back, so the user must choose a button.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else
					return false;
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage("收听广播会产生流量，为了达到好的收听效果，请使用 WIFI 或者 3G 网络连接！");
		builder.setCancelable(false);
		builder.setPositiveButton("继续", listenerContinue);
		builder.setNegativeButton("退出", listenerCancel);
		builder.setOnKeyListener(listenerKey);
		builder.create().show();
	}

	/**
	 * Synchronized so concurrent callers each see a distinct count. Returns true only on the call
	 * that brings the count exactly to the number of bills, e.g. with 3 bills the third call
	 * returns true and a fourth would not.
	 */
	private synchronized boolean isAllUpdated() {
		mUpdatedCount++;
		return mUpdatedCount == mArrayListPlayBill.size();
	}

	/**
	 * Always returns true, marking every message as handled, including unknown codes.
	 */
	public boolean handleMessage(Message msg) {

		// Re-enables the play button; it is posted 500 ms after a player start, stop or error, so
		// taps are ignored while the player changes state.
		Runnable ButtonPlayAction = new Runnable() {
			@Override
			public void run() {
				mButtonPlay.setClickable(true);
			}
		};

		switch (msg.what) {

		// Each tick adds 500 ms; after 120 ticks the total reaches 60000, the report is sent and
		// the counter restarts at zero.
		case MessageEnum.MSG_CLOCK_TICK:
			tick_of_post += 500;
			if (tick_of_post >= INTERVAL_POST) {
				postLog();
				tick_of_post = 0;
			}
			mHandler.sendEmptyMessageDelayed(MessageEnum.MSG_CLOCK_TICK, 500);
			break;

		// Shows the current program and a span from the present clock time to the program's end,
		// e.g. now 9:05 and end 10:00 gives "09:05-10:00". With no current item, both texts are
		// cleared.
		case MessageEnum.MSG_PLAYER_PLAYING: {
			mSelectedPlayBill.updateCurrentItem();
			mTextViewBillName.setText(mSelectedPlayBill.getName());
			Item currentItem = mSelectedPlayBill.getCurrentItem();
			String billName = null;
			String programTime = null;
			if (currentItem != null) {
				Date date = new Date();
				billName = String.format("正在播放:%s", currentItem.getName());
				programTime = String.format("%02d:%02d-%02d:%02d",
						date.getHours(), date.getMinutes(), currentItem
								.getEndDate().getHours(), currentItem
								.getEndDate().getMinutes());
			}
			mTextViewProgramName.setText(billName);
			mTextViewProgramTime.setText(programTime);
		}
			break;
		/* 刷新当前节目信息 */
		case MessageEnum.MSG_COMMAND_REFRESH_VIEW: {
			// Same as the playing case, but it also refreshes the gallery's selected entry, and
			// only when a current item exists.
			mSelectedPlayBill.updateCurrentItem();
			String billName = null;
			String programTime = null;
			Item currentItem = mSelectedPlayBill.getCurrentItem();
			if (currentItem != null) {
				mPlayBillAdapter.notifyDataSetChanged(mGalleryBillList
						.getSelectedItemPosition());
				Date date = new Date();
				billName = String.format("正在播放:%s", currentItem.getName());
				programTime = String.format("%02d:%02d-%02d:%02d",
						date.getHours(), date.getMinutes(), currentItem
								.getEndDate().getHours(), currentItem
								.getEndDate().getMinutes());
			}
			mTextViewProgramName.setText(billName);
			mTextViewProgramTime.setText(programTime);
		}
			break;
		/* 正在播放 */
		case MessageEnum.MSG_PLAYER_START: {
			mTextViewProgramName.setText(R.string.string_play_catching);
			mButtonPlay.setBackgroundResource(R.drawable.image_button_stop);
			mButtonPlay.postDelayed(ButtonPlayAction, 500);
		}
			break;
		/* 播放器停止 */
		case MessageEnum.MSG_PLAYER_STOP: {
			mTextViewBillName.setText(R.string.string_bill_name);
			mTextViewProgramName.setText(null);
			mTextViewProgramTime.setText(null);
			mButtonPlay.setBackgroundResource(R.drawable.image_button_play);
			mButtonPlay.postDelayed(ButtonPlayAction, 500);
		}
			break;
		/* 播放器发生错误 */
		case MessageEnum.MSG_PLAYER_ERROR: {
			mTextViewBillName.setText(R.string.string_bill_name);
			mTextViewProgramName.setText(R.string.string_play_error);
			mTextViewProgramTime.setText(null);
			mButtonPlay.setBackgroundResource(R.drawable.image_button_play);
			mButtonPlay.postDelayed(ButtonPlayAction, 500);
		}
			break;
		/* 一个节目单更新完毕 */
		case MessageEnum.MSG_BILL_UPDATED: {
			// Only the message that completes the count triggers the show step.
			if (isAllUpdated()) {
				mHandler.obtainMessage(MessageEnum.MSG_ACTIVITY_SHOW)
						.sendToTarget();
			}
		}
			break;
		/* 所选节目单正在播放时刷新节目信息 */
		case MessageEnum.MSG_BILL_SINGLE_UPDATED: {
			// Updates for other bills, or updates that arrive while the stream is not really
			// playing, leave the screen as it is.
			if (mSelectedPlayBill.equals(msg.obj)
					&& mStreamPlayer.isRealPlaying()) {
				mHandler.obtainMessage(MessageEnum.MSG_COMMAND_REFRESH_VIEW).sendToTarget();
			}
		}
			break;
		/* 所有节目单更新完毕 */
		case MessageEnum.MSG_ACTIVITY_SHOW: {

			mProgressDialog.dismiss();
			mButtonPlay.setClickable(true);
			/* 判断更新状况 */
			boolean allEmpty = true;
			// The flag stays true only if every bill's item list is empty; one non-empty list
			// switches the screen to the program list view.
			for (int i = 0; i < mArrayListPlayBill.size(); i++) {
				allEmpty &= mArrayListPlayBill.get(i).getItemList().isEmpty();
			}
			if (allEmpty) {
				mTextViewDownload.setText(R.string.string_download_error);
				mTextViewProgramName
						.setText(R.string.string_download_error_bottom);
			} else {
				mRelativeLayout_View_Sub_01.setVisibility(View.INVISIBLE);
				mRelativeLayout_View_Sub_02.setVisibility(View.VISIBLE);
				mTextViewProgramName.setText(null);
			}
			/* 准备好 adapter */
			mPlayBillAdapter = new PlayBillAdapter(getLayoutInflater(),
					mArrayListPlayBill);
			mGalleryBillList.setAdapter(mPlayBillAdapter);
			/* 位置随机 */
			int position = 536870911;
			// The gallery position starts at a large offset plus a random index below the bill
			// count; selectPlayBill reduces it by modulo, so the starting bill is random.
			position += new Random(System.currentTimeMillis())
					.nextInt(mArrayListPlayBill.size());
			mGalleryBillList.setSelection(position);
			selectPlayBill(position);
			mTextViewBillName.setText(R.string.string_bill_name);
		}
			break;
		/* 用户确认继续后切换界面 */
		case MessageEnum.MSG_ACTIVITY_STARTUP: {
			Animation animation = new AlphaAnimation(1, 0);
			animation.setDuration(500);
			mRelativeLayout_View_01.startAnimation(animation);
			// Visibility is swapped right after the fade starts, and the download begins at once
			// through the next message.
			mRelativeLayout_View_01.setVisibility(View.INVISIBLE);
			mRelativeLayout_View_02.setVisibility(View.VISIBLE);
			mHandler.obtainMessage(MessageEnum.MSG_ACTIVITY_DOWNLOAD)
					.sendToTarget();
		}
			break;
		/* 将所有节目单更新 */
		case MessageEnum.MSG_ACTIVITY_DOWNLOAD: {

			mRelativeLayout_View_Sub_01.setVisibility(View.VISIBLE);
			mRelativeLayout_View_Sub_02.setVisibility(View.INVISIBLE);
			mTextViewBillName.setText(R.string.string_bill_name);
			mTextViewProgramName
					.setText(R.string.string_download_info_bottom);
			mProgressDialog.show();
			// The counter is reset before getBills, which receives mHandler, so every completion
			// message for this round is counted from zero.
			mUpdatedCount = 0;
 			mArrayListPlayBill = PlayBill.getBills(mHandler);
			// Adapters are rebuilt in bill order so each index matches its bill.
			mArrayListItemAdapter = new ArrayList<ItemAdapter>();
			for (int i = 0; i < mArrayListPlayBill.size(); i++) {
				mArrayListItemAdapter.add(new ItemAdapter(getLayoutInflater(),
						mArrayListPlayBill.get(i).getItemList()));
			}
 		}
			break;
		/* 单一节目单更新 */
		case MessageEnum.MSG_COMMAND_REFRESH_DATA: {
			// Skips a second download while one for this bill is already running.
			if (!mSelectedPlayBill.isUpdatingSingle()) {
				mSelectedPlayBill.updateSingle();
 				Toast.makeText(this, "节目表过期,正在下载最新节目信息,请稍候...",
						Toast.LENGTH_SHORT).show();
			}
		}
			break;
		/* 用户点击播放按钮停止时 */
		case MessageEnum.MSG_COMMAND_PLAYER_STOP: {
			mButtonPlay.setClickable(false);
			mStreamPlayer.playStop();
			// When the stop came from a gallery change, the flag is cleared and playback restarts,
			// now with the newly selected bill.
			if (mIsPlayingWithChanging) {
				mIsPlayingWithChanging = false;
				mHandler.obtainMessage(MessageEnum.MSG_COMMAND_PLAYER_START)
						.sendToTarget();
			}
		}
			break;
		/* 用户点击播放按钮开始时 */
		case MessageEnum.MSG_COMMAND_PLAYER_START: {
			// The button stays disabled until a player message re-enables it; if starting throws,
			// the catch re-enables it at once and shows a toast.
			mButtonPlay.setClickable(false);
			try {
				System.out.println("mSelectedPlayBill.getPlayUrl()"+mSelectedPlayBill.getPlayUrl());
				mStreamPlayer.playStart(mSelectedPlayBill.getPlayUrl());
			} catch (Exception e) {
				mButtonPlay.setClickable(true);
				Toast.makeText(LiveBroadcast.this, "广播地址不可用", Toast.LENGTH_SHORT)
						.show();
			}
		}
			break;
		case MessageEnum.MSG_COMMAND_GALLERY_SELECTED_CHANGING: {
			// Records whether the stream was playing; if it was, stop is posted, and the stop case
			// then posts start again.
			mIsPlayingWithChanging = mStreamPlayer.isPlaying();
			if (mIsPlayingWithChanging) {
				mHandler.obtainMessage(MessageEnum.MSG_COMMAND_PLAYER_STOP)
						.sendToTarget();
			}
		}
			break;
		case MessageEnum.MSG_COMMAND_GALLERY_MOVE_RIGHT: {
			// Moves the gallery one position back, never below position 0.
			if (mGalleryBillList.getSelectedItemPosition() > 0) {
				mGalleryBillList.setSelection(mGalleryBillList
						.getSelectedItemPosition() - 1);
			}
		}

			break;
		case MessageEnum.MSG_COMMAND_GALLERY_MOVE_LEFT: {
			// Moves forward one step only while the position is below the gallery's last position.
			if (mGalleryBillList.getSelectedItemPosition() < mGalleryBillList
					.getCount() - 1) {
				mGalleryBillList.setSelection(mGalleryBillList
						.getSelectedItemPosition() + 1);
			}
		}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens the exit dialog and search is swallowed; both return true, so the default key
		// handling is skipped.
		boolean ret = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			DialogUtil.getExitAlertDialog(this).show();
		}
			break;
		case KeyEvent.KEYCODE_SEARCH:
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("Activity Mobile", "Menu created.");
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = true;

		switch (item.getItemId()) {
		case R.id.menu_item_exit: {
			DialogUtil.getExitAlertDialog(this).show();
		}
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	@Override
	protected void onDestroy() {
		// Teardown runs only if onCreate got past the library check, since the receiver and player
		// exist only then. After the player is released and the bill list cleared, System.exit(0)
		// ends the whole process.
		super.onDestroy();
		if(!mLibsNotReady){
		unregisterReceiver(mPhoneCallReceiver);
		mStreamPlayer.destroy();
		mStreamPlayer = null;
		if (mArrayListPlayBill != null) {
			mArrayListPlayBill.clear();
		}
		mArrayListPlayBill = null;

		System.exit(0);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks only post handler messages, so every state change happens in handleMessage.
		switch (v.getId()) {
		case R.id.button_move_left: {
			mHandler.obtainMessage(MessageEnum.MSG_COMMAND_GALLERY_MOVE_LEFT)
					.sendToTarget();
		}
			break;
		case R.id.button_move_right: {
			mHandler.obtainMessage(MessageEnum.MSG_COMMAND_GALLERY_MOVE_RIGHT)
					.sendToTarget();
		}
			break;
		case R.id.button_play: {
			// The same button toggles: it starts the stream when not playing and stops it
			// otherwise.
			if (!mStreamPlayer.isPlaying()) {
				mHandler.obtainMessage(MessageEnum.MSG_COMMAND_PLAYER_START)
						.sendToTarget();
			} else {
				mHandler.obtainMessage(MessageEnum.MSG_COMMAND_PLAYER_STOP)
						.sendToTarget();
			}
		}
			break;
		/* 用户单击更新按钮时 */
		case R.id.button_refresh: {
			// Refresh does nothing unless the stream is really playing. An overdue bill triggers a
			// data download, and the break skips the view refresh; otherwise only the shown
			// program is refreshed.
			if (mStreamPlayer.isRealPlaying()) {
				if (mSelectedPlayBill.isOverdue()) {
					mHandler.obtainMessage(MessageEnum.MSG_COMMAND_REFRESH_DATA).sendToTarget();
					break;
				}
				mHandler.obtainMessage(MessageEnum.MSG_COMMAND_REFRESH_VIEW).sendToTarget();
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Takes a gallery position, which may exceed the bill count, and reduces it by modulo to pick
	 * the bill and its item adapter, e.g. 4 bills and position 10 select index 2. The program list
	 * scrolls to the current item's index, or to -1 when none is current. The method ends by
	 * posting MSG_COMMAND_GALLERY_SELECTED_CHANGING, so a running stream switches to the new bill.
	 */
	public void selectPlayBill(int position) {
		mPlayBillAdapter.notifyDataSetChanged(position);
		mSelectedPlayBill = mArrayListPlayBill.get(position
				% mArrayListPlayBill.size());
		mListViewProgram.setAdapter(mArrayListItemAdapter.get(position
				% mArrayListPlayBill.size()));
		mSelectedPlayBill.updateCurrentItem();
		Item currentItem = mSelectedPlayBill.getCurrentItem();
		int pos = -1;
		if (currentItem != null) {
			pos = mSelectedPlayBill.getCurrentIndex();
		}
		mListViewProgram.setSelection(pos);
		mArrayListItemAdapter.get(position % mArrayListPlayBill.size())
				.notifyDataSetChanged(pos);
		mHandler.obtainMessage(MessageEnum.MSG_COMMAND_GALLERY_SELECTED_CHANGING)
				.sendToTarget();
	}

	/**
	 * Mutes the music stream while a call rings or is active, and restores the saved volume when
	 * the phone goes idle.
	 */
	static class PhoneCallReceiver extends BroadcastReceiver {

		private final static int StreamType = AudioManager.STREAM_MUSIC;

		/**
		 * Saved volume, or -1 when nothing is saved; it is static, so all receiver instances share
		 * it.
		 */
		private static int StreamVolume = -1;

		@Override
		public void onReceive(Context context, Intent intent) {
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			String state = intent
					.getStringExtra(TelephonyManager.EXTRA_STATE);
			// The -1 check keeps the first saved volume: when ringing is followed by off-hook, the
			// second event does not overwrite it with the muted 0.
			if ((state
					.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING) ||
					state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) &&
					StreamVolume == -1) {
				StreamVolume = audioManager.getStreamVolume(StreamType);
				audioManager.setStreamVolume(StreamType, 0, 0);	
			} else if (state
					.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE) &&
					StreamVolume != -1) {
				// Restores only a volume that was saved, then clears the saved value back to -1
				// for the next call.
				audioManager.setStreamVolume(StreamType, StreamVolume, 0);
				StreamVolume = -1;
			}

		}
	}

	/**
	 * Builds a report query from the Wi-Fi MAC address without colons, a status of "1" or "3" when
	 * playing, and the selected bill's play URL, index and current program id, which stay empty
	 * when no bill is selected. The POST runs on a new thread, so the network call stays off the
	 * handler's thread. Any exception while building the query is printed and the tick goes on.
	 */
	void postLog() {
		try {
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String i = info.getMacAddress().replace(":", "");
			String b = URLEncoder.encode("http://radio.example");
			String c = "YOUR_WRATING_ID";
			String r = URLEncoder.encode("http://radio.example");
			String st = "1";
			if(mStreamPlayer.isPlaying()){
				st="3";
			}
			String vu = "";
			String g = "";
			String m = "";
			if (mSelectedPlayBill != null) {
				vu = URLEncoder.encode(mSelectedPlayBill.getPlayUrl());
				g = mSelectedPlayBill.getIndex();
				Item item = mSelectedPlayBill.getCurrentItem();
				if(item!=null){
					m = item.getProgramId();
				}
			}

			String t = "2";
			String s = "1_2";
			final String postUrl = String
					.format("http://c.wrating.com/v.gif?a=&i=%s&b=%s&c=%s&r=%s&st=%s&vu=%s&g=%s&m=%s&t=%s&s=%s",
							i, b, c, r, st, vu, g, m, t, s);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					DefaultHttpClient client = new DefaultHttpClient();
					try {
						HttpPost post = new HttpPost(postUrl);
						client.execute(post);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The connection manager is shut down whether or not the request failed.
						client.getConnectionManager().shutdown();
					}
				}

			});
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
