/*
 * The Robolectric host's part for the speaker: Robolectric's AudioTrack shadow takes PCM written as
 * bytes; a device's also takes it as shorts, as the app writes it. This shadow hands short writes
 * on as little-endian bytes, so its listeners hear what the app plays.
 */
package host;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class AudioTrackShadow extends ShadowAudioTrack {
    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        byte[] bytes = new byte[sizeInShorts * 2];
        for (int i = 0; i < sizeInShorts; i++) {
            bytes[2 * i] = (byte) audioData[offsetInShorts + i];
            bytes[2 * i + 1] = (byte) (audioData[offsetInShorts + i] >> 8);
        }
        return native_write_byte(bytes, 0, bytes.length, format, isBlocking) / 2;
    }
}
