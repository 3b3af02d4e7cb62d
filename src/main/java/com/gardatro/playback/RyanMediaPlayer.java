/*
 * Extends MediaPlayer to report playback progress on a 0 to 200 scale. Each start launches a
 * daemon thread that posts a message to the Handler every 100 ms. The Handler converts
 * getCurrentPosition and getDuration into that scale, clamps it, and calls the listener only when
 * the value changes. pause interrupts the thread, while stop, reset and release set
 * stopSendPosition and drop the listener, so no further callbacks arrive until a listener is set
 * again.
 */
package com.gardatro.playback;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

/**
 * <pre>
 * 获取播放进度
 * </pre>
 */
public class RyanMediaPlayer extends MediaPlayer {

	private static int WHAT_FROM_SEND_POSITION = 222;
	private final static int maxPosition = 200; // 播放进度最大值
	private int lastPosition; // 上次播放进度
	private volatile boolean stopSendPosition = false; //停止send播放位置
	private RyanMediaPlayerListener listener;
	private Thread thread; // 轮询线程

	/**
	 * Built with the no-argument constructor, so the thread that creates the player must have a
	 * Looper.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_FROM_SEND_POSITION) {
				if (listener != null && !stopSendPosition) {
					synchronized (this) {
						final int currentPosition = getCurrentPosition();
						final int duration = getDuration();
						// Example: 30000 ms of 120000 ms gives 0.25 * 200 = 50. With a duration of
						// 0, the float division yields NaN or Infinity, which the cast and clamps
						// turn into 0 or 200.
						int position = (int) (((float) currentPosition / duration * maxPosition));
						if (position < 0) {
							position = 0;
						}
						if (position > maxPosition) {
							position = maxPosition;
						}
						// Reporting only changes means ticks at the same step produce no callback.
						if (lastPosition != position) {
							lastPosition = position;
	
							listener.onPositionChanged(RyanMediaPlayer.this, maxPosition, position);
						}
					}
				}
			}

		}
	};

	/**
	 * Ticks every 100 ms until stopSendPosition is set or the thread is interrupted. The Handler
	 * posts back to the thread that created this player.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				while (!stopSendPosition) {
					Thread.sleep(100);
					if (handler != null) {
						handler.sendEmptyMessage(WHAT_FROM_SEND_POSITION);
					}
				}
			} catch (InterruptedException e) {
			}
		}
	};

	/**
	 * A setDataSource failure is rethrown unchecked with only its message; prepare is left to the
	 * caller.
	 */
	public static RyanMediaPlayer create(Context context, String filePath) {
		try {
			RyanMediaPlayer mp = new RyanMediaPlayer();

			mp.setDataSource(filePath);

			return mp;
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public void setRyanMediaPlayerListener(RyanMediaPlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public void start() throws IllegalStateException {
		super.start();

		// Cleared before the thread starts, otherwise a flag left by completion would end the new
		// loop at once.
		stopSendPosition = false;

		// Each call to start launches a new daemon polling thread and ends the one before it.
		pausePolling();
		thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.setPriority(3);
		thread.start();

		// The completion listener is reinstalled on every start.
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				stopSendPosition = true;
				
				if (listener != null) {
					listener.onCompleted(RyanMediaPlayer.this);
				}
			}
		});
	}
	
	@Override
	public void pause() throws IllegalStateException {
		super.pause();
		pausePolling();
	}

	/**
	 * Ends the polling thread at its next sleep; start launches a new one.
	 */
	private void pausePolling() {
		if (thread != null) {
			thread.interrupt();
		}
	}

	private void stopSendPosition() {
		stopSendPosition = true;
		listener = null;
	}

	@Override
	public void reset() {
		super.reset();
		stopSendPosition();
	}
	
	@Override
	public void stop() throws IllegalStateException {
		super.stop();
		stopSendPosition();
	}
	
	@Override
	public void release() {
		super.release();
		stopSendPosition();
	}

	public static interface RyanMediaPlayerListener {

		void onPositionChanged(MediaPlayer mp, int max, int position);

		void onCompleted(MediaPlayer mp);
	}
}
