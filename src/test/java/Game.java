import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs GameMIDlet in MicroEmulator's headless device. A test runs under session(), which holds
 * MainCanvas's lock, so the game's own frame loop waits while the test steps frames by hand.
 */
final class Game {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;
    static MainCanvas canvas;
    static Recorder screen;
    private static MIDlet midlet;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /** Starts the game on empty record stores, holds the lock while the test runs and ends the game after it. */
    static TestRule session() {
        return (base, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                PrintStream out = System.out;
                System.setOut(new PrintStream(printed, true));
                try {
                    synchronized (MainCanvas.class) {
                        start(true);
                        base.evaluate();
                        end();
                    }
                } finally {
                    System.setOut(out);
                }
            }
        };
    }

    /** Ends the running game, then starts GameMIDlet again, with the record stores kept or emptied. */
    static void start(boolean emptyRecords) throws Exception {
        end();
        if (emptyRecords && MIDletBridge.getMicroEmulator() != null)
            for (String name : RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores())
                RecordStore.deleteRecordStore(name);
        printed.reset();
        if (MIDletBridge.getMicroEmulator() == null)
            Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
        else
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 500 && !(MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() instanceof MainCanvas); i++)
            Thread.sleep(10);
        canvas = (MainCanvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        screen = paint();
    }

    /** Lets a game whose running has turned false run out; true once the MIDlet has ended. */
    static boolean end() throws InterruptedException {
        if (midlet == null)
            return true;
        MainCanvas.running = false;
        for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
            MainCanvas.class.wait(10);
        boolean ended = MIDletBridge.getCurrentMIDlet() != midlet;
        midlet = null;
        return ended;
    }

    static String printed() {
        return printed.toString();
    }

    static Recorder paint() {
        Recorder r = new Recorder();
        canvas.paint(r);
        return r;
    }

    /** Runs n frames as the frame loop does: a frame, then a paint. */
    static Recorder frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.frame();
            screen = paint();
        }
        return screen;
    }

    static Recorder press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        return frames(1);
    }

    static Recorder press(int key, int times) {
        for (int i = 0; i < times; i++)
            press(key);
        return screen;
    }

    /** Holds a key down for n frames. */
    static Recorder hold(int key, int n) {
        canvas.keyPressed(key);
        frames(n);
        canvas.keyReleased(key);
        return screen;
    }

    /** Lets the main menu's opening animation play out. */
    static Recorder skipOpening() {
        return frames(Sprites.count(0, 10));
    }

    /** Starts a new game from the main menu and lets it load. */
    static Recorder newGame() {
        skipOpening();
        press(SELECT);
        return frames(5);
    }

    /** One GameRenderer step outside the frame loop, for the screens that play opens itself. */
    static int step(int key) {
        if (key != 0) {
            canvas.keyPressed(key);
            canvas.keyReleased(key);
        }
        Input.nextFrame();
        return GameRenderer.renderInit();
    }

    /** Draws GameRenderer's screens, as MainCanvas does over play. */
    static Recorder draw() {
        screen = new Recorder();
        GameRenderer.drawMain(screen);
        return screen;
    }
}
