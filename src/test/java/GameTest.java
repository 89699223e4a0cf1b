/*
 * Plays one game on a single emulated MIDlet with the score server running, in name order, since
 * each test starts on the screen the one before left. The screens it expects in turn are 3
 * (story), 11 (play), 12 (pause menu), 20 (game over), 9 (submit prompt) and then the name form.
 * Test b leaves a score of 1, which test e expects on both scorecards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One game, from the story to the submitted score, played in order as a player does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMenu();
        Phone.startServer();
    }

    @Test
    public void a_storyScrollsInsideItsBoxAndFireStartsPlay() {
        Phone.press(Canvas.FIRE);
        assertEquals(3, GameCanvas.screenState);
        int[] before = Phone.screen();
        int[] after = Phone.screen();
        boolean moved = false;
        for (int i = 0; i < before.length; i++) {
            int x = i % 128;
            int y = i / 128;
            // Pixel i is at x = i % 128, y = i / 128. Two paints in a row may differ only inside
            // the story box.
            boolean inBox = x >= 10 && x < 118 && y >= 58 && y < 103;
            assertTrue(inBox || before[i] == after[i]);
            moved |= before[i] != after[i];
        }
        assertTrue(moved);
        Phone.press(Canvas.FIRE);
        assertEquals(11, GameCanvas.screenState);
    }

    @Test
    public void b_leftMovesDownDropsAndAFullRowIsClearedAndScored() throws Exception {
        GameEngine game = Phone.engine();
        game.currentPiece = 0;
        Phone.press(Canvas.LEFT);
        assertEquals(3, game.boardColumn);
        for (int col = 0; col < 10; col++) {
            game.board[10][col] = col < 3 || col > 6;
        }
        // Only a press is sent, with no release. Clearing the one row is expected to raise the
        // score from 0 to 1.
        Phone.canvas.keyPressed(Phone.canvas.getKeyCode(Canvas.DOWN));
        Phone.waitFor(() -> SkyScraper_N40.score == 1);
        for (int col = 0; col < 10; col++) {
            assertFalse(game.board[10][col]);
        }
    }

    @Test
    public void c_leftSoftKeyPausesIntoTheMenuAndRightSoftKeyTogglesAPauseThatHoldsThePiece()
            throws Exception {
        GameEngine game = Phone.engine();
        // -6 is the left soft key. DOWN then FIRE in the pause menu is expected to resume play.
        Phone.soft(-6);
        assertEquals(12, GameCanvas.screenState);
        assertTrue(SkyScraper_N40.paused);
        Phone.press(Canvas.DOWN, Canvas.FIRE);
        assertEquals(11, GameCanvas.screenState);
        assertFalse(SkyScraper_N40.paused);
        Phone.soft(-7);
        assertTrue(SkyScraper_N40.paused);
        game.currentPiece = 2;
        // The game is paused, so FIRE must not turn the T.
        Phone.press(Canvas.FIRE);
        assertEquals(2, game.currentPiece);
        Phone.soft(-7);
        assertFalse(SkyScraper_N40.paused);
    }

    @Test
    public void d_aPieceThatCannotLeaveTheTopRowEndsTheGame() throws Exception {
        GameEngine game = Phone.engine();
        // Rows 1 to 10 are all filled, so the falling piece has nowhere to go below the top row.
        for (int row = 1; row < 11; row++) {
            for (int col = 0; col < 10; col++) {
                game.board[row][col] = true;
            }
        }
        Phone.waitFor(() -> GameCanvas.screenState == 20);
        // Paints the game-over screen once, so its drawing runs.
        Phone.screen();
        Phone.press(Canvas.FIRE);
        assertEquals(9, GameCanvas.screenState);
    }

    @Test
    public void e_yesPlacesTheScoreInTheTopFiveAndOnTheGlobalScorecard() throws Exception {
        // The left soft key on the prompt is expected to open the name form.
        Phone.soft(-6);
        Phone.waitFor(() -> Phone.current() instanceof OptionsForm);
        OptionsForm form = (OptionsForm) Phone.current();
        ((TextField) form.get(0)).setString("Ann");
        // The form does not check which command was given, so null is enough.
        form.commandAction(null, form);
        assertEquals(0, GameCanvas.screenState);
        assertEquals("Ann", SkyScraper_N40.names[0]);
        assertEquals(1, SkyScraper_N40.scores[0]);
        // The score is sent on a thread of its own, so the wait covers both the server's list and
        // the return to the canvas.
        Phone.waitFor(() -> Phone.serverList().equals("Ann 1\n") && Phone.current() == Phone.canvas);
        Phone.press(Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        Phone.soft(-6);
        Phone.waitFor(() -> Phone.current() instanceof HighScoreForm);
        Phone.waitFor(() -> Phone.text((HighScoreForm) Phone.current()).equals("Ann 1\n"));
    }
}
