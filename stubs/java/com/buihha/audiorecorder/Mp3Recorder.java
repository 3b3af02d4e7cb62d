/*
 * A stand-in for the recorder class of the outside MP3-recorder library, which no registry
 * serves. The app only constructs it, so it has just a no-argument constructor that does nothing.
 */
package com.buihha.audiorecorder;

public class Mp3Recorder {
    public Mp3Recorder() {
    }
}
