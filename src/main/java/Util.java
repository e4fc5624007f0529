import javax.microedition.lcdui.Graphics;

/**
 * Geometry and text helpers. CLDC 1.1 has no atan2, so angle uses an arctangent approximation
 * that is within a degree of the exact value.
 */
public final class Util {

    public static int distance(int dx, int dy) {
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    /**
     * Direction of (dx, dy) in degrees, 0 to 359: 0 points right and 90 down the screen.
     */
    public static int angle(int dx, int dy) {
        double ax = Math.abs(dx);
        double ay = Math.abs(dy);
        if(ax == 0 && ay == 0)
            return 0;
        double z = ax > ay ? ay / ax : ax / ay;
        double degrees = Math.toDegrees(Math.PI / 4 * z + 0.273 * z * (1 - z));
        if(ay > ax)
            degrees = 90 - degrees;
        if(dx < 0)
            degrees = 180 - degrees;
        if(dy < 0)
            degrees = 360 - degrees;
        return (int) Math.floor(degrees + 0.5) % 360;
    }

    public static int stepX(int length, int angle) {
        return (int) Math.floor(length * Math.cos(Math.toRadians(angle)) + 0.5);
    }

    public static int stepY(int length, int angle) {
        return (int) Math.floor(length * Math.sin(Math.toRadians(angle)) + 0.5);
    }

    /**
     * Draws text in colour over a one-pixel outline in outlineColour.
     */
    public static void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int colour, int outlineColour) {
        g.setColor(outlineColour);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
    }
}
