/*
 * startApp builds the canvas and starts its frame thread only once; destroyApp just clears
 * MainCanvas.running, so the loop ends by itself and then calls notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: shows MainCanvas and runs its frame loop.
 */
public class GameMIDlet extends MIDlet {

    private MainCanvas canvas;

    protected void startApp() {
        if(canvas != null)
            return;
        canvas = new MainCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
    }

    protected void pauseApp() {}

    protected void destroyApp(boolean unconditional) {
        MainCanvas.running = false;
    }
}
