/*
 * Plays one MP3 through two engines: RyanMediaPlayer reads the original path and plays at normal
 * speed, and ExAudioPlayer1 reads a copy in the app's files directory and plays at any other
 * speed. The static create copies the file, builds both engines and routes their position and
 * completion callbacks to the single listener set by setExAudioPlayerListener. Both engines are
 * prepared together. mSpeed picks the engine for start, seekTo and getCurrentPosition, while
 * mLastPlayEngine records which engine is live, so setSpeed can hand playback over at the current
 * position. stop and release tear down both engines and mark the player released.
 */
package com.gardatro.playback;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.dalranix.adjustmp3speed.ExAudioPlayer1;
import com.dalranix.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * <pre>
 * 集RyanMediaPlayer和ExAudioPlayer为一体的Mp3播放器，
 * 当播放速度等于DEF_SPEED时调用RyanMediaPlayer播放，
 * 其他情况下调用ExAudioPlayer播放
 * </pre>
 */
public class ExMp3Player {

	private final static String TAG = "ExMp3Player";
	private final static boolean DEBUG = true;

	/**
	 * Compared with == against mSpeed, so only exactly 1 selects RyanMediaPlayer; 0.99 or 1.01
	 * both go through ExAudioPlayer1.
	 */
	private final static float DEF_SPEED = 1; // 正常播放速度
	private final static int Engine_RyanMediaPlayer = 1; // 播放引擎: RyanMediaPlayer
	private final static int Engine_ExAudioPlayer = 2; // 播放引擎: ExAudioPlayer

	private ExAudioPlayerListener mExAudioPlayerListener; // PositionChange Completed事件委托
	private RyanMediaPlayer mRyanMediaPlayer; // 各种正常播放方法调用此对象
	private ExAudioPlayer1 mExAudioPlayer; // 变速播放调用此对象
	private float mSpeed = DEF_SPEED; // 当前播放速度
	private boolean mIsStarted = false;
	private boolean mRelease = false;
	private File mTempPlayFile;
	private final Object mLock = new Object();
	/**
	 * Written by start and setSpeed; setSpeed reads it to decide whether a handover between
	 * engines is needed.
	 */
	private int mLastPlayEngine = Engine_RyanMediaPlayer; // 当前用哪个播放引擎(跟最后一次调用的方法有关)

	/**
	 * Both inner listeners forward to the same dispatch methods, so the outer listener cannot tell
	 * which engine reported, except by the max value it receives.
	 */
	private ExAudioPlayer1.ExAudioPlayerListener mAudioPlayerListener = new ExAudioPlayer1.ExAudioPlayerListener() {

		@Override
		public void onPositionChanged(ExAudioPlayer1 mp, int max, int position) {
			if (DEBUG)
				Log.d(TAG, "onPositionChanged from ExAudioPlayer.");

			dispatchPositionChanged(max, position);
		}

		public void onCompleted(ExAudioPlayer1 mp) {
			if (DEBUG)
				Log.d(TAG, "onCompleted from ExAudioPlayer.");

			dispatchCompleted();
		}
	};

	private RyanMediaPlayer.RyanMediaPlayerListener mRyanMediaPlayerListener = new RyanMediaPlayer.RyanMediaPlayerListener() {

		@Override
		public void onPositionChanged(MediaPlayer mp, int max, int position) {
			if (DEBUG)
				Log.d(TAG, "onPositionChanged from RyanMediaPlayer.");

			dispatchPositionChanged(max, position);
		}

		public void onCompleted(MediaPlayer mp) {
			if (DEBUG)
				Log.d(TAG, "onCompleted from RyanMediaPlayer.");

			dispatchCompleted();
		}
	};

	public static ExMp3Player create(Context context, String filePath, String cacheFilePath) {
		ExMp3Player mp = new ExMp3Player();
		
		// copy to internal.
		mp.mTempPlayFile = new File(context.getFilesDir(), "temp_play.mp3");
		// The copy always goes to the same fixed name, and it is deleted before copying, so every
		// instance shares this one path.
		mp.mTempPlayFile.delete(); // del first.
		try {
			FileUtils.copyFile(new File(filePath), mp.mTempPlayFile);
		} catch (IOException e) {
			// A failed copy surfaces as an unchecked exception, and no player is returned.
			throw new RuntimeException(e);
		}
		
		// ExAudioPlayer1 reads the internal copy, but RyanMediaPlayer reads filePath directly, so
		// the original file must stay readable while playing at normal speed.
		mp.mExAudioPlayer = ExAudioPlayer1.create(context, mp.mTempPlayFile, new File(cacheFilePath));
		mp.mRyanMediaPlayer = RyanMediaPlayer.create(context, filePath);

		mp.mExAudioPlayer.setExAudioPlayerListener(mp.mAudioPlayerListener);
		mp.mRyanMediaPlayer.setRyanMediaPlayerListener(mp.mRyanMediaPlayerListener);

		if (DEBUG) {
			Log.d(TAG, "create ExMp3Player success.");
		}

		return mp;
	}

	/**
	 * With no listener set, events are dropped.
	 */
	private void dispatchPositionChanged(int max, int position) {
		if (mExAudioPlayerListener != null) {
			mExAudioPlayerListener.onPositionChanged(this, max, position);
		}
	}

	private void dispatchCompleted() {
		if (mExAudioPlayerListener != null) {
			mExAudioPlayerListener.onCompleted(this);
		}
	}

	public void prepare() throws IOException {
		synchronized (mLock) {
			if (DEBUG) {
				Log.d(TAG, "call prepare.");
			}

			// Both engines are prepared up front, so setSpeed can switch engines later without a
			// prepare step.
			mExAudioPlayer.prepare();
			mRyanMediaPlayer.prepare();
		}
	}

	public void start() throws IllegalStateException {
		synchronized (mLock) {
			if (DEBUG) {
				Log.d(TAG, "call start.");
			}

			if (DEF_SPEED == mSpeed) {
				if (!mRyanMediaPlayer.isPlaying()) {
					mRyanMediaPlayer.start();
				}
				
				mLastPlayEngine = Engine_RyanMediaPlayer;
			} else {
				// If ExAudioPlayer1 is already playing, its speed is left as setSpeed last set it.
				if (!mExAudioPlayer.isPlaying()) {
					mExAudioPlayer.start();
					mExAudioPlayer.setSpeed(mSpeed);
				}
				
				mLastPlayEngine = Engine_ExAudioPlayer;
			}
			
			// pause leaves this true, so a setSpeed while paused still moves the position between
			// engines.
			mIsStarted = true;
		}
	}

	public void setSpeed(float speed) {
		synchronized (mLock) {
			if (DEBUG) {
				Log.d(TAG, "call setSpeed.");
			}

			// Before start, only the speed is recorded and pushed to ExAudioPlayer1; start then
			// picks the engine from mSpeed.
			mSpeed = speed;
			
			if (mIsStarted) {
				if (DEF_SPEED == speed) {
					if (mLastPlayEngine == Engine_ExAudioPlayer) {
						// Handover example: ExAudioPlayer1 is at 42000 ms when speed becomes 1. It
						// is paused first so its position is frozen, RyanMediaPlayer is started
						// only if the other engine was playing, then it seeks to 42000.
						boolean isPlay = mExAudioPlayer.isPlaying();
						mExAudioPlayer.pause();
						if (isPlay) {
							mRyanMediaPlayer.start();
						}
						mRyanMediaPlayer.seekTo(mExAudioPlayer.getCurrentPosition());
						
						mLastPlayEngine = Engine_RyanMediaPlayer;
					}
				}
				else {
					if (mLastPlayEngine == Engine_RyanMediaPlayer) {
						boolean isPlay = mRyanMediaPlayer.isPlaying();
						mRyanMediaPlayer.pause();
						if (isPlay) {
							mExAudioPlayer.start();
						}
						mExAudioPlayer.seekTo(mRyanMediaPlayer.getCurrentPosition());
					
						mLastPlayEngine = Engine_ExAudioPlayer;
					}
				}
			}
			
			// ExAudioPlayer1 always holds the latest speed, including 1, whichever engine is live.
			mExAudioPlayer.setSpeed(mSpeed);
		}
	}

	public void stop() throws IllegalStateException {
		synchronized (mLock) {
			if (DEBUG) {
				Log.d(TAG, "call stop.");
			}

			// Each engine is stopped in its own try block, so a failure in one still lets the
			// other be stopped and released; an engine whose stop fails is still released.
			try {
				try {
					mExAudioPlayer.stop();
				} finally {
					mExAudioPlayer.release();
				}
			} catch (Exception e) {
			}
			try {
				try {
					mRyanMediaPlayer.stop();
				} finally {
					mRyanMediaPlayer.release();
				}
			} catch (Exception e) {
			}

			// Once these are null, getCurrentPosition returns 0, and release skips both engines,
			// so release can follow stop to delete the copy.
			mRyanMediaPlayer = null;
			mExAudioPlayer = null;
			mAudioPlayerListener = null;
			mExAudioPlayerListener = null;
			mRelease = true;
		}
	}

	public void pause() throws IllegalStateException {
		synchronized (mLock) {
			if (DEBUG) {
				Log.d(TAG, "call pause.");
			}

			// Both engines are checked rather than mLastPlayEngine, so whichever is playing gets
			// paused.
			if (mExAudioPlayer.isPlaying()) {
				mExAudioPlayer.pause();
			}
			if (mRyanMediaPlayer.isPlaying()) {
				mRyanMediaPlayer.pause();
			}
		}
	}

	public boolean isPlaying() {
		synchronized (mLock) {
			if (DEBUG) {
				Log.d(TAG, "call isPlaying.");
			}

			// Reports true if either engine is playing.
			boolean isPlaying = mRyanMediaPlayer.isPlaying();
			if (!isPlaying) {
				isPlaying = mExAudioPlayer.isPlaying();
			}
			
			return isPlaying;
		}
	}

	public void seekTo(int msec) {
		synchronized (mLock) {
			if (DEBUG) {
				Log.d(TAG, "call seekTo.");
			}

			// The target follows mSpeed; after a setSpeed while started, that is the live engine.
			if (DEF_SPEED == mSpeed) {
				mRyanMediaPlayer.seekTo(msec);
			} else {
				mExAudioPlayer.seekTo(msec);
			}
		}
	}

	public int getCurrentPosition() {
		synchronized (mLock) {
			if (DEBUG) {
				Log.d(TAG, "call getCurrentPosition.");
			}

			if (DEF_SPEED == mSpeed) {
				return mRyanMediaPlayer != null ? mRyanMediaPlayer.getCurrentPosition() : 0;
			} else {
				return mExAudioPlayer != null ? mExAudioPlayer.getCurrentPosition() : 0;
			}
		}
	}
	
	public int getDuration() {
		synchronized (mLock) {
			if (DEBUG) {
				Log.d(TAG, "call getDuration.");
			}
			
			// Duration always comes from RyanMediaPlayer, in milliseconds, whatever the speed.
			return mRyanMediaPlayer.getDuration();
		}
	}

	/**
	 * true after either stop or release.
	 */
	public boolean isRelease() {
		return mRelease;
	}
	
	public void release() {
		synchronized (mLock) {
			if (DEBUG) {
				Log.d(TAG, "call release.");
			}

			// The internal copy is deleted before the engines are torn down.
			mTempPlayFile.delete();
			
			try {
				if (mExAudioPlayer != null) {
					try {
						mExAudioPlayer.stop();
					} finally {
						mExAudioPlayer.release();
					}
				}
			} catch (Exception e) {
			}

			try {
				if (mRyanMediaPlayer != null) {
					try {
						mRyanMediaPlayer.stop();
					} finally {
						mRyanMediaPlayer.release();
					}
				}
			} catch (Exception e) {
			}
			
			mRyanMediaPlayer = null;
			mExAudioPlayer = null;
			mAudioPlayerListener = null;
			mExAudioPlayerListener = null;
			mRelease = true;
		}
	}

	public void reset() {
		if (DEBUG) {
			Log.d(TAG, "call reset.");
		}

		throw new RuntimeException("no impl.");
	}

	public void setExAudioPlayerListener(ExAudioPlayerListener listener) {
		mExAudioPlayerListener = listener;
	}

	public static interface ExAudioPlayerListener {

		/**
		 * From RyanMediaPlayer, max is always 200 and position is the progress on that scale.
		 * ExAudioPlayer1's values are passed through unchanged.
		 */
		void onPositionChanged(ExMp3Player mp, int max, int position);

		/**
		 * Fires when either engine reports completion.
		 */
		void onCompleted(ExMp3Player mp);
	}
}
