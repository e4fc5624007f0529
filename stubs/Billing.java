import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the phone's billing service, which is not rebuilt here. A purchase is never paid:
 * getState answers WAITING while the notice is shown for SHOWING polls, then UNPAID. close ends
 * the showing, so the next purchase of the product shows the notice again.
 */
public final class Billing {

    public static final int WAITING = 0;
    public static final int UNPAID = 19;
    private static final int SHOWING = 15;
    private final int product;
    private int polls;

    private Billing(int product) {
        this.product = product;
    }

    public static Billing create(int product) {
        return new Billing(product);
    }

    public int getState() {
        return ++polls > SHOWING ? UNPAID : WAITING;
    }

    public void close() {
        polls = 0;
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        String text = (new StringBuffer()).append("\u5546\u54c1").append(product).append("\u6682\u4e0d\u80fd\u8d2d\u4e70").toString();
        g.drawString(text, 120, 150, Graphics.TOP | Graphics.HCENTER);
    }
}
