/* JNI glue for AudioCapturePlay: Speex DSP's echo canceller (with its preprocessor for the
 * residual echo) over 256-sample blocks of 16-bit mono audio at 8000 Hz. One lock keeps close,
 * called from stop() on another thread, out of a block that the capture thread is processing. */
#include <jni.h>
#include <pthread.h>
#include <speex/speex_echo.h>
#include <speex/speex_preprocess.h>

#define FRAME_SIZE 256
#define FILTER_LENGTH 1024
#define SAMPLE_RATE 8000

static SpeexEchoState *echo_state = NULL;
static SpeexPreprocessState *preprocess_state = NULL;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void close_states(void)
{
    if (preprocess_state) speex_preprocess_state_destroy(preprocess_state);
    if (echo_state) speex_echo_state_destroy(echo_state);
    preprocess_state = NULL;
    echo_state = NULL;
}

JNIEXPORT jint JNICALL Java_kr_co_dralevia_jj_audio_AudioCapturePlay_echoCancellerClose(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    close_states();
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_kr_co_dralevia_jj_audio_AudioCapturePlay_echoCancellerInit(JNIEnv *env, jobject self)
{
    int rate = SAMPLE_RATE;
    pthread_mutex_lock(&lock);
    close_states();
    echo_state = speex_echo_state_init(FRAME_SIZE, FILTER_LENGTH);
    speex_echo_ctl(echo_state, SPEEX_ECHO_SET_SAMPLING_RATE, &rate);
    preprocess_state = speex_preprocess_state_init(FRAME_SIZE, rate);
    speex_preprocess_ctl(preprocess_state, SPEEX_PREPROCESS_SET_ECHO_STATE, echo_state);
    pthread_mutex_unlock(&lock);
    return 0;
}

/* output = capture with the echo of play removed; -1 before init or with a block too short. */
JNIEXPORT jint JNICALL Java_kr_co_dralevia_jj_audio_AudioCapturePlay_echoCancellerProcess(JNIEnv *env, jobject self,
        jshortArray capture, jshortArray play, jshortArray output)
{
    spx_int16_t in[FRAME_SIZE], ref[FRAME_SIZE], out[FRAME_SIZE];
    if ((*env)->GetArrayLength(env, capture) < FRAME_SIZE
            || (*env)->GetArrayLength(env, play) < FRAME_SIZE || (*env)->GetArrayLength(env, output) < FRAME_SIZE)
        return -1;
    (*env)->GetShortArrayRegion(env, capture, 0, FRAME_SIZE, in);
    (*env)->GetShortArrayRegion(env, play, 0, FRAME_SIZE, ref);
    pthread_mutex_lock(&lock);
    if (!echo_state) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    speex_echo_cancellation(echo_state, in, ref, out);
    speex_preprocess_run(preprocess_state, out);
    pthread_mutex_unlock(&lock);
    (*env)->SetShortArrayRegion(env, output, 0, FRAME_SIZE, out);
    return 0;
}
