/**
 * Stand-in for the phone platform's game-centre service, which is not rebuilt here. open only
 * reports that it was called.
 */
public final class GameCenter {

    public static void open(boolean flag) {
        System.out.println((new StringBuffer()).append("GameCenter.open(").append(flag).append(")").toString());
    }
}
