/*
 * Answers yes to the game-centre question that ExitTest.askGameCentreQuestion brings up, then
 * checks that the game centre opened with true and that the MIDlet stopped running.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class ExitToGameCentreTest {

    @Rule
    public final TestRule game = Game.session();

    @Test
    public void yesAtTheQuestionOpensTheGameCentreAndEnds() throws Exception {
        ExitTest.askGameCentreQuestion();
        Game.press(Game.LEFT_SOFT);
        assertTrue(Game.printed().contains("GameCenter.open(true)"));
        assertFalse(MainCanvas.running);
        assertTrue(Game.end());
    }
}
