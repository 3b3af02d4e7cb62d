/*
 * Converts an MP3 on a worker thread: MpgLib decodes 16-bit stereo PCM, which at speed 1 goes to
 * an AudioTrack and at any other speed passes through the shared Sonic stretcher, is mixed to mono
 * and encoded by SimpleLame into the output file. The worker decodes only while the AudioTrack is
 * playing, so start(), which prepares on first use, drives the work and pause() halts it. A second
 * thread posts a tick every 100 ms to a Handler that reports progress and completion to the
 * listener. release() ends both threads and closes the decoder.
 */
package com.dalranix.adjustmp3speed;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardatro.playback.mpg.MpgLib;
import com.gardatro.playback.sonic.Sonic;
import com.buihha.audiorecorder.SimpleLame;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class ExAudioPlayer1 {
	private static final String TAG = "ExAudioPlayer";
	
	/**
	 * Progress is reported on a scale from 0 to this value, so 200 steps cover the whole file.
	 */
	private static final int maxPosition = 200;
	/**
	 * Set by stop() and release(); it ends the tick loop and makes the handler ignore later
	 * messages. Nothing sets it back to false, so an instance reports progress for one run.
	 */
	private volatile boolean stopSendPosition = false;
	
	/**
	 * Result of MpgLib.open; -1 means no file is open, and most public methods then only log.
	 */
	private int mRet = -1;
	
	private boolean isPrepare = false;
	/**
	 * Chooses the worker's path: exactly 1 sends decoded PCM to the AudioTrack, and any other
	 * value routes it through Sonic and the encoder.
	 */
	private float mSpeed = 1.0f;
	private boolean mIsStarted = false;
	
	private int mAudioMinBufSize;
	private AudioTrack mAudioTrack;
	private short[] mAudioBuffer;
	private short[] modifiedSamples;
	
	/**
	 * Static, so every instance shares one native stretcher set up for 44100 Hz and two channels,
	 * whatever rate MpgLib reports.
	 */
	public static final Sonic mSonic = new Sonic(44100, 2);

	private volatile boolean mThreadFlag;
	private Thread mThread;
	private String mFilePath;

	private ExAudioPlayerListener mExAudioPlayerListener;
	
	private File mOutFile;	
	
	
	/**
	 * Returns null if setup throws IllegalArgumentException or SecurityException. A missing MP3
	 * instead raises a RuntimeException wrapping FileNotFoundException, which those handlers do
	 * not catch. Nothing is opened here; the decoder opens in prepare().
	 */
	public static ExAudioPlayer1 create(Context context, File mp3, File outFile) {
		try {
			if (!mp3.exists()) {
				throw new RuntimeException(new FileNotFoundException(
						mp3.getAbsolutePath()));
			}
			
			ExAudioPlayer1 audioPlayer = new ExAudioPlayer1();			
			audioPlayer.mOutFile = outFile;
			audioPlayer.setDataSource(context, mp3.getAbsolutePath());
			return audioPlayer;
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "create failed:", e);
		} catch (SecurityException e) {
			Log.d(TAG, "create failed:", e);
		}
		
		return null;
	}

	public static ExAudioPlayer1 create(Context context, String mp3, String outFileName) {
		return create(context, new File(mp3), new File(outFileName));
	}
	
	private void stopSendPosition() {
		stopSendPosition = true;
		mExAudioPlayerListener = null;
	}

	/**
	 * Runs on a daemon thread started by start() and posts a position tick every 100 ms until
	 * stopSendPosition is set; an interrupt also ends it.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				while(!stopSendPosition) {
					Thread.sleep(100);
					if (handler != null) {
					   handler.sendEmptyMessage(WHAT_FROM_SEND_POSITION);//发送消息  
					}
				}
			} catch (InterruptedException e) {
			}
			
		}
		
	};

	/**
	 * The last progress step sent to the listener, so a tick that maps to the same step is not
	 * reported again.
	 */
	private int lastPosition;
	
	
	public void setDataSource(Context context, String path) {
		mFilePath = path;
	}

	/**
	 * isPrepare makes a second call a no-op until release() clears it. Any earlier decoder session
	 * is closed before the file is opened.
	 */
	public void prepare() {
		if (!isPrepare){	
			isPrepare = true;
			
			MpgLib.close();
			MpgLib.init();
			mRet = MpgLib.open(mFilePath);
			mSonic.setSpeed(1);

			int sampleRate = MpgLib.getRate();
			
			// The minimum buffer size, which AudioTrack gives in bytes, is reused as the sample
			// count for each decode call and as the length of both short buffers.
			mAudioMinBufSize = AudioTrack.getMinBufferSize(sampleRate,
					AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					AudioFormat.ENCODING_PCM_16BIT);
			
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
					AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, mAudioMinBufSize,
					AudioTrack.MODE_STREAM);
			
			mAudioBuffer = new short[mAudioMinBufSize];
			modifiedSamples = new short[mAudioMinBufSize];
			
			mThreadFlag = true;

			MpgLib.getDuration();
			mThread = new Thread(new Runnable() {

				@Override
				public void run() {
					FileOutputStream os;
					try {
						os = new FileOutputStream(mOutFile);

					} catch (FileNotFoundException e) {
						throw new RuntimeException(e);
					}
					
					// The encoder takes the decoder's sample rate for both its input and its
					// output.
					SimpleLame.init(sampleRate, 3, sampleRate, 128);
					
					int totalWrite=0;
					while (mThreadFlag) {
						// While the track is not playing, for example before start() or after
						// pause(), the worker sleeps a second at a time instead of decoding;
						// release() interrupts that sleep.
						if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
							continue;
						}
						int i;
						try {
							// A negative result ends the loop on either path.
							i = MpgLib.decode(mAudioMinBufSize, mAudioBuffer);
							
							boolean end = false;
							if (1 == mSpeed) {
								if (i >= 0) {
									// At speed 1 the audio is only played; nothing reaches the
									// encoder or the output file.
									mAudioTrack.write(mAudioBuffer, 0, mAudioMinBufSize);
								} else {
									end = true;
								}
							} else {
								if (i >= 0) {
									mSonic.putBytes(mAudioBuffer, mAudioMinBufSize);
								} else {						
									end = true;
									// Flushing at the end pushes the samples Sonic still holds, so
									// they are encoded below before the file is closed.
									mSonic.flush();
								}								
								
								int  availableBytes = mSonic.availableBytes();

								if (availableBytes > 0) {
									// The buffer grows to twice the needed size, so a later,
									// slightly larger batch fits without another allocation.
									if (modifiedSamples.length < availableBytes) {
										modifiedSamples = new short[availableBytes * 2];
									}
									
									mSonic.receiveBytes(modifiedSamples, availableBytes);
									
									// Sized at 1.25 times the mono sample count plus 7200 bytes;
									// e.g. 4096 available shorts give 2048 mono samples and 2560 +
									// 7200 = 9760 bytes.
									byte[] mp3buf = new byte[(int) (1.25 * (availableBytes / 2)) + 7200];
									
									short[] encodeBuf = new short[availableBytes/2];
									// Sonic's samples are interleaved stereo; each left and right
									// pair is averaged into one sample, passed as both channels.
									for (int j = 0; j < encodeBuf.length; j++) {
										encodeBuf[j] = (short) ((modifiedSamples[2 * j] + modifiedSamples[2 * j + 1]) / 2);
									}
									
									// encResult is the number of MP3 bytes placed in mp3buf; they
									// are appended as is, and totalWrite only adds them up.
									int encResult = SimpleLame.encode(encodeBuf, encodeBuf, encodeBuf.length, mp3buf);
									os.write(mp3buf, 0, encResult);
									totalWrite += encResult;
								}
							}
							
							if (end) {
								// At end of input the file is closed and the completion message
								// posted; the listener hears of it on the handler's thread.
								os.close();
								
								if (handler != null) {
									handler.sendEmptyMessage(WHAT_FROM_PLAY_COMPLETION);//发送消息  
								}
								
								break;
							}
						} catch (Exception e) {
							// Any failure closes the output and rethrows, which ends the worker
							// thread.
							IOUtils.closeQuietly(os);
							throw new RuntimeException(e);
						}
					}
					
					// A release mid-file clears the flag; the output is closed here as well.
					IOUtils.closeQuietly(os);
				}

			});
			// As a daemon, the worker does not keep the process alive; start() launches it, not
			// prepare().
			mThread.setPriority(Thread.MAX_PRIORITY - 2);
			mThread.setDaemon(true);
			mThread.setName("Play Mpg Thread.");
		}
	}

	/**
	 * Keeps only the high byte of each sample, e.g. 0x1234 becomes 0x12, giving one byte per
	 * short.
	 */
	byte[] MyShortToByte(short[] input) 
	{ 
		int index; 
		int iterations = input.length; 

		byte[] bytes = new byte[input.length];

		for(index = 0; index < iterations; index++) 
		{ 
			bytes[index] = (byte)(input[index] >> 8); 
		} 
		return bytes; 
	}
	
	/**
	 * Divides each sample by 1 plus the sample spread over 256, where the spread always includes
	 * 0; e.g. samples from -1000 to 1000 give 1 + 2000/256 ≈ 8.81, so 1000 maps to 113.
	 */
	byte[] MyShortToByte2(short[] input) 
	{ 
		int index; 
		int iterations = input.length; 

		float[] floatbuf = new float[iterations]; 
		float _max = 0;
		float _min = 0;
		
		for(index = 0; index < iterations; index++)
		{
			floatbuf[index] = input[index];
			if(floatbuf[index] > _max) _max = floatbuf[index];
			if(floatbuf[index] < _min) _min = floatbuf[index];
		} 

		float _scaling = 1.0f + (_max - _min) / 256.0f;

		ByteBuffer bb = ByteBuffer.allocate(iterations); 

		for(index = 0; index < iterations; index++)  
		{ 
			byte temp = (byte)(floatbuf[index] / _scaling); 
			bb.put(temp); 
		} 
		
		return bb.array(); 
	}
	
	/**
	 * Integer form of the scaling above: for -1000 to 1000 the divisor is 1 + 2000/256 = 8, so
	 * 1000 maps to 125.
	 */
	byte[] MyShortToByte3(short[] input) 
	{ 
		int index; 
		int iterations = input.length; 

		short _max = 0;
		short _min = 0;
		
		for(index = 0; index < iterations; index++)
		{
			if(input[index] > _max) _max = input[index];
			if(input[index] < _min) _min = input[index];
		} 

		int _scaling = 1 + (_max - _min) / 256;

		ByteBuffer bb = ByteBuffer.allocate(iterations); 

		for(index = 0; index < iterations; index++)  
		{ 
			byte temp = (byte)(input[index] / _scaling); 
			bb.put(temp); 
		} 
		
		return bb.array(); 
	}
	
	
	/**
	 * mIsStarted keeps both threads from being started twice, which Thread.start() would reject.
	 * Each later call pauses a playing track and then plays it again.
	 */
	public void start() throws IllegalStateException {
		if (!mIsStarted) {
			if (mThread == null) {
				prepare();
			}

			mIsStarted = true;
			mThread.start();
			Thread t = new Thread(runnable);
			t.setPriority(3);
			t.setDaemon(true);
			t.start();

		}

		if (isPlaying()) {
			pause();
		}

		_start();
	}

	/**
	 * play() is called only from the stopped or paused state; a file that failed to open or a
	 * track already playing is just logged.
	 */
	private void _start() {
		if (mRet == -1) {
			Log.i(TAG, "Couldn't open file '" + mFilePath + "'");
		} else if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
			mAudioTrack.play();
		} else if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
			mAudioTrack.play();
		} else {
			Log.i(TAG, "Already in play");
		}
	}

	/**
	 * Message codes shared by the tick thread, the worker and the handler.
	 */
	private static int WHAT_FROM_SEND_POSITION = 222;
	private static int WHAT_FROM_PLAY_COMPLETION = 221;

	// 设置谁想要处理这个消息
	Handler handler = new Handler() {
		// Runs on the thread whose Looper the handler was created on, and does nothing once no
		// listener is set.
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_FROM_SEND_POSITION	&& mExAudioPlayerListener != null) {
				
				if (!stopSendPosition) {			
					synchronized(this) {
						int position = getCurrentPosition();
						int duration = getDuration();
						
						// Position over duration on the 0 to 200 scale, e.g. 30000 of 120000 gives
						// 50; values outside the range are clamped.
						int newPosition = (int)((position / (float)duration) * maxPosition);
						if (newPosition < 0) {
							newPosition = 0;
						}
						
						if (newPosition > maxPosition) {
							newPosition = maxPosition;
						}
						
						if (lastPosition != newPosition) {
							lastPosition = newPosition;
							
							mExAudioPlayerListener.onPositionChanged(ExAudioPlayer1.this, maxPosition, newPosition);
						}
					}
				}

			} else if (WHAT_FROM_PLAY_COMPLETION == msg.what
					&& mExAudioPlayerListener != null) {
				if (!stopSendPosition) {
					mExAudioPlayerListener.onCompleted(ExAudioPlayer1.this);
				}
			}
		}
	};

	/**
	 * Changes the stream to play at a different speed. So, 0.5f will slow a
	 * song down to half its original speed, and 2.0f will speed it up to twice
	 * its original speed. 1.0f is no change.
	 * 
	 * @param speed
	 *            The speed multiplier to apply to the stream.
	 */
	public void setSpeed(float speed) {
		// The speed is kept even when no file is open, but Sonic receives it only after prepare()
		// has opened the file, and prepare() resets Sonic to 1.
		mSpeed = speed;
		if (mRet == -1) {
			Log.i(TAG, "Couldn't open file '" + mFilePath + "'");
		} else {
			mSonic.setSpeed(speed);

		}
	}

	/**
	 * Ends progress reports and detaches the listener; release() runs only if the track was
	 * playing or paused.
	 */
	public void stop() throws IllegalStateException {
		if (mRet == -1) {
			Log.i(TAG, "Couldn't open file '" + mFilePath + "'");
		} else {
			stopSendPosition();
			if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
					|| mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
				mAudioTrack.stop();
				release();
			} else {
				Log.i(TAG, "Already stop.");
			}
		}
	}

	public void pause() throws IllegalStateException {
		if (mRet == -1) {
			Log.i(TAG, "Couldn't open file '" + mFilePath + "'");
		} else if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			mAudioTrack.pause();
		} else {
			Log.i(TAG, "Already pause.");
		}
	}

	public boolean isPlaying() {
		return mRet > -1 && mAudioTrack != null
				&& mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}
	
	/**
	 * Needs an open file and an existing AudioTrack; the time goes straight to the decoder.
	 */
	public void seekTo(int time) {
		if (mRet == -1) {
        	Log.i(TAG, "Couldn't open file '" + mFilePath + "'");
		} else {
            if (mAudioTrack != null) {
            	MpgLib.seekToAbsolute(time);
            }
        }		
	}
	
	public int getCurrentPosition() {
		if (mRet == -1) {
			Log.i(TAG, "Couldn't open file '" + mFilePath + "'");
			return -1;
		} else {
			return MpgLib.getCurrentPosition();
		}
    }

    /**
     * Values above 13000 drop by 13000 and smaller ones pass through, e.g. 200000 becomes 187000
     * while 9000 stays 9000.
     */
    public int getDuration() {
    	int second = MpgLib.getDuration();    	
    	if (second > 13000) {  // 修正时长
    		second = second - 13000;
    	}
    	
		return second;
    }

	public void release() {
		_release();
	}

	private void _release() {
		// Clearing the flag first lets the worker leave its loop once woken; clearing isPrepare
		// lets prepare() run again.
		mThreadFlag = false;

		isPrepare = false;
		// Errors while stopping or releasing the track are ignored, so the decoder is still closed
		// below.
		if (mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
			try {
				mAudioTrack.stop();
				mAudioTrack.release();
			} catch (Exception e) {

			}
		}

		// The decode thread is woken from its idle sleep and waited for, so it is out of the
		// decoder before the decoder is closed.
		if (mThread != null) {
			mThread.interrupt();
			try {
				mThread.join();
			} catch (InterruptedException e) {
			}
		}

		MpgLib.exit();
		MpgLib.close();

		stopSendPosition();

		// With mRet at -1 the control and position methods treat the player as closed.
		mRet = -1;

		mThread = null;
	}

	public void reset() {
		_reset();
	}

	private void _reset() {
		throw new RuntimeException("the method has not impl yet.");
	}

	public void setAudioStreamType(int streamtype) {
		throw new RuntimeException("the method has not impl yet.");
	}

	public void setLooping(boolean looping) {
		throw new RuntimeException("the method has not impl yet.");
	}

	public boolean isLooping() {
		throw new RuntimeException("the method has not impl yet.");
	}

	
	/**
	 * Callbacks arrive on the handler's thread; position is a step from 0 to max.
	 */
	public interface ExAudioPlayerListener {
		public void onCompleted(ExAudioPlayer1 audioPlayer);

		public void onPositionChanged(ExAudioPlayer1 audioPlayer, int max,
				int position);
	}

	/**
	 * stop() and release() set the listener back to null.
	 */
	public void setExAudioPlayerListener(
			ExAudioPlayerListener mExAudioPlayerListener) {
		this.mExAudioPlayerListener = mExAudioPlayerListener;

	}
}
