/*
 * Mixes three queues of 16-bit samples into one stream on its own thread. Producers call put to
 * append samples to channel 1, 2 or 3, since channel 0 has no buffer. run wakes about every
 * millisecond and, once at least 39 ms have passed since the last mix, sums the first 320 samples
 * of each channel, scales and clamps the sum, hands the block to the listener and advances each
 * channel. put and the mixing step share mutex, so a block is never mixed while a put is half
 * copied, and stopMerging ends the loop.
 */
package kr.co.dralevia.jj.audio;

import android.util.Log;

public class AudioMerge extends Thread {
    public interface AudioMergeListener {
        void onAudioMerged(short[] buf, int size);
    }

    /**
     * Time of the last mix in milliseconds; starting at 0 makes the first time check pass at once.
     */
    private long lastMergeTime = 0L;
    private static int mergeLength = 320;

    private boolean isNowMerging = false;
    private Object mutex = null;
    /**
     * Per-channel queues of 1024 shorts, with audioDataPos holding how many samples each has
     * queued; run mixes only indexes 1 to 3.
     */
    private short [][] audioData = null;
    private int [] audioDataPos = null;

    private AudioMergeListener listener = null;

    public AudioMerge(AudioMergeListener _listener) {
        super();

        this.mutex = new Object();
        this.audioData = new short[4][];
        this.audioDataPos = new int[4];
        listener = _listener;

        this.audioDataPos[0] = 0;
        this.audioDataPos[1] = 0;
        this.audioDataPos[2] = 0;
        this.audioDataPos[3] = 0;
        this.audioData[0] = null;
        this.audioData[1] = new short[1024];
        this.audioData[2] = new short[1024];
        this.audioData[3] = new short[1024];
    }

    private void setMerging(boolean set) {
        synchronized (mutex) {
            isNowMerging = set;
            if (isNowMerging) {
                mutex.notify();
            }
        }
    }

    public boolean isMerging() {
        synchronized (mutex) {
            return isNowMerging;
        }
    }

    public void startMerging() {
        if (!isMerging()) {
            setMerging(true);
        }
    }

    public void stopMerging() {
        if (isMerging()) {
            setMerging(false);
        }
    }

    public void put(int index, short[] buf, int size) {
        synchronized (mutex) {
            Log.i("TovFace", "merge put!:"+index+","+size);
            // A chunk that does not fit in the space left is dropped whole, not cut: with 900
            // queued, a put of 200 is discarded.
            if (audioDataPos[index] + size <= 1024) {
                System.arraycopy(buf, 0, audioData[index], audioDataPos[index], size);
                audioDataPos[index] += size;
            }
        }
    }

    /**
     * Copies the front 320 samples of a channel into buf, which must hold at least 320, and shifts
     * the rest forward; unlike put and run it does not take mutex.
     */
    public void merge(int index, short[] buf) {
        System.arraycopy(audioData[index], 0, buf, 0, mergeLength);
        audioDataPos[index] -= mergeLength;
        System.arraycopy(audioData[index], mergeLength, audioData[index], 0, audioDataPos[index]);
    }

    @Override
    public void run() {
        int emptyLength = (mergeLength * 2);
        short[] mBuf = new short[mergeLength];
        short [] silence = new short [emptyLength];
        // run sets the flag itself, so startMerging is not needed before the thread is started.
        startMerging();

        // Java arrays start zeroed, so all of silence is zero, not only the half this loop clears.
        for (int i=0;i<mergeLength;i++) {
            silence[i] = 0;
        }

        // Clears the first 640 samples of each channel, the block that is mixed first and the
        // block behind it.
        System.arraycopy(silence, 0, audioData[1], 0, emptyLength);
        System.arraycopy(silence, 0, audioData[2], 0, emptyLength);
        System.arraycopy(silence, 0, audioData[3], 0, emptyLength);
        while (isNowMerging) {
            long nowTime = System.currentTimeMillis();
            // Only elapsed time gates a mix, so a late wake-up yields one block, not several; the
            // 1 ms sleep below sets how often this is checked.
            if ((nowTime - lastMergeTime) >= 39) {
                lastMergeTime = nowTime;
                synchronized (mutex) {
                    for (int i = 0; i < mergeLength; i++) {
                        // Each sample is scaled to the range -1 to 1 and summed; for example 16384
                        // on two channels and 0 on the third gives 1.0, times 0.9 is 0.9, stored
                        // as 29490.
                        float sample = audioData[1][i] / 32768.0f + (audioData[2][i] / 32768.0f) + (audioData[3][i] / 32768.0f);  // mix down
                        sample *= 0.9;     //  fake compression

                        // Clamping keeps the cast within short range: three channels at 32767 sum
                        // to about 3.0, 2.7 after scaling, clamped to 1 and stored as 32767.
                        if (sample > 1) sample = 1;  //  with compression, not always needed.
                        if (sample < -1) sample = -1;

                        mBuf[i] = (short) (sample * 32767);
                    }

                    // With more than one block queued, the mixed block is shifted out and the
                    // freed block behind the remainder is silenced. Otherwise the channel is reset
                    // to silence and any partial remainder is dropped. For example, with 200
                    // queued, 200 real samples plus 120 zeros are mixed, then cleared.
                    if (audioDataPos[1] > mergeLength) {
                        // With 500 queued, 180 remain, samples 320 to 499 move to the front and
                        // slots 180 to 499 are zeroed.
                        audioDataPos[1] -= mergeLength;
                        System.arraycopy(audioData[1], mergeLength, audioData[1], 0, audioDataPos[1]);
                        System.arraycopy(silence, 0, audioData[1], audioDataPos[1], mergeLength);
                    } else {
                        audioDataPos[1] = 0;
                        System.arraycopy(silence, 0, audioData[1], 0, emptyLength);
                    }

                    if (audioDataPos[2] > mergeLength) {
                        audioDataPos[2] -= mergeLength;
                        System.arraycopy(audioData[2], mergeLength, audioData[2], 0, audioDataPos[2]);
                        System.arraycopy(silence, 0, audioData[2], audioDataPos[2], mergeLength);
                    } else {
                        audioDataPos[2] = 0;
                        System.arraycopy(silence, 0, audioData[2], 0, emptyLength);
                    }

                    if (audioDataPos[3] > mergeLength) {
                        audioDataPos[3] -= mergeLength;
                        System.arraycopy(audioData[3], mergeLength, audioData[3], 0, audioDataPos[3]);
                        System.arraycopy(silence, 0, audioData[3], audioDataPos[3], mergeLength);
                    } else {
                        audioDataPos[3] = 0;
                        System.arraycopy(silence, 0, audioData[3], 0, emptyLength);
                    }
                }

                // Called outside the lock on this thread; mBuf is reused for every mix, so its
                // contents are overwritten about 39 ms later.
                listener.onAudioMerged(mBuf, mergeLength);
            }

            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
