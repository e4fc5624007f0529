import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * Exit ends the MIDlet, which leaves GameRenderer's prompt up: the "yes" answer runs in a JVM of
 * its own, in ExitToGameCentreTest.
 */
public class ExitTest {

    static final String QUIT = "\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f";
    static final String GAME_CENTRE = "\u662f\u5426\u8bbf\u95eeUC\u6e38\u620f\u4e2d\u5fc3";

    @Rule
    public final TestRule game = Game.session();

    /** Opens the exit prompt and confirms it, which asks the game-centre question. */
    static void askGameCentreQuestion() {
        Game.skipOpening();
        Game.press(Game.LEFT);
        assertTrue(Game.press(Game.SELECT).text().contains(QUIT));
        assertTrue(Game.press(Game.LEFT_SOFT).text().contains(GAME_CENTRE));
        assertTrue(MainCanvas.gameCenterPrompt);
        assertTrue(MainCanvas.running);
    }

    @Test
    public void backClosesThePromptAndNoAtTheQuestionEndsWithoutTheGameCentre() throws Exception {
        Game.skipOpening();
        Game.press(Game.LEFT);
        assertTrue(Game.press(Game.SELECT).text().contains(QUIT));
        assertFalse(Game.press(Game.CLEAR).text().contains(QUIT));
        assertTrue(Game.screen.drew(0, 2, 7));
        Game.press(Game.RIGHT);
        askGameCentreQuestion();
        Game.press(Game.RIGHT_SOFT);
        assertFalse(Game.printed().contains("GameCenter.open"));
        assertFalse(MainCanvas.running);
        assertTrue(Game.end());
    }
}
