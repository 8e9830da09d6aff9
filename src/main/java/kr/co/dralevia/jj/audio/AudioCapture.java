package kr.co.dralevia.jj.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Captures mono 16-bit PCM at 8000 Hz from the microphone on a background thread and hands each
 * read to the listener.
 */
public class AudioCapture {
    private static final int RECORDER_SAMPLERATE = 8000;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Minimum recorder buffer size in bytes, computed once when the class loads.
     */
    private static int BUFFER_SIZE = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);

    private final Object mutex = new Object();

    // Used to record audio
    private AudioRecord recorder = null;
    // The thread that reads the recorder
    private Thread streamThread = null;
    // Used to signal to the thread that it should stop recording
    private volatile boolean isNowRecording = false;

    private AudioCaptureListener listener = null;

    public interface AudioCaptureListener {
        void AudioCaptured(byte[] buf, int size);
    }

    public void setListener(AudioCaptureListener newListener) {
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

    /**
     * A second start while recording is ignored, so only one capture thread is created.
     */
    public void start() {
        if (!isRecording()) {
            setRecording(true);
            startCapture();
        }
    }

    /**
     * Waits for the capture thread to end, so the recorder is never released under a read, also
     * when the thread has not made it yet or failed to.
     */
    public void stop() {
        if (isRecording()) {
            setRecording(false);
            try {
                streamThread.join();
            } catch (InterruptedException e) {
                Log.e("TovFace", "Exception: " + e);
            }
            if (null == recorder) return;

            // stops the recording activity
            recorder.release();
            recorder = null;
        }
    }

    private void startCapture() {
        Log.i("TovFace", "Starting the background thread to stream the audio data:" + BUFFER_SIZE);

        streamThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 640 bytes hold 320 16-bit samples, which is 40 ms of audio at 8000 Hz.
                    byte[] buffer = new byte[320 * 2];
                    recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,	RECORDER_SAMPLERATE,
                            RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, BUFFER_SIZE);
                    recorder.startRecording();
                    int audioread = 0;

                    while(isNowRecording) {
                        audioread = recorder.read(buffer, 0, buffer.length);
                        // The listener gets the count returned by read, which can be less than
                        // buffer.length; an error code, below 0, is not passed on.
                        if (audioread >= 0)
                            listener.AudioCaptured(buffer, audioread);
                    }

                    Log.d("TovFace", "AudioRecord finished recording");
                } catch (Exception e) {
                    Log.e("TovFace", "Exception: " + e);
                }
            }
        });
        // Start streaming in a thread
        streamThread.start();
    }
}
