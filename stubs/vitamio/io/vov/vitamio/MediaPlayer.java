/*
 * Stand-in for Vitamio's MediaPlayer. No registry serves Vitamio, and its decoders are native
 * device code: this one decodes no sound but does the network part for real. prepareAsync opens
 * the data source URL off the main thread, start reads the stream until reset or release close it.
 * Listeners are called on the thread that created the player.
 */
package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	private static final int MEDIA_ERROR_UNKNOWN = 1;

	private final Handler mHandler;
	private OnPreparedListener mOnPreparedListener;
	private OnErrorListener mOnErrorListener;
	private String mPath;
	private HttpURLConnection mConnection;
	// Counts resets, so a callback from an earlier data source is dropped.
	private int mSession;

	public MediaPlayer(Context ctx) {
		mHandler = new Handler(Looper.myLooper());
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public synchronized void setDataSource(String path) {
		if (mPath != null) {
			throw new IllegalStateException("data source already set");
		}
		mPath = path;
	}

	public synchronized void prepareAsync() {
		if (mPath == null) {
			throw new IllegalStateException("no data source");
		}
		final int session = mSession;
		final String path = mPath;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
					if (!keep(session, connection)) {
						connection.disconnect();
						return;
					}
					int code = connection.getResponseCode();
					if (code != 200) {
						error(session, code);
					} else {
						post(session, new Runnable() {
							@Override
							public void run() {
								mOnPreparedListener.onPrepared(MediaPlayer.this);
							}
						});
					}
				} catch (IOException e) {
					error(session, 0);
				}
			}
		}, "MediaPlayer prepare").start();
	}

	public synchronized void start() {
		final HttpURLConnection connection = mConnection;
		if (connection == null) {
			throw new IllegalStateException("not prepared");
		}
		final int session = mSession;
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[4096];
				try {
					InputStream in = connection.getInputStream();
					while (in.read(buffer) != -1) {
					}
				} catch (IOException e) {
				}
				// A stream that ends while this source still plays is an error.
				error(session, 0);
			}
		}, "MediaPlayer stream").start();
	}

	public synchronized void reset() {
		mSession++;
		mPath = null;
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
	}

	/**
	 * Only resets, so the player can be given a new source afterwards; Vitamio's release frees the
	 * native player, which is not used again.
	 */
	public void release() {
		reset();
	}

	private synchronized boolean keep(int session, HttpURLConnection connection) {
		if (session != mSession) {
			return false;
		}
		mConnection = connection;
		return true;
	}

	private void error(int session, final int extra) {
		post(session, new Runnable() {
			@Override
			public void run() {
				mOnErrorListener.onError(MediaPlayer.this, MEDIA_ERROR_UNKNOWN, extra);
			}
		});
	}

	// Runs the callback on the creator's thread, unless a reset came in between.
	private void post(final int session, final Runnable callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (session == mSession) {
					callback.run();
				}
			}
		});
	}
}
