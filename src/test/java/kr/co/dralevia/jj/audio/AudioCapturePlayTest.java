package kr.co.dralevia.jj.audio;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import host.AudioTrackShadow;
import host.HostRunner;

@RunWith(HostRunner.class)
@Config(shadows = AudioTrackShadow.class)
public class AudioCapturePlayTest {
    final List<short[]> played = new ArrayList<>();
    final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        short[] samples = new short[data.length / 2];
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        synchronized (played) {
            played.add(samples);
        }
    };

    @After
    public void unplug() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    @Test
    public void theLoopPlaysTheEchoCancelledMicrophone() throws Exception {
        int[] t = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                for (int i = offset; i < offset + size; i++) buf[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t[0]++ / 8000));
                try {
                    Thread.sleep(32);
                } catch (InterruptedException e) {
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
        while (loud < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            synchronized (played) {
                loud = 0;
                for (short[] block : played) {
                    int peak = 0;
                    for (short v : block) peak = Math.max(peak, Math.abs(v));
                    if (peak > 1000 && block.length == 256) loud++;
                }
            }
        }
        loop.stop();
        assertFalse(loop.isRecording());
        assertTrue("blocks of processed audio played: " + loud, loud >= 3);
    }

    @Test
    public void stoppingWhileABlockIsProcessedLeavesTheProcessRunning() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                for (int i = offset; i < offset + size; i++) buf[i] = (short) (i * 331);
                return size;
            }
        });
        AudioCapturePlay loop = new AudioCapturePlay();
        for (int i = 0; i < 300; i++) {
            loop.start();
            Thread.sleep(1);
            loop.stop();
        }
        assertFalse(loop.isRecording());
    }
}
