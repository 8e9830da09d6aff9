/*
 * Runs a loopback from the microphone to the speaker through a native echo canceller from the
 * speex library. start initialises the canceller, sets the shared flag and launches one thread
 * that owns the recorder and the track. That thread reads up to 256 samples at a time, passes them
 * with the frame it last played to echoCancellerProcess, and plays the result. stop clears the
 * flag, waits for the thread, then closes the canceller and releases the recorder, so the
 * canceller is closed only after the loop has ended.
 */
package kr.co.dralevia.jj.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

public class AudioCapturePlay
{
    private static final int RECORDER_SAMPLERATE = 8000;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static int BUFFER_SIZE;

    private final Object mutex = new Object();
    
    static 
    {
        Log.i("TovFace", "loading library:" + Build.CPU_ABI + "," + Build.CPU_ABI2);
        
        // A failed load is only logged, so the class still loads; the native methods then throw
        // UnsatisfiedLinkError when first called.
        try 
        {
            System.loadLibrary("speex");
        } 
        catch(Throwable e) 
        {
            Log.i("TovFace", "라이브러리 로드 실패");
        }

        Log.i("TovFace", "로드 프로세스 끝");
        // Minimum recorder buffer in bytes for 8000 Hz mono 16-bit PCM; the capture thread also
        // uses it as the length of its three short arrays.
        BUFFER_SIZE = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
    }
    
    public native int echoCancellerInit();
    public native int echoCancellerProcess(short[] capture, short[] play, short[] output);
    public native int echoCancellerClose();

    // Used to record audio
    private AudioRecord recorder = null;
    // Used to play back audio
    private AudioTrack audioTrack = null;
    // The thread used to read in audio
    private Thread recordingThread = null;
    // Used to signal to the thread that it should stop recording
    private volatile boolean isNowRecording = false;

    private AudioCapture.AudioCaptureListener listener = null;

    public void setListener(AudioCapture.AudioCaptureListener newListener) {
        listener = newListener;
    }

    private void setRecording(boolean set) {
        synchronized (mutex) {
            isNowRecording = set;
            if (isNowRecording) {
                mutex.notify();
            }
        }
    }

    public boolean isRecording() {
        synchronized (mutex) {
            return isNowRecording;
        }
    }

    public void start() {
        Log.d("TovFace", "CapPlay Start");
        if (!isRecording()) {
            echoCancellerInit();
            setRecording(true);
            startCapture();
        }
    }

    public void stop() {
        Log.d("TovFace", "CapPlay Stop");
        if (isRecording()) {
            setRecording(false);
            // Waits for the loop to end, unless the loop itself stops after an error, so the
            // canceller is not closed and the recorder not released while the thread uses them.
            if (recordingThread != Thread.currentThread()) {
                try {
                    recordingThread.join();
                } catch (InterruptedException e) {
                    Log.e("TovFace", "Exception: " + e);
                }
            }
            // Reached only after the loop has ended, either through the join or because the
            // capture thread itself is calling stop.
            echoCancellerClose();

            // stops the recording activity
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }

    private void startCapture() {
        Log.i("TovFace", "Starting the background thread to stream the audio data:" + BUFFER_SIZE);

        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    short[] buffer		= new short[BUFFER_SIZE];
                    short[] resultBuffer = new short[BUFFER_SIZE];
                    short[] playBuffer	= new short[BUFFER_SIZE];

                    // The recorder is created on the capture thread, so stop can still find it
                    // null if the thread failed before this point.
                    recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,	RECORDER_SAMPLERATE,
                            RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, BUFFER_SIZE);
                    recorder.startRecording();

                    int audioread = 0;
                    // 16000 bytes of track buffer hold 8000 16-bit samples, one second at 8000 Hz.
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                            RECORDER_SAMPLERATE,
                            AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            16000,
                            AudioTrack.MODE_STREAM);

                    audioTrack.play();
                    // playBuffer starts zeroed, so this writes 256 samples of silence and the
                    // first reference frame given to the canceller is silence too.
                    audioTrack.write(playBuffer, 0, 256);

                    while(isNowRecording) {
                        audioread = recorder.read(buffer, 0, 256);

                        // playBuffer is overwritten only after this call, so each pass uses the
                        // frame played in the previous pass as the reference.
                        echoCancellerProcess(buffer, playBuffer, resultBuffer);
                        // Only the audioread samples just read are copied, so playBuffer keeps
                        // older values beyond that count.
                        System.arraycopy(resultBuffer, 0, playBuffer, 0, audioread);
                        Log.d("TovFace", "audioread..:" + audioread);

                        if(audioread > 0)
                            audioTrack.write(playBuffer, 0, audioread);
                    }
                    Log.d("TovFace", "AudioRecord finished recording");
                } catch (Exception e) {
                    Log.e("TovFace", "Exception: " + e);
                }
                // The track is not made yet when the recorder fails.
                if (audioTrack != null) {
                    audioTrack.stop();
                    audioTrack.release();
                    audioTrack = null;
                }
                // After an external stop the flag is already cleared and this returns at once;
                // when the loop ends through an exception the flag is still set, and this closes
                // the canceller and releases the recorder without joining its own thread.
                stop();
            }
        });
        // Start streaming in a thread
        recordingThread.start();
    }
}
