/*
 * Wraps a Vitamio MediaPlayer to play one network stream at a time and reports each state change
 * to a Handler. playStart sets the source and prepares asynchronously; the player then calls
 * onPrepared, which starts playback, or onError. Two flags track state: mIsPlaying is true from
 * the moment a start is requested, and mIsRealPlaying only once playback has started. Every stop
 * or failure clears both flags and resets the player so it can accept a new source.
 */
package cn.valvario.live.app;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import io.vov.vitamio.MediaPlayer;

public final class StreamPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	
	// 日志 Tag
	private static final String Tag = "Stream Player";
	// 流媒体类型(缺省)
	public static final int DefaultMediaStreamType = AudioManager.STREAM_MUSIC;
	
	private MediaPlayer mPlayer;
	private Handler mHandler;
	
	// 外部标识变量
	private boolean mIsPlaying = false;
	private boolean mIsRealPlaying = false;

	// 消息句柄处理事件
	private static final Handler EventHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MessageEnum.MSG_PLAYER_START:
				{
					Log.d(Tag, "Message: MSG_PLAYER_START is handled.");
				}
				break;
			case MessageEnum.MSG_PLAYER_PLAYING:
				{
					Log.d(Tag, "Message: MSG_PLAYER_PLAYING is handled.");
				}
				break;
			case MessageEnum.MSG_PLAYER_STOP:
				{
					Log.d(Tag, "Message: MSG_PLAYER_STOP is handled.");
				}
				break;
			case MessageEnum.MSG_PLAYER_ERROR:
				{
					Log.d(Tag, "Message: MSG_PLAYER_ERROR is handled.");
				}
				break;
			default:
				break;
			}
			return true;
		}
		
	});
	
	public StreamPlayer(Handler Handler, Context c) {
		// A null handler falls back to EventHandler, which only logs the four player codes.
		mHandler = Handler == null ? EventHandler : Handler;
		mPlayer = new MediaPlayer(c);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnErrorListener(this);
	}
	
	public boolean isPlaying() {
		return mIsPlaying;
	}
	
	public boolean isRealPlaying() {
		return mIsRealPlaying;
	}
	
	@Override
	public synchronized void onPrepared(MediaPlayer mp) {
		try {
			mp.start();
			mIsRealPlaying = true;
			mHandler.obtainMessage(MessageEnum.MSG_PLAYER_PLAYING).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(1111);
			mIsRealPlaying = false;
			mIsPlaying = false;
			mPlayer.reset();
			mHandler.obtainMessage(MessageEnum.MSG_PLAYER_ERROR).sendToTarget();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		System.out.println(222);
		mIsRealPlaying = false;
		mIsPlaying = false;
		mPlayer.reset();
		mHandler.obtainMessage(MessageEnum.MSG_PLAYER_ERROR).sendToTarget();
		// Returning true tells the player that the error is handled.
		return true;
	}
	
	/**
	 * The player must be idle here; playStop and every failure path reset it, so a later call can
	 * set a new source.
	 */
	public synchronized void playStart(String Url) {
		mIsPlaying = true;
		mHandler.obtainMessage(MessageEnum.MSG_PLAYER_START).sendToTarget();
		try {
			// 设置播放流媒体路径
			mPlayer.setDataSource(Url);
			// 异步读取流媒体
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			mIsRealPlaying = false;
			mIsPlaying = false;
			mPlayer.reset();
			mHandler.obtainMessage(MessageEnum.MSG_PLAYER_ERROR).sendToTarget();
		}
	}
	
	public synchronized void playStop() {
		mIsRealPlaying = false;
		mIsPlaying = false;
		mPlayer.reset();
		mHandler.obtainMessage(MessageEnum.MSG_PLAYER_STOP).sendToTarget();
	}
	
	public void destroy() {
		// Stops first only if a start was requested, then releases the player; afterwards mPlayer
		// is null, so the object cannot be used again.
		if (isPlaying()) {
			playStop();
		}
		mPlayer.release();
		mPlayer = null;
	}

}
