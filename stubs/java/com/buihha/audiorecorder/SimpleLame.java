/*
 * A stand-in for the LAME binding of the outside MP3-recorder library, which no registry serves.
 * Its natives are implemented by stubs/native/loader.c on top of Debian's libmp3lame.
 */
package com.buihha.audiorecorder;

public class SimpleLame {
    static {
        System.loadLibrary("loader");
    }

    /** outChannel is LAME's MPEG_mode (3 = mono); a second call replaces the earlier encoder. */
    public static native void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate);

    /** Encodes samples per channel into mp3buf and returns the number of bytes written. */
    public static native int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);
}
