/*
 * Plays 8000 Hz mono 16-bit PCM through one streaming AudioTrack. start creates and starts the
 * track and a thread that drains the list filled by putAudioData, writing queued entries in
 * arrival order. play instead writes a buffer straight to the same track from the caller's thread.
 * The flag read through isPlaying gates both paths and the drain loop, mutex guards the list, and
 * stop clears the flag and releases the track.
 */
package kr.co.dralevia.jj.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.ArrayList;

public class AudioPlay 
{
    private static final int RECORDER_SAMPLERATE = 8000;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static int BUFFER_SIZE = AudioTrack.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
    private final Object mutex = new Object();
    
    // Used to play back audio
    private AudioTrack audioTrack = null;
    // Used to signal to the thread that it should stop playing
    private boolean isNowPlaying = false;

    class AudioData
    {
        /**
         * Fixed at 320 samples, so putAudioData accepts a size of at most 320; a larger size makes
         * arraycopy throw.
         */
        public short[] buf = new short[320];
        public int size;
    }

    private ArrayList<AudioData> list = new ArrayList<AudioData>();

    public void putAudioData(short[] buf, int size)
    {
        // While not playing, data is dropped rather than queued.
        if(isPlaying())
        {
            AudioData data = new AudioData();
            System.arraycopy(buf, 0, data.buf, 0, size);
            data.size = size;

            synchronized (mutex) 
            {
                list.add(data);
            }
        }	 
    }
    
    private void setPlaying(boolean set) 
    {
        synchronized (mutex) 
        {
            isNowPlaying = set;
            if (isNowPlaying) 
            {
                mutex.notify();
            }
        }
    }

    public boolean isPlaying() 
    {
        synchronized (mutex) 
        {
            return isNowPlaying;
        }
    }

    public void start() 
    {
        if (!isPlaying()) 
        {
            setPlaying(true);
            startPlay();
        }
    }

    public void stop() 
    {
        if (isPlaying()) 
        {
            if(null == audioTrack) return;
            setPlaying(false);
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
            Log.d("TovFace", "AudioPlay Stop");
        }
    }
    
    public void play(short[] buf, int size) 
    {
        if (isPlaying()) 
        {
        	try
            {
        		audioTrack.write(buf, 0, size);
            }
        	catch (Exception e) 
            {
            	Log.e("TovFace", "Exception: " + e);
            }
        }
    }

    Runnable playThread = new Runnable() 
    {
        @Override
        public void run() 
        {
            try 
            {
                // The loop checks the list continuously rather than waiting on mutex, and exits
                // once stop clears the flag.
                while(isPlaying()) 
                {
                	AudioData data = null;
                	
                	synchronized (mutex) 
                    {
                		if(list.size() > 0)
                		{
                			data = list.remove(0);
                		}
                    }

                	if(null != data)
                	{
                		// Each entry is written without its last 8 samples; an entry of 320 writes
                		// 312.
                		audioTrack.write(data.buf, 0, data.size-8);
                	}
                }
            } 
            catch (Exception e) 
            {
                Log.e("TovFace", "Exception: " + e);
            }
        }
    };
    
    private void startPlay()
    {
        // 640 bytes of track buffer hold 320 16-bit samples, the size of one queued entry.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                RECORDER_SAMPLERATE,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                640,
                AudioTrack.MODE_STREAM);
        audioTrack.play();
        Log.d("TovFace", "AudioPlay Start");
        // The track already exists and is playing when the drain thread starts.
        new Thread(playThread).start();
    }
}
