/*
 * Java front end for a native speed and pitch changer loaded from the library named loader. The
 * constructor creates the native object for a sample rate and channel count; samples go in through
 * putBytes, availableBytes reports what is ready, receiveBytes drains it and flush forces out what
 * remains. finalize closes it.
 */
package com.gardatro.playback.sonic;

public class Sonic {
    static {
        System.loadLibrary("loader");
    }

    public Sonic(int sampleRate, int numChannels) {
        init(sampleRate, numChannels);
    }

    /**
     * Tears down the native sonic object.
     */
    protected void finalize() {
        close();
    }

    /* Native methods. */
    public native void setPitch(float pitch);

    public native float getPitch();

    public native void setSpeed(float speed);

    public native float getSpeed();

    public native void setRate(float rate);

    public native float getRate();

    public native void setChordPitch(boolean useChordPitch);

    public native boolean getChordPitch();

    public native void putBytes(short[] inBuffer, int inSamples);

    public native int availableBytes();

    public native void flush();

    public native int receiveBytes(short[] outBuffer, int outSamples);

    public native void init(int sampleRate, int numChannels);

    public native void close();
}
