// Stand-in for the phone's sound device (Nokia UI API): keeps the tone and its state, plays nothing aloud.
package com.nokia.mid.sound;

public class Sound
{
    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int SOUND_RELEASED = 2;

    public Sound(byte[] data, int type)
    {
        this.data = data;
        state = SOUND_STOPPED;
    }

    public void setGain(int gain)
    {
        this.gain = gain;
    }

    /**
     * The loop count is ignored here and nothing is heard, while the Nokia device repeats the tone
     * by that count.
     */
    public void play(int loop)
    {
        if (state == SOUND_STOPPED)
        {
            state = SOUND_PLAYING;
            System.out.println("Sound: playing tone of " + data.length + " bytes, gain " + gain);
        }
    }

    public void stop()
    {
        if (state == SOUND_PLAYING)
        {
            state = SOUND_STOPPED;
            System.out.println("Sound: stopped");
        }
    }

    public void release()
    {
        stop();
        state = SOUND_RELEASED;
    }

    public int getState()
    {
        return state;
    }

    private final byte[] data;
    private int gain;
    private int state;
}
