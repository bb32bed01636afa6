/*
 * BELRARO2.c - plain stand-in for the device-side DSP and audio-stream engine
 * (libBELRARO2.so) used by com.evnovio.petralex.Petralex2Bridge.
 *
 * The real native library is not available. This stand-in only lets the Java
 * side run (e.g. under Robolectric on a plain JVM): there is no microphone and
 * no DSP, so
 *   - configure/start/restart/route/pause/resume/stop calls just succeed and
 *     keep a little state (sample rate, on flag, recording clock, marks);
 *   - processing duplicates the 256 mono input samples into the 512
 *     interleaved stereo samples the Java callers require (no effect applied);
 *   - amplitudes are silence (0), recorded marks show as -1 (the marker value
 *     the waveform view draws), one value per 100 ms;
 *   - nativeSaveRecord writes the recorded length (wall clock, pauses
 *     excluded) of silence as an ADTS AAC-LC mono stream to the temporary
 *     record path given to nativeConfigureWith and returns that path.
 *
 * Build:
 *   gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *       -o libBELRARO2.so BELRARO2.c -lm
 */
#define _POSIX_C_SOURCE 200809L

#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define DEFAULT_SAMPLE_RATE 44100
#define AMPLITUDE_STEP_MS   100.0   /* one amplitude per 100 ms, as the Java side assumes */
#define MAX_MARKS           1024
#define PATH_CAP            4096

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static struct {
    int configured;
    int streams_started;
    int stream_type;
    int sample_rate;
    int frames_per_buffer;
    int input_id;
    int output_id;
    int standalone_rate;
    int standalone_channels;
    char record_path[PATH_CAP];

    int is_on;

    int recording;          /* a recording is in progress (buffer or file) */
    int to_file;
    int paused;
    double segment_start_ms; /* start of the running (unpaused) segment */
    double accumulated_ms;   /* recorded time of finished segments */

    int mark_count;
    double marks_ms[MAX_MARKS];
} g;

static double now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (double) ts.tv_sec * 1000.0 + (double) ts.tv_nsec / 1.0e6;
}

/* Recorded length in ms. Call with g_lock held. After a stop it keeps the last
 * value until the next recording starts. */
static double recorded_ms(void)
{
    double d = g.accumulated_ms;
    if (g.recording && !g.paused)
        d += now_ms() - g.segment_start_ms;
    return d < 0.0 ? 0.0 : d;
}

static void start_recording(void)
{
    g.recording = 1;
    g.to_file = 0;
    g.paused = 0;
    g.accumulated_ms = 0.0;
    g.segment_start_ms = now_ms();
    g.mark_count = 0;
}

static int is_plausible_rate(int r)
{
    return r >= 8000 && r <= 192000;
}

/* Zero-filled amplitudes; marks within [first_slot, first_slot + n) become -1. */
static jfloatArray make_amplitudes(JNIEnv *env, long first_slot, long n, long total_slots)
{
    jfloatArray arr;
    int i;

    if (n < 0)
        n = 0;
    arr = (*env)->NewFloatArray(env, (jsize) n);
    if (arr == NULL)
        return NULL;
    for (i = 0; i < g.mark_count; i++) {
        long slot = (long) (g.marks_ms[i] / AMPLITUDE_STEP_MS);
        jfloat marker = -1.0f;
        if (slot >= total_slots)
            slot = total_slots - 1;
        slot -= first_slot;
        if (slot >= 0 && slot < n)
            (*env)->SetFloatArrayRegion(env, arr, (jsize) slot, 1, &marker);
    }
    return arr;
}

/* ---- ADTS AAC-LC silence ------------------------------------------------ */

#define ADTS_PROFILE_LC 1   /* audio object type 2 (AAC LC) minus 1 */
#define ADTS_MONO       1   /* channel_configuration */

static const int adts_rates[13] = {
    96000, 88200, 64000, 48000, 44100, 32000, 24000,
    22050, 16000, 12000, 11025, 8000, 7350
};

/* One raw_data_block for one channel: SCE, tag 0, global_gain 160, ics_info
 * (ONLY_LONG, KBD, max_sfb 0, no prediction), no pulse/tns/gain control, no
 * spectral data, then END. It decodes to 1024 zero samples. */
static const unsigned char aac_silent_mono[4] = { 0x01, 0x40, 0x20, 0x07 };

static int write_silent_adts(const char *path, int sample_rate, double length_ms)
{
    const int frame_len = 7 + (int) sizeof aac_silent_mono;
    int sf_index = -1, i;
    int64_t samples, frames, f;
    unsigned char frame[16];
    FILE *fp;

    for (i = 0; i < 13; i++)
        if (adts_rates[i] == sample_rate)
            sf_index = i;
    if (sf_index < 0) {
        sample_rate = DEFAULT_SAMPLE_RATE;
        sf_index = 4;
    }

    samples = (int64_t) (length_ms * sample_rate / 1000.0 + 0.5);
    frames = (samples + 1023) / 1024;
    if (frames < 1)
        frames = 1;

    /* ADTS fixed + variable header, no CRC: MPEG-4, AAC LC, mono,
     * buffer fullness 0x7FF (VBR), one raw data block per frame. */
    frame[0] = 0xFF;
    frame[1] = 0xF1;
    frame[2] = (unsigned char) ((ADTS_PROFILE_LC << 6) | (sf_index << 2) | (ADTS_MONO >> 2));
    frame[3] = (unsigned char) (((ADTS_MONO & 3) << 6) | ((frame_len >> 11) & 0x03));
    frame[4] = (unsigned char) ((frame_len >> 3) & 0xFF);
    frame[5] = (unsigned char) (((frame_len & 0x07) << 5) | 0x1F);
    frame[6] = 0xFC;
    memcpy(frame + 7, aac_silent_mono, sizeof aac_silent_mono);

    fp = fopen(path, "wb");
    if (fp == NULL)
        return 0;
    for (f = 0; f < frames; f++) {
        if (fwrite(frame, 1, (size_t) frame_len, fp) != (size_t) frame_len) {
            fclose(fp);
            return 0;
        }
    }
    return fclose(fp) == 0;
}

/* ---- JNI ------------------------------------------------------------------ */

JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeCanChooseIODevices(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    /* true: BelraroNdk.routeIoDevices() skips manual routing and changeMic()
     * goes through nativeRestartStreams, which simply succeeds here. */
    return JNI_TRUE;
}

/* Called by BelraroNdk.configureNativeAndStart() as (streamType, sampleRate,
 * framesPerBuffer, inputId, outputId, tempRecordPath). */
JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeConfigureWith(JNIEnv *env, jobject thiz,
        jint streamType, jint sampleRate, jint framesPerBuffer, jint inputId,
        jint outputId, jstring tempRecordPath)
{
    const char *p = NULL;
    (void) thiz;

    if (tempRecordPath != NULL) {
        p = (*env)->GetStringUTFChars(env, tempRecordPath, NULL);
        if (p == NULL)
            return JNI_FALSE;
    }

    pthread_mutex_lock(&g_lock);
    g.stream_type = streamType;
    if (is_plausible_rate(sampleRate))
        g.sample_rate = sampleRate;
    else if (is_plausible_rate(streamType))
        g.sample_rate = streamType;
    else
        g.sample_rate = DEFAULT_SAMPLE_RATE;
    g.frames_per_buffer = framesPerBuffer;
    g.input_id = inputId;
    g.output_id = outputId;
    g.record_path[0] = '\0';
    if (p != NULL) {
        strncpy(g.record_path, p, PATH_CAP - 1);
        g.record_path[PATH_CAP - 1] = '\0';
    }
    g.configured = 1;
    pthread_mutex_unlock(&g_lock);

    if (p != NULL)
        (*env)->ReleaseStringUTFChars(env, tempRecordPath, p);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeStartStreams(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    pthread_mutex_lock(&g_lock);
    g.streams_started = 1;
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

/* Called by BelraroNdk.changeMic() as (inputId, outputId). */
JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeRestartStreams(JNIEnv *env, jobject thiz,
        jint inputId, jint outputId)
{
    (void) env; (void) thiz;
    pthread_mutex_lock(&g_lock);
    g.input_id = inputId;
    g.output_id = outputId;
    g.streams_started = 1;
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeRouteRecordToFile(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    pthread_mutex_lock(&g_lock);
    if (!g.recording)
        start_recording();
    g.to_file = 1;
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativePetralexIsOn(JNIEnv *env, jobject thiz)
{
    jboolean on;
    (void) env; (void) thiz;
    pthread_mutex_lock(&g_lock);
    on = g.is_on ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&g_lock);
    return on;
}

/* Returns the resulting on-state: BelraroNdk.startProfile() treats true as
 * success of turning on, stopProfile() treats false as success of turning off. */
JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeSetPetralexOn(JNIEnv *env, jobject thiz,
        jboolean turnOn)
{
    (void) env; (void) thiz;
    pthread_mutex_lock(&g_lock);
    g.is_on = turnOn ? 1 : 0;
    pthread_mutex_unlock(&g_lock);
    return turnOn ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeSetPetralexOptions(JNIEnv *env, jobject thiz,
        jobject options)
{
    (void) env; (void) thiz; (void) options;
    return JNI_TRUE;
}

/* 256 mono samples in, 512 interleaved stereo samples out (L = R = input):
 * DecoderThread and BelraroAudioProcessor both require 2 * input length. */
JNIEXPORT jshortArray JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativePetralexProcess(JNIEnv *env, jobject thiz,
        jshortArray buf, jobject options)
{
    jsize n, i;
    jshort *in, *out;
    jshortArray result;
    (void) thiz; (void) options;

    if (buf == NULL)
        return NULL;
    n = (*env)->GetArrayLength(env, buf);
    result = (*env)->NewShortArray(env, 2 * n);
    if (result == NULL || n == 0)
        return result;
    in = (*env)->GetShortArrayElements(env, buf, NULL);
    if (in == NULL)
        return NULL;
    out = (*env)->GetShortArrayElements(env, result, NULL);
    if (out == NULL) {
        (*env)->ReleaseShortArrayElements(env, buf, in, JNI_ABORT);
        return NULL;
    }
    for (i = 0; i < n; i++) {
        out[2 * i] = in[i];
        out[2 * i + 1] = in[i];
    }
    (*env)->ReleaseShortArrayElements(env, result, out, 0);
    (*env)->ReleaseShortArrayElements(env, buf, in, JNI_ABORT);
    return result;
}

JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativePauseRecord(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    pthread_mutex_lock(&g_lock);
    if (g.recording && !g.paused) {
        g.accumulated_ms += now_ms() - g.segment_start_ms;
        g.paused = 1;
    }
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeResumeRecord(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    pthread_mutex_lock(&g_lock);
    if (g.recording && g.paused) {
        g.segment_start_ms = now_ms();
        g.paused = 0;
    }
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

/* Ends the recording; the recorded length stays readable (tick, marks,
 * amplitudes) until the next recording starts. */
JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeStopRecord(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    pthread_mutex_lock(&g_lock);
    if (g.recording) {
        g.accumulated_ms = recorded_ms();
        g.recording = 0;
        g.to_file = 0;
        g.paused = 0;
    }
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

/* Writes silence of the recorded length to the temp record path and returns
 * that path (BelraroNdk.saveRecord compares it with the path it configured);
 * returns "" on failure, never null (the caller calls equals() on it). */
JNIEXPORT jstring JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeSaveRecord(JNIEnv *env, jobject thiz)
{
    char path[PATH_CAP];
    int rate, ok = 0;
    double length;
    (void) thiz;

    pthread_mutex_lock(&g_lock);
    memcpy(path, g.record_path, sizeof path);
    rate = g.sample_rate;
    length = recorded_ms();
    pthread_mutex_unlock(&g_lock);

    if (path[0] != '\0')
        ok = write_silent_adts(path, rate, length);
    return (*env)->NewStringUTF(env, ok ? path : "");
}

/* Called as (sampleRate, channels) by BelraroNdk.configure(). */
JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeConfigureStandalonePetralex(JNIEnv *env,
        jobject thiz, jint sampleRate, jint channels)
{
    (void) env; (void) thiz;
    pthread_mutex_lock(&g_lock);
    g.standalone_rate = sampleRate;
    g.standalone_channels = channels;
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeRelease(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    pthread_mutex_lock(&g_lock);
    memset(&g, 0, sizeof g);
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

/* The last howMany 100 ms amplitude slots: silence (0), marks as -1. */
JNIEXPORT jfloatArray JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeLastAmplitudes(JNIEnv *env, jobject thiz,
        jint howMany)
{
    jfloatArray arr;
    long total;
    (void) thiz;

    pthread_mutex_lock(&g_lock);
    total = (long) (recorded_ms() / AMPLITUDE_STEP_MS);
    arr = make_amplitudes(env, total - (long) howMany, (long) howMany, total);
    pthread_mutex_unlock(&g_lock);
    return arr;
}

/* One amplitude per 100 ms of recorded time (PlayerVisualizer: index * 100 ms,
 * 4 px of 25 ms each): silence (0), marks as -1. */
JNIEXPORT jfloatArray JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeAllAmplitudes(JNIEnv *env, jobject thiz)
{
    jfloatArray arr;
    long total;
    (void) thiz;

    pthread_mutex_lock(&g_lock);
    total = (long) (recorded_ms() / AMPLITUDE_STEP_MS);
    arr = make_amplitudes(env, 0, total, total);
    pthread_mutex_unlock(&g_lock);
    return arr;
}

/* Current recorded position in milliseconds (the unit of Tick duration and
 * MicRecord length). The mark is kept only while a recording runs. */
JNIEXPORT jdouble JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeAddMark(JNIEnv *env, jobject thiz)
{
    double pos;
    (void) env; (void) thiz;

    pthread_mutex_lock(&g_lock);
    pos = recorded_ms();
    if (g.recording && g.mark_count < MAX_MARKS)
        g.marks_ms[g.mark_count++] = pos;
    pthread_mutex_unlock(&g_lock);
    return pos;
}

JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeRecordToCircularBuffer(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    pthread_mutex_lock(&g_lock);
    start_recording();
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeIsFCon(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeIsLorranor(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeGetLorranorFrequency(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeIsDynamicThreshold(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return JNI_FALSE;
}

/* Stores value into the numeric field `field` of obj (double, float, long or
 * int), or else calls the one-argument setter `setter`; silently does nothing
 * if neither exists. */
static void set_number(JNIEnv *env, jobject obj, const char *field, const char *setter,
                       double value)
{
    static const char types[4] = { 'D', 'F', 'J', 'I' };
    jclass cls = (*env)->GetObjectClass(env, obj);
    int i;

    if (cls == NULL)
        return;
    for (i = 0; i < 4; i++) {
        char sig[2] = { types[i], '\0' };
        jfieldID fid = (*env)->GetFieldID(env, cls, field, sig);
        if (fid == NULL) {
            (*env)->ExceptionClear(env);
            continue;
        }
        switch (types[i]) {
        case 'D': (*env)->SetDoubleField(env, obj, fid, (jdouble) value); break;
        case 'F': (*env)->SetFloatField(env, obj, fid, (jfloat) value); break;
        case 'J': (*env)->SetLongField(env, obj, fid, (jlong) value); break;
        default:  (*env)->SetIntField(env, obj, fid, (jint) value); break;
        }
        (*env)->DeleteLocalRef(env, cls);
        return;
    }
    for (i = 0; i < 4; i++) {
        char sig[5] = { '(', types[i], ')', 'V', '\0' };
        jvalue arg;
        jmethodID mid = (*env)->GetMethodID(env, cls, setter, sig);
        if (mid == NULL) {
            (*env)->ExceptionClear(env);
            continue;
        }
        switch (types[i]) {
        case 'D': arg.d = (jdouble) value; break;
        case 'F': arg.f = (jfloat) value; break;
        case 'J': arg.j = (jlong) value; break;
        default:  arg.i = (jint) value; break;
        }
        (*env)->CallVoidMethodA(env, obj, mid, &arg);
        if ((*env)->ExceptionCheck(env))
            (*env)->ExceptionClear(env);
        break;
    }
    (*env)->DeleteLocalRef(env, cls);
}

/* Fills the Tick: duration = recorded length in ms (BelraroRecorder copies it
 * into MicRecord.setLength), stick = current level, 0 for silence. */
JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_Petralex2Bridge_nativeUpdateTick(JNIEnv *env, jobject thiz,
        jobject tick)
{
    double duration;
    (void) thiz;

    if (tick == NULL)
        return JNI_FALSE;
    pthread_mutex_lock(&g_lock);
    duration = recorded_ms();
    pthread_mutex_unlock(&g_lock);

    set_number(env, tick, "duration", "setDuration", duration);
    set_number(env, tick, "stick", "setStick", 0.0);
    return JNI_TRUE;
}
