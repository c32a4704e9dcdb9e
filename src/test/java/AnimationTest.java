/*
 * Checks Animation against the shipped data after the game has been started in the headless
 * emulator and paused, so that the game loop does not update animations during the tests. Pixel
 * tests draw each animation into a 128x128 image and read single pixels. Timing tests feed
 * update() fixed millisecond steps and read the frame index and state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnimationTest
{
    private static final short FINISHED = 0x040;

    @BeforeClass
    public static void startHost() throws Exception
    {
        GameTest.startGame();
        // GameTest shows that pauseApp ends the loop thread.
        M.instance.pauseApp();
        Animation.loadData();
    }

    static int rgb(Image image, int x, int y)
    {
        final int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare as 0xRRGGBB.
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void shippedDataPaintsEveryElementKindAtItsPlaceInItsColour()
    {
        final Image screen = Image.createImage(128, 128);
        final Graphics g = screen.getGraphics();

        Animation.loadAnimation(0).paintClipped(g, 0, 0, 128, 128);
        assertEquals(0x0000FF, rgb(screen, 5, 0)); //prechod
        assertEquals(0x000000, rgb(screen, 5, 127));
        assertEquals(0x00FF00, rgb(screen, 16, 16)); //plny obdelnik
        assertEquals(0x00FF00, rgb(screen, 55, 55));
        assertEquals(0xFFFFFF, rgb(screen, 70, 70)); //ramecek
        assertEquals(0xFFFFFF, rgb(screen, 110, 100));
        // A point inside the outline must not be white, so the frame is drawn unfilled.
        assertNotEquals(0xFFFFFF, rgb(screen, 90, 85));

        Animation.loadAnimation(1).paintClipped(g, 0, 0, 128, 128);
        assertEquals(0xFF0000, rgb(screen, 10, 10)); //cely obrazek
        assertEquals(0xFF0000, rgb(screen, 41, 41));
        assertEquals(0xFF00FF, rgb(screen, 60, 60)); //vyrez obrazku
        assertEquals(0xFF00FF, rgb(screen, 91, 91));
        // Just outside the drawn part of the image, its other colour must not appear.
        assertNotEquals(0xFFFF00, rgb(screen, 59, 70));
    }

    @Test
    public void onePixelHighGradientPaintsItsFirstColour() throws Exception
    {
        final Image screen = Image.createImage(128, 128);
        final Animation gradient = Animation.loadAnimation(0);
        final java.lang.reflect.Field frames = Animation.class.getDeclaredField("frames");
        frames.setAccessible(true);
        frames.set(gradient, new short[][][] { { { 0x01, 0, 0, 10, 1, 0, 0xFF, 0, 0 } } }); //prechod vysoky 1 pixel
        gradient.paintClipped(screen.getGraphics(), 0, 0, 128, 128);
        // The single row must still show the first colour, as at the top of the shipped gradient.
        assertEquals(0x0000FF, rgb(screen, 5, 0));
    }

    @Test
    public void oneShotFinishesAfterItsLastFrameAndLoopingWraps()
    {
        final Animation once = Animation.loadAnimation(0);
        assertEquals(FINISHED, once.getState());
        once.playOnce();
        // A frame lasts 400 ms: at 400 ms the index is still 0, and after 1 ms more it is 1.
        once.update(400);
        assertEquals(0, once.getFrameIndex());
        once.update(1);
        assertEquals(1, once.getFrameIndex());
        // Two more steps end the one-shot run back on frame 0 in the finished state, and a further
        // update leaves it there.
        once.update(401);
        once.update(401);
        assertEquals(0, once.getFrameIndex());
        assertEquals(FINISHED, once.getState());
        once.update(401);
        assertEquals(0, once.getFrameIndex());

        final Animation looping = Animation.loadAnimation(0);
        looping.playLooped();
        // Four 401 ms steps on a looping animation land on frame 1 and never reach the finished
        // state.
        for (int i = 0; i < 4; ++i)
        {
            looping.update(401);
        }
        assertEquals(1, looping.getFrameIndex());
        assertNotEquals(FINISHED, looping.getState());
    }
}
