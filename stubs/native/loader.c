/*
 * Stand-in for the app's native "loader" library, which cannot be had: the MP3 decoder behind
 * com.gardatro.playback.mpg.MpgLib, the Sonic stretcher behind com.gardatro.playback.sonic.Sonic
 * and the LAME binding com.buihha.audiorecorder.SimpleLame. It hands each call on to Debian's
 * libmpg123, libsonic and libmp3lame. Only the natives the app calls are implemented.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <sys/types.h>
#include <mpg123.h>
#include <sonic.h>
#include <lame/lame.h>

/* ---- MpgLib: one decoder per process, shared by the decode thread and the UI thread ---- */

static pthread_mutex_t mpg_lock = PTHREAD_MUTEX_INITIALIZER;
static mpg123_handle *mh = NULL;
static long mpg_rate = 0;

static void mpg_close_locked(void) {
    if (mh != NULL) {
        mpg123_close(mh);
        mpg123_delete(mh);
        mh = NULL;
    }
    mpg_rate = 0;
}

/* The track length (length != 0) or the decoder position, in milliseconds; 0 when nothing is open. */
static jint mpg_ms(int length) {
    off_t samples = 0;
    pthread_mutex_lock(&mpg_lock);
    if (mh != NULL && mpg_rate > 0) {
        samples = length ? mpg123_length(mh) : mpg123_tell(mh);
        samples = samples < 0 ? 0 : samples * 1000 / mpg_rate;
    }
    pthread_mutex_unlock(&mpg_lock);
    return (jint) samples;
}

JNIEXPORT jint JNICALL Java_com_gardatro_playback_mpg_MpgLib_init(JNIEnv *env, jclass cls) {
    return mpg123_init() == MPG123_OK ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_gardatro_playback_mpg_MpgLib_open(JNIEnv *env, jclass cls, jstring path) {
    const char *cpath;
    const long *rates;
    size_t nrates, i;
    long rate;
    int channels, encoding, ok;

    if (path == NULL || (cpath = (*env)->GetStringUTFChars(env, path, NULL)) == NULL) {
        return -1;
    }
    pthread_mutex_lock(&mpg_lock);
    mpg_close_locked();
    mh = mpg123_new(NULL, NULL);
    ok = mh != NULL
        && mpg123_param(mh, MPG123_ADD_FLAGS, MPG123_FORCE_STEREO | MPG123_QUIET, 0) == MPG123_OK
        && mpg123_format_none(mh) == MPG123_OK;
    if (ok) {
        /* Output is signed 16-bit stereo at the file's own rate, whatever the file holds. */
        mpg123_rates(&rates, &nrates);
        for (i = 0; i < nrates; i++) {
            mpg123_format(mh, rates[i], MPG123_STEREO, MPG123_ENC_SIGNED_16);
        }
        ok = mpg123_open(mh, cpath) == MPG123_OK
            && mpg123_getformat(mh, &rate, &channels, &encoding) == MPG123_OK
            && mpg123_scan(mh) == MPG123_OK;
        mpg_rate = ok ? rate : 0;
    }
    if (!ok) {
        mpg_close_locked();
    }
    pthread_mutex_unlock(&mpg_lock);
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    return ok ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_gardatro_playback_mpg_MpgLib_close(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&mpg_lock);
    mpg_close_locked();
    pthread_mutex_unlock(&mpg_lock);
}

JNIEXPORT void JNICALL Java_com_gardatro_playback_mpg_MpgLib_exit(JNIEnv *env, jclass cls) {
    Java_com_gardatro_playback_mpg_MpgLib_close(env, cls);
}

JNIEXPORT jint JNICALL Java_com_gardatro_playback_mpg_MpgLib_getRate(JNIEnv *env, jclass cls) {
    jint rate;
    pthread_mutex_lock(&mpg_lock);
    rate = (jint) mpg_rate;
    pthread_mutex_unlock(&mpg_lock);
    return rate;
}

JNIEXPORT jint JNICALL Java_com_gardatro_playback_mpg_MpgLib_getDuration(JNIEnv *env, jclass cls) {
    return mpg_ms(1);
}

JNIEXPORT jint JNICALL Java_com_gardatro_playback_mpg_MpgLib_getCurrentPosition(JNIEnv *env, jclass cls) {
    return mpg_ms(0);
}

JNIEXPORT void JNICALL Java_com_gardatro_playback_mpg_MpgLib_seekToAbsolute(JNIEnv *env, jclass cls, jint ms) {
    off_t target;
    pthread_mutex_lock(&mpg_lock);
    target = (off_t) ((long long) (ms < 0 ? 0 : ms) * mpg_rate / 1000);
    if (mh != NULL && mpg_rate > 0) {
        if (target > mpg123_length(mh)) {
            target = mpg123_length(mh);
        }
        mpg123_seek(mh, target, SEEK_SET);
    }
    pthread_mutex_unlock(&mpg_lock);
}

/* Fills up to size shorts of interleaved stereo and zeroes the rest of the array; returns the
 * number of shorts filled, or -1 at the end of the stream or when nothing is open. */
JNIEXPORT jint JNICALL Java_com_gardatro_playback_mpg_MpgLib_decode(JNIEnv *env, jclass cls, jint size, jshortArray samples) {
    jsize len = samples != NULL ? (*env)->GetArrayLength(env, samples) : 0;
    size_t want = (size_t) (size < 0 ? 0 : size < len ? size : len) * sizeof(jshort);
    size_t filled = 0, got;
    int err = MPG123_OK, open;
    jshort *buf = calloc(len > 0 ? len : 1, sizeof(jshort));

    if (buf == NULL) {
        return -1;
    }
    pthread_mutex_lock(&mpg_lock);
    open = mh != NULL;
    while (open && filled < want && (err == MPG123_OK || err == MPG123_NEW_FORMAT)) {
        got = 0;
        err = mpg123_read(mh, (unsigned char *) buf + filled, want - filled, &got);
        filled += got;
    }
    pthread_mutex_unlock(&mpg_lock);
    if (len > 0) {
        (*env)->SetShortArrayRegion(env, samples, 0, len, buf);
    }
    free(buf);
    return (!open || (filled == 0 && want > 0)) ? -1 : (jint) (filled / sizeof(jshort));
}

/* ---- Sonic: the Java class holds no handle, so the one stream lives here ---- */

static sonicStream sonic = NULL;
static int sonic_channels = 1;

JNIEXPORT void JNICALL Java_com_gardatro_playback_sonic_Sonic_init(JNIEnv *env, jobject obj, jint sampleRate, jint numChannels) {
    if (sonic != NULL) {
        sonicDestroyStream(sonic);
    }
    sonic_channels = numChannels > 0 ? numChannels : 1;
    sonic = sonicCreateStream(sampleRate, sonic_channels);
}

JNIEXPORT void JNICALL Java_com_gardatro_playback_sonic_Sonic_setSpeed(JNIEnv *env, jobject obj, jfloat speed) {
    if (sonic != NULL) {
        sonicSetSpeed(sonic, speed);
    }
}

JNIEXPORT void JNICALL Java_com_gardatro_playback_sonic_Sonic_putBytes(JNIEnv *env, jobject obj, jshortArray in, jint inSamples) {
    jsize len = in != NULL ? (*env)->GetArrayLength(env, in) : 0;
    jshort *p;

    if (inSamples > len) {
        inSamples = len;
    }
    if (sonic == NULL || inSamples <= 0 || (p = (*env)->GetShortArrayElements(env, in, NULL)) == NULL) {
        return;
    }
    sonicWriteShortToStream(sonic, p, inSamples / sonic_channels);
    (*env)->ReleaseShortArrayElements(env, in, p, JNI_ABORT);
}

JNIEXPORT jint JNICALL Java_com_gardatro_playback_sonic_Sonic_availableBytes(JNIEnv *env, jobject obj) {
    return sonic != NULL ? sonicSamplesAvailable(sonic) * sonic_channels : 0;
}

JNIEXPORT jint JNICALL Java_com_gardatro_playback_sonic_Sonic_receiveBytes(JNIEnv *env, jobject obj, jshortArray out, jint outSamples) {
    jsize len = out != NULL ? (*env)->GetArrayLength(env, out) : 0;
    jshort *p;
    int frames;

    if (outSamples > len) {
        outSamples = len;
    }
    if (sonic == NULL || outSamples <= 0 || (p = (*env)->GetShortArrayElements(env, out, NULL)) == NULL) {
        return 0;
    }
    frames = sonicReadShortFromStream(sonic, p, outSamples / sonic_channels);
    (*env)->ReleaseShortArrayElements(env, out, p, 0);
    return frames * sonic_channels;
}

JNIEXPORT void JNICALL Java_com_gardatro_playback_sonic_Sonic_flush(JNIEnv *env, jobject obj) {
    if (sonic != NULL) {
        sonicFlushStream(sonic);
    }
}

JNIEXPORT void JNICALL Java_com_gardatro_playback_sonic_Sonic_close(JNIEnv *env, jobject obj) {
    if (sonic != NULL) {
        sonicDestroyStream(sonic);
        sonic = NULL;
    }
}

/* ---- SimpleLame: one encoder per process ---- */

static lame_global_flags *lame = NULL;

JNIEXPORT void JNICALL Java_com_buihha_audiorecorder_SimpleLame_init(JNIEnv *env, jclass cls, jint inSamplerate, jint outChannel, jint outSamplerate, jint outBitrate) {
    if (lame != NULL) {
        lame_close(lame);
    }
    lame = lame_init();
    if (lame == NULL) {
        return;
    }
    /* outChannel is LAME's MPEG_mode; the app passes MONO (3). */
    lame_set_num_channels(lame, outChannel == MONO ? 1 : 2);
    lame_set_mode(lame, (MPEG_mode) outChannel);
    lame_set_in_samplerate(lame, inSamplerate);
    lame_set_out_samplerate(lame, outSamplerate);
    lame_set_brate(lame, outBitrate);
    if (lame_init_params(lame) < 0) {
        lame_close(lame);
        lame = NULL;
    }
}

JNIEXPORT jint JNICALL Java_com_buihha_audiorecorder_SimpleLame_encode(JNIEnv *env, jclass cls, jshortArray left, jshortArray right, jint samples, jbyteArray mp3buf) {
    jshort *l, *r;
    jbyte *out;
    jint result;

    if (lame == NULL || left == NULL || right == NULL || mp3buf == NULL || samples < 0
            || samples > (*env)->GetArrayLength(env, left) || samples > (*env)->GetArrayLength(env, right)) {
        return -1;
    }
    l = (*env)->GetShortArrayElements(env, left, NULL);
    r = (*env)->GetShortArrayElements(env, right, NULL);
    out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    result = (l && r && out) ? lame_encode_buffer(lame, l, r, samples, (unsigned char *) out,
            (*env)->GetArrayLength(env, mp3buf)) : -1;
    if (out) (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    if (r) (*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
    if (l) (*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
    return result;
}
