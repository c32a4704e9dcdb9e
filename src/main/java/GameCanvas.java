/*
 * Full-screen canvas that plays numbered animations one after another, each once, over a tone, and
 * keeps the current animation number in a record store. The constructor reads the saved number and
 * starts that animation. run() loops while running is set: it advances the animation by the time
 * since the last step, moves to the next number when the animation reports the finished state,
 * then repaints and waits for the paint to end. hideNotify from a thread other than the painting
 * one, or the right soft key, clears running; showNotify restarts the clock.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class GameCanvas extends Canvas
{
    public GameCanvas(Display display)
    {
        setFullScreenMode(true); //cela obrazovka
        Animation.loadData(); //nacteme data animaci
        
        try
        {
            final RecordStore store = RecordStore.openRecordStore(STORE_NAME, true); //otevreme ulozenou hru
            // Record 1 holds a single byte. An empty store starts at 0, and a failed read leaves
            // the static number as it was.
            animationNumber = (store.getNumRecords() > 0) ? store.getRecord(1)[0] : 0; //nacteme cislo animace
            store.closeRecordStore();
        }
        catch (RecordStoreException rse) { rse.printStackTrace(); }
        
        startAnimation();
        SoundPlayer.loadSound((byte)0); //pripravime ton
        // The clock starts only after loading, so load time is not passed to the first update.
        lastTime = System.currentTimeMillis();
    }
    
    private final void startAnimation()
    {
        animation = Animation.loadAnimation(animationNumber); //nacteme animaci
        // AnimationTest shows that a freshly loaded animation already reports the finished state,
        // so without playOnce the loop would skip to the next one at once.
        animation.playOnce(); //prehrajeme ji jednou
    }
    
    public final void run()
    {
        running = true;
        SoundPlayer.playSound(); //spustime ton
        
        while (running)
        {
            final long time = System.currentTimeMillis();
            animation.update(time - lastTime); //posuneme animaci o ubehly cas
            lastTime = time;
            
            if (animation.getState() == STATE_FINISHED) //animace dohrala, jdeme na dalsi
            {
                // Wraps around, e.g. from 1: (1 + 1) % 2 = 0.
                animationNumber = (animationNumber + 1) % ANIMATION_COUNT;
                startAnimation();
            }
            
            repaint();
            // Blocks until paint has run, so frames are not queued faster than they are drawn, and
            // eventThread is set before any later hideNotify.
            serviceRepaints(); //pockame na vykresleni
            try
            {
                Thread.sleep(SLEEP_TIME);
            }
            catch (InterruptedException ie) {}
        }
    }
    
    public final void paint(Graphics g)
    {
        eventThread = Thread.currentThread(); //vlakno displeje
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight()); //vycistime obrazovku
        // The animation is drawn only into the top-left 128x128 area, whatever the screen size.
        animation.paintClipped(g, 0, 0, 128, 128); //vykreslime animaci do herni obrazovky
    }
    
    public final void showNotify()
    {
        // Without this, the first update after a resume would receive the whole hidden time and
        // skip frames.
        lastTime = System.currentTimeMillis(); //cas pokracuje od ted
    }
    
    public final void hideNotify()
    {
        if (Thread.currentThread() == eventThread) //skryti od displeje neplati (emulator jim konci i znovuzobrazeni), pauzu hlasi M.pauseApp
        {
            return;
        }
        running = false; //zastavime smycku
        SoundPlayer.pauseSound();
    }
    
    public final void keyPressed(int keyCode)
    {
        if (keyCode == KEY_SOFT_RIGHT) //pravy soft key ukonci hru
        {
            running = false;
            SoundPlayer.releaseSound();
            M.quit();
        }
    }
    
    /**
     * Writes the number as one byte, replacing record 1 or adding it to an empty store, where the
     * first record gets ID 1.
     */
    public static final void saveGame()
    {
        try
        {
            final RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            final byte[] record = { (byte)animationNumber }; //ulozime cislo animace
            if (store.getNumRecords() > 0)
            {
                store.setRecord(1, record, 0, record.length);
            }
            else
            {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
        }
        catch (RecordStoreException rse) { rse.printStackTrace(); }
    }
    
    Animation animation;
    private long lastTime;
    /**
     * Volatile because other threads clear it while run() reads it.
     */
    private volatile boolean running;
    /**
     * Null until the first paint, so until then a hideNotify from any thread stops the loop.
     */
    private Thread eventThread;
    
    /**
     * Static, so saveGame can reach it and the value outlives a canvas.
     */
    static int animationNumber;
    private static final int ANIMATION_COUNT = 2;
    /**
     * Compared with Animation.getState(); AnimationTest uses the same value for a finished
     * animation.
     */
    private static final short STATE_FINISHED = 0x040;
    private static final int KEY_SOFT_RIGHT = -7;
    private static final long SLEEP_TIME = 20;
    private static final String STORE_NAME = "save";
}
