/*
 * Runs the MIDlet M in the headless MicroEmulator and checks the animation cycle, the tone, pause
 * and resume, and the right-soft-key path. startGame launches the emulator on a daemon thread and
 * polls until M's canvas is the current display. waitFor polls every 2 ms and fails with "timed
 * out" after 5 s. tone reads SoundPlayer's private static field by reflection. Each test ends with
 * pauseApp or releaseSound.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.app.Headless;

import com.nokia.mid.sound.Sound;

public class GameTest
{
    static Thread startGame() throws Exception
    {
        // Cleared so the wait below sees the new canvas, not one left by an earlier test.
        M.canvas = null;
        // A daemon thread does not keep the JVM alive, and the tests treat this thread's life as
        // the game loop's.
        final Thread loop = inThread(() -> Headless.main(new String[] { "--usesystemclassloader", "M" }));
        waitFor(() -> M.canvas != null && Display.getDisplay(M.instance).getCurrent() == M.canvas);
        return loop;
    }

    static Thread inThread(Runnable call)
    {
        final Thread thread = new Thread(call);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        final long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
    }

    static Sound tone()
    {
        try
        {
            final Field sound = SoundPlayer.class.getDeclaredField("sound");
            sound.setAccessible(true);
            // A null receiver works because the field is static.
            return (Sound)sound.get(null);
        }
        catch (ReflectiveOperationException roe)
        {
            throw new AssertionError(roe);
        }
    }

    @Test
    public void startShowsCanvasAndPlaysAnimationsInTurn() throws Exception
    {
        final Thread loop = startGame();
        final Animation first = M.canvas.animation;
        final int number = GameCanvas.animationNumber;
        waitFor(() -> first.getFrameIndex() > 0);
        // Waits for the number to wrap, e.g. from 1 to (1 + 1) % 2 = 0.
        waitFor(() -> GameCanvas.animationNumber == (number + 1) % 2);
        assertTrue(loop.isAlive());
        M.instance.pauseApp();
    }

    @Test
    public void tonePlaysWhileTheLoopRuns() throws Exception
    {
        startGame();
        waitFor(() -> tone().getState() == Sound.SOUND_PLAYING);
        M.instance.pauseApp();
    }

    @Test
    public void pauseStopsLoopAndToneAndResumeGoesOn() throws Exception
    {
        final Thread loop = startGame();
        final Animation animation = M.canvas.animation;
        waitFor(() -> animation.getFrameIndex() == 1);
        M.instance.pauseApp();
        // After a pause the loop thread must end within a second, with the tone stopped.
        loop.join(1000);
        assertFalse(loop.isAlive());
        assertEquals(Sound.SOUND_STOPPED, tone().getState());
        Thread.sleep(500); //dele nez snimek
        inThread(() -> M.instance.startApp());
        waitFor(() -> tone().getState() == Sound.SOUND_PLAYING);
        Thread.sleep(100);
        assertSame(animation, M.canvas.animation);
        // Still frame 1, so the 500 ms pause was not passed to update.
        assertEquals(1, animation.getFrameIndex());
        waitFor(() -> animation.getFrameIndex() == 2);
        M.instance.pauseApp();
    }

    @Test
    public void rightSoftKeySavesAndNextStartGoesOnFromIt() throws Exception
    {
        startGame();
        waitFor(() -> GameCanvas.animationNumber == 1);
        final Sound sound = tone();
        // -7 is the key code GameCanvas treats as the right soft key.
        M.canvas.keyPressed(-7);
        assertNull(tone());
        assertEquals(Sound.SOUND_RELEASED, sound.getState());
        // The static number is cleared, so the 1 read back can only come from the record store;
        // the constructor does not use the display argument.
        GameCanvas.animationNumber = 0;
        new GameCanvas(null);
        assertEquals(1, GameCanvas.animationNumber);
        // Releases the tone that the extra canvas prepared.
        SoundPlayer.releaseSound();
    }
}
