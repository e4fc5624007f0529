import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound on or off, and sound effects played through MMAPI: sound n is the resource /sound&lt;n&gt;.wav.
 * A phone without audio plays nothing.
 */
public final class Sound {

    private static final String STORE = "sound";
    private static boolean on = true;
    private static Player player;

    public static boolean isOn() {
        return on;
    }

    public static void turnOn() {
        on = true;
    }

    public static void turnOff() {
        on = false;
    }

    public static void play(int id) {
        if(!on)
            return;
        try {
            if(player != null)
                player.close();
            String name = (new StringBuffer()).append("/sound").append(id).append(".wav").toString();
            player = Manager.createPlayer(Sound.class.getResourceAsStream(name), "audio/x-wav");
            player.start();
        }
        catch(Exception exception) {
            player = null;
        }
    }

    /**
     * Keeps the setting in the record store "sound".
     */
    public static void save() {
        MainCanvas.writeRecord(STORE, new byte[] { (byte) (on ? 1 : 0) });
    }

    /**
     * Reads the setting back; sound is on until a setting has been saved.
     */
    static void load() {
        byte data[] = MainCanvas.readRecord(STORE);
        on = data == null || data[0] == 1;
    }
}
