import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game's full-screen canvas and its frame loop. Each frame runs one GameRenderer.renderInit
 * step and acts on its code for the current state: MENU (the main menu), LOADING (screen 3) or
 * PLAYING. A frame and a paint each run under the class's lock, so neither sees half of the
 * other. The state asked for with setState is entered when the next frame starts.
 */
public final class MainCanvas extends Canvas implements Runnable {

    static final byte MENU = 2;
    static final byte LOADING = 3;
    static final byte PLAYING = 4;
    private static final int FRAME_MILLIS = 66;
    private static final int LEFT_SOFT_KEY = -6;
    private static final int RIGHT_SOFT_KEY = -7;
    private static final int CLEAR_KEY = -8;
    private static final String SAVE_STORE = "save";
    /**
     * Loading steps: the player, the inventory, the level and tasks, the checkpoint save.
     */
    private static final int LOAD_STEPS = 4;
    public static boolean running;
    public static boolean gameCenterPrompt;
    /**
     * True while the save record exists.
     */
    public static boolean hasSave;
    public static int loadProgress;
    public static int tipIndex;
    public static final Billing purchases[] = new Billing[4];
    /**
     * The player's tasks, each an int[] whose [0] is a task id.
     */
    public static final Vector taskList = new Vector();
    /**
     * Name and description of each task, by task id.
     */
    public static final String taskTexts[] = {
        "\u8ffd\u8ba8\u53db\u795e", "\u56db\u4f4d\u5c0a\u795e\u8054\u5408\u653b\u6253\u521b\u4e16\u795e\u540e\u9003\u5165\u4e94\u5143\u4e4b\u754c\uff0c\u524d\u53bb\u8ffd\u8ba8\u4ed6\u4eec\u3002",
        "\u6728\u4e4b\u5c0a\u795e", "\u51fb\u8d25\u6728\u4e4b\u5c0a\u795e\uff0c\u53d6\u56de\u6728\u4e4b\u7075\u77f3\u3002",
        "\u6c34\u4e4b\u5c0a\u795e", "\u51fb\u8d25\u6c34\u4e4b\u5c0a\u795e\uff0c\u53d6\u56de\u6c34\u4e4b\u7075\u77f3\u3002",
        "\u706b\u4e4b\u5c0a\u795e", "\u51fb\u8d25\u706b\u4e4b\u5c0a\u795e\uff0c\u53d6\u56de\u706b\u4e4b\u7075\u77f3\u3002",
        "\u571f\u4e4b\u5c0a\u795e", "\u51fb\u8d25\u571f\u4e4b\u5c0a\u795e\uff0c\u53d6\u56de\u571f\u4e4b\u7075\u77f3\u3002",
        "\u4e8b\u60c5\u7684\u771f\u76f8", "\u627e\u51fa\u56db\u4f4d\u5c0a\u795e\u80cc\u53db\u7684\u771f\u76f8\u3002"
    };
    public static int currentLevel;
    /**
     * The game's value table; value 43 picks the HUD mode.
     */
    private static final int values[] = new int[64];
    private static final Random random = new Random();
    private static byte state;
    /**
     * The state setState asked for, or -1.
     */
    private static byte askedState;
    /**
     * True while a screen is open over play.
     */
    private static boolean menuOpen;
    private static boolean fromSave;
    private static int loadStep;
    private static DataInputStream saved;
    private final MIDlet midlet;

    MainCanvas(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        running = true;
        Sound.load();
        hasSave = readRecord(SAVE_STORE) != null;
        GameRenderer.loadResources();
        GameRenderer.reloadImages();
        GameRenderer.startSpriteAnim();
        GameRenderer.pushScreen(1);
        state = MENU;
        askedState = -1;
    }

    /**
     * The frame loop, at about 15 frames a second. The MIDlet ends when running turns false.
     */
    public void run() {
        while(running) {
            long start = System.currentTimeMillis();
            frame();
            repaint();
            serviceRepaints();
            long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);
            try {
                if(rest > 0)
                    Thread.sleep(rest);
            }
            catch(InterruptedException exception) {}
        }
        midlet.notifyDestroyed();
    }

    void frame() {
        synchronized(MainCanvas.class) {
            Input.nextFrame();
            if(askedState >= 0) {
                byte newState = askedState;
                askedState = -1;
                enterState(newState);
            }
            int code = GameRenderer.renderInit();
            switch(state) {
            case MENU:
                // 6 is New game and 8 Continue; -1 means the player has left the game.
                if(code == 6 || code == 8) {
                    fromSave = code == 8;
                    setState(LOADING);
                } else
                if(code == -1) {
                    running = false;
                }
                break;

            case LOADING:
                loadStep();
                break;

            default:
                play(code);
                break;
            }
        }
    }

    protected void paint(Graphics g) {
        synchronized(MainCanvas.class) {
            g.setFont(FontInfo.font);
            fillScreen(g, 0);
            if(state == PLAYING) {
                GameRenderer.drawMainMenuFull(g);
                if(!menuOpen)
                    return;
            }
            GameRenderer.drawMain(g);
        }
    }

    private static void enterState(byte newState) {
        state = newState;
        menuOpen = false;
        switch(newState) {
        case MENU:
            GameRenderer.startSpriteAnim();
            GameRenderer.pushScreen(1);
            break;

        case LOADING:
            GameRenderer.stopSpriteAnim();
            GameRenderer.popScreen();
            GameRenderer.pushScreen(3);
            loadStep = 0;
            loadProgress = 0;
            tipIndex = random.nextInt(LoadingTips.texts.length);
            break;

        default:
            break;
        }
    }

    /**
     * Runs one loading step of a new game, or of the saved one for Continue. The last step writes
     * the checkpoint save, and the frame after it starts play.
     */
    private static void loadStep() {
        Player player;
        try {
            switch(loadStep) {
            case 0:
                saved = fromSave ? new DataInputStream(new ByteArrayInputStream(readRecord(SAVE_STORE))) : null;
                player = Player.instance = new Player();
                GameRenderer.setPlayer(player);
                if(saved != null)
                    for(int i = 0; i < player.stats.length; i++)
                        player.stats[i] = saved.readInt();
                break;

            case 1:
                Inventory.reset();
                if(saved != null) {
                    Inventory.read(saved);
                    Inventory.skillTree.read(saved);
                }
                break;

            case 2:
                currentLevel = 0;
                taskList.removeAllElements();
                if(saved == null) {
                    taskList.addElement(new int[] { 0 });
                    break;
                }
                currentLevel = saved.readInt();
                for(int n = saved.readShort(); n > 0; n--) {
                    int task[] = new int[saved.readShort()];
                    for(int i = 0; i < task.length; i++)
                        task[i] = saved.readInt();
                    taskList.addElement(task);
                }
                break;

            case 3:
                writeSave();
                break;

            default:
                GameRenderer.popScreen();
                enterState(PLAYING);
                return;
            }
        }
        catch(IOException exception) {}
        loadStep++;
        loadProgress = loadStep * 100 / LOAD_STEPS;
    }

    /**
     * The checkpoint: level, player stats, inventory, skill tree, quick slots and task list.
     */
    private static void writeSave() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int stats[] = Player.instance.stats;
        for(int i = 0; i < stats.length; i++)
            out.writeInt(stats[i]);
        Inventory.write(out);
        Inventory.skillTree.write(out);
        out.writeInt(currentLevel);
        out.writeShort(taskList.size());
        for(int n = 0; n < taskList.size(); n++) {
            int task[] = (int[]) taskList.elementAt(n);
            out.writeShort(task.length);
            for(int i = 0; i < task.length; i++)
                out.writeInt(task[i]);
        }
        if(writeRecord(SAVE_STORE, bytes.toByteArray()))
            hasSave = true;
    }

    /**
     * Play: the right soft key opens the game menu, the left soft key the shop menu, and * and #
     * use the item in their quick slot. Code 3 from the game menu means it was closed.
     */
    private static void play(int code) {
        if(menuOpen) {
            if(code == 3)
                menuOpen = false;
            return;
        }
        if(Input.isPressed(8192)) {
            GameRenderer.pushScreen(2);
            menuOpen = true;
        } else
        if(Input.isPressed(4096)) {
            GameRenderer.pushScreen(10);
            menuOpen = true;
        } else
        if(Input.isPressed(Input.STAR)) {
            useQuickSlot(Inventory.starSlot);
        } else
        if(Input.isPressed(Input.POUND)) {
            useQuickSlot(Inventory.hashSlot);
        }
    }

    private static void useQuickSlot(Item item) {
        if(item == null)
            return;
        Player.instance.useItem(item);
        Inventory.remove(item.id, 1);
    }

    public static void setState(byte newState) {
        askedState = newState;
    }

    public static int getValue(int index) {
        return values[index];
    }

    /**
     * The record of a record store that holds one, or null.
     */
    static byte[] readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte data[] = store.getRecord(1);
            store.closeRecordStore();
            return data;
        }
        catch(Exception exception) {
            return null;
        }
    }

    /**
     * Makes data the only record of a record store; false when it could not be written.
     */
    static boolean writeRecord(String name, byte data[]) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if(store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
            return true;
        }
        catch(Exception exception) {
            return false;
        }
    }

    public static DataInputStream openStream(String name) {
        return new DataInputStream(MainCanvas.class.getResourceAsStream((new StringBuffer()).append('/').append(name).toString()));
    }

    public static void drawRegion(Graphics g, Image image, int sx, int sy, int width, int height, int x, int y, int anchor, int transform) {
        g.drawRegion(image, sx, sy, width, height, transform, x, y, anchor);
    }

    public static void fillScreen(Graphics g, int colour) {
        g.setColor(colour);
        g.fillRect(0, 0, 240, 320);
    }

    protected void keyPressed(int keyCode) {
        Input.press(maskOf(keyCode));
    }

    protected void keyReleased(int keyCode) {
        Input.release(maskOf(keyCode));
    }

    /**
     * Input's bit for a key. Digit keys 2, 4, 6 and 8 share the arrows' bits.
     */
    private int maskOf(int keyCode) {
        switch(keyCode) {
        case KEY_NUM2:
            return 1;

        case KEY_NUM8:
            return 2;

        case KEY_NUM4:
            return 4;

        case KEY_NUM6:
            return 8;

        case KEY_NUM5:
            return 128;

        case KEY_STAR:
            return Input.STAR;

        case KEY_POUND:
            return Input.POUND;

        case LEFT_SOFT_KEY:
            return 4096;

        case RIGHT_SOFT_KEY:
            return 8192;

        case CLEAR_KEY:
            return 32768;

        default:
            break;
        }
        switch(getGameAction(keyCode)) {
        case UP:
            return 1;

        case DOWN:
            return 2;

        case LEFT:
            return 4;

        case RIGHT:
            return 8;

        case FIRE:
            return 16384;

        default:
            return 0;
        }
    }
}
