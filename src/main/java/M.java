/*
 * Runs the application's MIDlet lifecycle around a single GameCanvas. On the first start it
 * creates the canvas, makes it current and calls run; on a later start it shows it again, calls
 * showNotify and run. Pausing calls hideNotify before notifyPaused, and quit funnels through
 * destroyApp, which saves the game only after a canvas exists.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class M extends MIDlet
{
    public M()
    {
        // The static instance lets quit reach this MIDlet without a reference.
        instance = this;
        canvas = null; //inicializujeme klasu
    }
    
    public final void startApp()
    {
        if (canvas == null)
        {
            canvas = new GameCanvas(Display.getDisplay(this)); //priradime vlastni displej
            Display.getDisplay(instance).setCurrent(canvas); //nastavime vykreslovani
            canvas.run(); //spustime hlavni smycku
        }
        else
        {
            Display.getDisplay(instance).setCurrent(canvas); //nastavime vykreslovani
            canvas.showNotify(); //refresh displeje
            canvas.run(); //spustime hlavni smycku
        }
    }
    
    public final void pauseApp()
    {
        canvas.hideNotify(); //pozastav vykreslovani
        notifyPaused(); //zapauzuj aplikaci
    }
    
    public final void destroyApp(boolean unconditional)
    {
        // Skips saving when the application is destroyed before startApp has created the canvas.
        if (canvas != null)
        {
            GameCanvas.saveGame();
        }
    }
    
    public static final void quit()
    {
        try
        {
            instance.destroyApp(true);
            instance.notifyDestroyed();
        }
        catch (Exception ex) {}
    }
    public static GameCanvas canvas = null;
    public static M instance;
}
