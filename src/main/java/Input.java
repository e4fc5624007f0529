/**
 * Key state as bit masks: 1 up, 2 down, 4 left, 8 right, 128 key 5, 4096 left soft key, 8192
 * right soft key, 16384 select, 32768 the clear (back) key, STAR and POUND. Presses made during a
 * frame are taken in when the next frame starts, so a press counts for exactly one frame.
 */
public final class Input {

    public static final int STAR = 256;
    public static final int POUND = 512;
    private static int pending;
    private static int pressed;
    private static int held;

    static synchronized void press(int mask) {
        pending |= mask;
        held |= mask;
    }

    static synchronized void release(int mask) {
        held &= ~mask;
    }

    /**
     * Starts a frame: the presses since the last frame become the pressed keys.
     */
    static synchronized void nextFrame() {
        pressed = pending;
        pending = 0;
    }

    /**
     * True when a key in mask was pressed this frame and no clear came since.
     */
    public static boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    /**
     * True while a key in mask is down.
     */
    public static boolean isHeld(int mask) {
        return (held & mask) != 0;
    }

    public static void clear() {
        pressed = 0;
    }
}
