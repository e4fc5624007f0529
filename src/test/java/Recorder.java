import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Graphics that draws into a 240x320 image of its own and records what was drawn: image
 * regions, strings and filled rectangles, each with the clip in force.
 */
final class Recorder extends Graphics {

    /** A region drawn: {sx, sy, w, h, x, y} and the clip {x, y, w, h}. */
    final List<int[][]> regions = new ArrayList<>();
    /** A string drawn: its text, {x, y, anchor, colour} and the clip. */
    final List<Object[]> texts = new ArrayList<>();
    /** {x, y, w, h, colour} */
    final List<int[]> fills = new ArrayList<>();
    private final Graphics g = Image.createImage(240, 320).getGraphics();

    private int[] clip() {
        return new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };
    }

    /** How many times the sprite's first image part was drawn. */
    int count(int category, int group, int index) {
        return where(category, group, index).size();
    }

    boolean drew(int category, int group, int index) {
        return count(category, group, index) > 0;
    }

    /** Each point the sprite was drawn at, with the clip it was drawn in: {x, y, clipX, clipY, clipW, clipH}. */
    List<int[]> where(int category, int group, int index) {
        int[] part = Sprites.parts(category, group, index).get(0);
        List<int[]> points = new ArrayList<>();
        for (int[][] r : regions)
            if (r[0][0] == part[0] && r[0][1] == part[1] && r[0][2] == part[2] && r[0][3] == part[3])
                points.add(new int[] { r[0][4] - part[4] + (part[2] >> 1), r[0][5] - part[5] + (part[3] >> 1),
                        r[1][0], r[1][1], r[1][2], r[1][3] });
        return points;
    }

    /** The characters of digit font f drawn with their top-left corner inside rect, left to right. */
    String digits(int font, int[] rect) {
        char[] line = new char[240];
        for (int k = 0; k < 13; k++)
            for (int[] at : where(6, font, k))
                if (at[0] >= rect[0] && at[0] < rect[0] + rect[2] && at[1] >= rect[1] && at[1] < rect[1] + rect[3])
                    line[at[0]] = "0123456789/+-".charAt(k);
        return new String(line).replace("\0", "");
    }

    /** Every string drawn, in order. */
    String text() {
        StringBuilder s = new StringBuilder();
        for (Object[] t : texts)
            s.append(t[0]);
        return s.toString();
    }

    /** The colour of the last drawing of a string, or -1. */
    int colourOf(String text) {
        int colour = -1;
        for (Object[] t : texts)
            if (t[0].equals(text))
                colour = ((int[]) t[1])[3];
        return colour;
    }

    boolean filled(int x, int y, int w, int h, int colour) {
        for (int[] f : fills)
            if (f[0] == x && f[1] == y && f[2] == w && f[3] == h && f[4] == colour)
                return true;
        return false;
    }

    @Override
    public void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        regions.add(new int[][] { { sx, sy, w, h, x, y }, clip() });
        g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
    }

    @Override
    public void drawString(String text, int x, int y, int anchor) {
        texts.add(new Object[] { text, new int[] { x, y, anchor, g.getColor() }, clip() });
        g.drawString(text, x, y, anchor);
    }

    @Override
    public void drawChar(char c, int x, int y, int anchor) {
        drawString(String.valueOf(c), x, y, anchor);
    }

    @Override
    public void fillRect(int x, int y, int w, int h) {
        fills.add(new int[] { x, y, w, h, g.getColor() });
        g.fillRect(x, y, w, h);
    }

    @Override
    public void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    @Override
    public void setColor(int colour) {
        g.setColor(colour);
    }

    @Override
    public int getColor() {
        return g.getColor();
    }

    @Override
    public void setFont(Font font) {
        g.setFont(font);
    }

    @Override
    public Font getFont() {
        return g.getFont();
    }

    @Override
    public void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    @Override
    public int getClipX() {
        return g.getClipX();
    }

    @Override
    public int getClipY() {
        return g.getClipY();
    }

    @Override
    public int getClipWidth() {
        return g.getClipWidth();
    }

    @Override
    public int getClipHeight() {
        return g.getClipHeight();
    }
}
