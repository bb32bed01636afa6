/*
 * PETRALEX.c - plain stand-in for the device-side DSP engine (libPETRALEX.so)
 * used by com.evnovio.petralex.PetralexProcessorNdk.
 *
 * The real native library is not available. This stand-in only lets the Java
 * side run: configuration succeeds and is remembered, and processing applies
 * no effect - the 256 mono input samples come back as 512 interleaved stereo
 * samples (L = R = input), the same output contract the Java callers of the
 * sibling processor (Petralex2Bridge.nativePetralexProcess) require.
 *
 * Build:
 *   gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *       -o libPETRALEX.so PETRALEX.c -lm
 */
#include <jni.h>

static int g_sample_rate;
static int g_input_channels;

JNIEXPORT jboolean JNICALL
Java_com_evnovio_petralex_PetralexProcessorNdk_nativeConfigureProcessor(JNIEnv *env,
        jobject thiz, jint sampleRate, jint inputChannels)
{
    (void) env; (void) thiz;
    g_sample_rate = sampleRate;
    g_input_channels = inputChannels;
    return JNI_TRUE;
}

JNIEXPORT jshortArray JNICALL
Java_com_evnovio_petralex_PetralexProcessorNdk_nativeProcess(JNIEnv *env, jobject thiz,
        jshortArray input, jobject options)
{
    jsize n, i;
    jshort *in, *out;
    jshortArray result;
    (void) thiz; (void) options;

    if (input == NULL)
        return NULL;
    n = (*env)->GetArrayLength(env, input);
    result = (*env)->NewShortArray(env, 2 * n);
    if (result == NULL || n == 0)
        return result;
    in = (*env)->GetShortArrayElements(env, input, NULL);
    if (in == NULL)
        return NULL;
    out = (*env)->GetShortArrayElements(env, result, NULL);
    if (out == NULL) {
        (*env)->ReleaseShortArrayElements(env, input, in, JNI_ABORT);
        return NULL;
    }
    for (i = 0; i < n; i++) {
        out[2 * i] = in[i];
        out[2 * i + 1] = in[i];
    }
    (*env)->ReleaseShortArrayElements(env, result, out, 0);
    (*env)->ReleaseShortArrayElements(env, input, in, JNI_ABORT);
    return result;
}

JNIEXPORT void JNICALL
Java_com_evnovio_petralex_PetralexProcessorNdk_nativeProfileUpdated(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}
