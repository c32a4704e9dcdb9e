/*
 * Holds at most one tone sound at a time, built from a byte table entry in soundData. loadSound
 * releases any current sound before creating the next one at full gain, and playSound, stopSound
 * and pauseSound do nothing while none is loaded. releaseSound frees the device resource, drops
 * the reference and asks for garbage collection.
 */
import com.nokia.mid.sound.Sound;

final class SoundPlayer
{
    private static Sound sound = null;
    private static final byte[][] soundData =
    { 
        new byte[]
        {
            2, 
            74, 58, 64, 4, 0, -125, 26, -126, -84, 32, -61, 44, 73, 84, 18, 66, 14, 32, -53, 12, 48, -53, 12, 48, -53, 14, 32, -53, 
            11, -80, -88, 9, 48, -84, 8, 16, -125, 8, 64, -85, 12, 48, -53, 18, 85, 4, -112, -125, -120, 50, -61, 12, 50, -61, 12, 
            50, -61, -120, 73, 36, 32, -31, 72, 48, -109, 10, -64, -128, 8, 65, 36, -46, -125, -116, 32, -124, -109, 98, 14, 64, -124, 
            18, 77, 40, 52, -126, 16, 33, 67, 12, 42, -64, 0
        }
    };
    
    public static final void loadSound(byte soundNum)
    {
        releaseSound();
        
        // soundNum must index soundData, which has one entry, so only 0 works; 255 is the highest
        // gain value.
        sound = new Sound(soundData[soundNum], Sound.FORMAT_TONE);
        sound.setGain(255);
    }
    
    public static final void unloadSound(byte soundNum)
    {
        releaseSound();
        // releaseSound has already set sound to null, so this assignment changes nothing further.
        sound = null;
    }
    
    public static final void playSound()
    {
        if (sound != null)
        {
            sound.play(0);
        }
    }
    
    public static final void releaseSound()
    {
        if (sound != null)
        {
            // The reference is cleared right after release so that later play and stop calls see
            // no sound and skip it.
            sound.release();
            sound = null;
            System.gc();
        }
    }
    
    public static final void stopSound()
    {
        if (sound != null)
        {
            sound.stop();
        }
        
    }
    
    public static final void pauseSound()
    {
        if (sound != null)
        {
            sound.stop();
        }
    }
    
}
