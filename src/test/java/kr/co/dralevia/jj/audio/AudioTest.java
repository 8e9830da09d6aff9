/*
 * Robolectric tests of AudioCapturePlay, AudioCapture and AudioMerge, run under HostRunner with
 * AudioTrackShadow. Under that shadow, the shorts the app writes to its track reach
 * ShadowAudioTrack's listeners as little-endian bytes. The speaker listener turns each written
 * block back into shorts and adds it to played, which the test thread scans under the list's own
 * lock. ShadowAudioRecord sources stand in for the microphone. One is a real-time 440 Hz tone and
 * one is an instant ramp; BUFFER_SIZE is changed by reflection and restored afterwards.
 */
package kr.co.dralevia.jj.audio;

import static org.junit.Assert.*;

import android.media.AudioTrack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import host.AudioTrackShadow;
import host.HostRunner;

@RunWith(HostRunner.class)
@Config(shadows = AudioTrackShadow.class)
public class AudioTest {
    /**
     * The audio thread writes to this list and the test thread reads it, so both sides synchronize
     * on it.
     */
    final List<short[]> played = new ArrayList<>();
    final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        // Each 16-bit sample takes two bytes, so a 512-byte write becomes 256 shorts.
        short[] samples = new short[data.length / 2];
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        synchronized (played) {
            played.add(samples);
        }
    };

    @After
    public void unplug() {
        // The audio data listeners are registered through static methods and would outlive the
        // test, so the speaker is removed after each one.
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    @Test
    public void theLoopPlaysTheEchoCancelledMicrophone() throws Exception {
        int[] t = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                // This writes a 440 Hz sine at 8000 samples per second with peak 8000. t carries
                // the phase from one read to the next.
                for (int i = offset; i < offset + size; i++) buf[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t[0]++ / 8000));
                try {
                    // The pause keeps reads near real time: a 256-sample read lasts 32 ms at 8000
                    // Hz.
                    Thread.sleep(32);
                } catch (InterruptedException e) {
                    // An interrupt during the pause reports zero samples read.
                    return 0;
                }
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener(speaker);
        AudioCapturePlay loop = new AudioCapturePlay();
        loop.start();
        assertTrue(loop.isRecording());
        long deadline = System.currentTimeMillis() + 10000;
        int loud = 0;
        // The loop polls every 50 ms for up to 10 s. It recounts from zero each pass until three
        // loud blocks have been played.
        while (loud < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            synchronized (played) {
                loud = 0;
                for (short[] block : played) {
                    int peak = 0;
                    for (short v : block) peak = Math.max(peak, Math.abs(v));
                    // A block counts only if it holds 256 samples and peaks above 1000, so
                    // processed output near silence does not count.
                    if (peak > 1000 && block.length == 256) loud++;
                }
            }
        }
        // The track is read before stop so that its state can be checked once stop has run; it
        // must end uninitialized.
        AudioTrack track = ReflectionHelpers.getField(loop, "audioTrack");
        loop.stop();
        assertFalse(loop.isRecording());
        assertTrue("blocks of processed audio played: " + loud, loud >= 3);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }

    @Test
    public void stoppingWhileABlockIsProcessedLeavesTheProcessRunning() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                // The source returns at once with a ramp, so blocks are processed without pause
                // and a stop can land in the middle of one.
                for (int i = offset; i < offset + size; i++) buf[i] = (short) (i * 331);
                return size;
            }
        });
        AudioCapturePlay loop = new AudioCapturePlay();
        // Three hundred start and stop cycles run 1 ms apart. Each start must report recording,
        // and the test expects the process to keep running.
        for (int i = 0; i < 300; i++) {
            loop.start();
            Thread.sleep(1);
            assertTrue(loop.isRecording());
            loop.stop();
        }
        assertFalse(loop.isRecording());
    }

    @Test
    public void aRecorderThatCannotBeMadeEndsTheLoop() throws Exception {
        int size = ReflectionHelpers.getStaticField(AudioCapturePlay.class, "BUFFER_SIZE");
        // BUFFER_SIZE is static and shared with the other tests, so the finally block puts the
        // saved value back. The test expects a size of 0 to keep the recorder from being made.
        ReflectionHelpers.setStaticField(AudioCapturePlay.class, "BUFFER_SIZE", 0);
        try {
            AudioCapturePlay loop = new AudioCapturePlay();
            loop.start();
            // The loop waits up to 2 s (100 × 20 ms) for the loop to stop by itself.
            for (int i = 0; i < 100 && loop.isRecording(); i++) Thread.sleep(20);
            assertFalse(loop.isRecording());
        } finally {
            ReflectionHelpers.setStaticField(AudioCapturePlay.class, "BUFFER_SIZE", size);
        }
    }

    @Test
    public void captureStopsAlsoBeforeItsRecorderIsMade() throws Exception {
        AudioCapture capture = new AudioCapture();
        AtomicInteger reads = new AtomicInteger();
        capture.setListener((buf, size) -> reads.incrementAndGet());
        for (int i = 0; i < 20; i++) {
            capture.start();
            capture.stop();
            assertFalse(capture.isRecording());
        }
        // After the last stop, no more reads may reach the listener in the next 200 ms.
        int seen = reads.get();
        Thread.sleep(200);
        assertEquals(seen, reads.get());
    }

    @Test
    public void aMixedBlockIsNotMixedAgain() throws Exception {
        List<short[]> mixed = new ArrayList<>();
        AudioMerge merge = new AudioMerge((buf, size) -> {
            synchronized (mixed) {
                mixed.add(buf.clone());
            }
        });
        merge.start();
        // The test waits up to 1 s for the first mixed block, so the merge loop is running before
        // the voice is queued.
        for (int i = 0; i < 100 && mixed.isEmpty(); i++) Thread.sleep(10);
        short[] voice = new short[400];
        Arrays.fill(voice, (short) 10000);
        merge.put(1, voice, 400);
        Thread.sleep(300);
        merge.stopMerging();
        synchronized (mixed) {
            int first = 0;
            while (mixed.get(first)[0] == 0) first++;
            // 80 samples are left after the first block, then silence
            short[] next = mixed.get(first + 1);
            // The voice is 400 samples and a block here is 320, so 400 − 320 = 80 are left.
            // Indices 0–79 of the next block carry voice and 80–319 must be zero.
            assertNotEquals(0, next[79]);
            assertEquals(0, next[80]);
            assertEquals(0, next[319]);
        }
    }
}
