import javax.microedition.lcdui.Font;

/**
 * The font that lists and text are drawn with.
 */
public final class FontInfo {

    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Added to a line's middle to give its baseline, for text drawn with a BASELINE anchor.
     */
    public static final int offsetY = font.getBaselinePosition() - font.getHeight() / 2;
}
