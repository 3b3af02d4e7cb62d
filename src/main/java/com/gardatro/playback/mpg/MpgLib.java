/*
 * Declares static JNI bindings to the native "loader" library for opening or feeding MP3 data,
 * decoding it to 16-bit samples, seeking, adjusting speed, and applying equalizer, bass and
 * channel effects. The library is loaded in the static initializer, when the class is first used.
 */
package com.gardatro.playback.mpg;

public class MpgLib {
	/**
	 * Return value that the native int methods use for success.
	 */
	public final static int OK = 0;
	 public native static int init();
	 public native static int open(String path);
	 public native static int read(byte[] buffer,int size);
	 public native static int readAsShort(short[] buffer,int size);
	 public native static int getDuration();
	 public native static int getCurrentPosition();
	 public native static int feed(byte[] in_buffer,int in_size);
	 public native static int openFeed();
	 public native static int decode(int size,short []samples);
	 public native static int decodeBuffer(short[] sample_buffer,int buffer_len,short []samples,int size) ;
	 public native static int getRate();
	 public native static void upSpeed(int add_mHz);
		public native static void close();
		public native static void exit();
		public native static void downSpeed(int substract_mHz);
		 public native static void setStereo2Mono(boolean enable);
		 public native static void setVirtualizer(boolean enable);
		 public final static int ANDROID_EQ=0;
		 public final static int MPG123_EQ=1;
		 public final static int ANDROID_NBANDS=5;
		 public final static int MPG123_NBANDS=10;  
		 public native static void seekToAbsolute(int ms);
		 public native static void seekToRelative(int ms);
		 public native static void resetEqualizer(int n);
		
		 public native static boolean setEqualizer(int eq_mode,double gain,int band_index,int band_amount);
		 public native static String getEQinfo();
		 public native static void setBassBoost(boolean enable);
		 public static boolean unloaded=false;  
		
		
		 static{
		  // If the library cannot be loaded, class initialization fails and every later use of
		  // MpgLib throws.
		  System.loadLibrary("loader");
		 }
		 
		}
