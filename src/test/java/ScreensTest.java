/*
 * Walks a freshly started MIDlet from its loading bar through each screen the main menu opens,
 * checking the screen numbers reached and the paging of the text screens. The tests share one
 * emulator and run in name order, since the menu's selection carries over from test to test. No
 * score server is started here, so the global scorecard's fetch fails.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The screens before play, walked in order as a player does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void a_loadingBarLeadsToTheIntroAndFireToTheMenu() throws Exception {
        Phone.waitFor(() -> GameCanvas.screenState == 7);
        // introCountdown is expected to have run down to 0 by the time the intro shows.
        assertEquals(0, GameCanvas.introCountdown);
        Phone.press(Canvas.FIRE);
        assertEquals(0, GameCanvas.screenState);
    }

    @Test
    public void b_menuWrapsBothWays() {
        // Two UPs from the first entry wrap round to the About screen, 105.
        Phone.press(Canvas.UP, Canvas.UP, Canvas.FIRE);
        assertEquals(105, GameCanvas.screenState);
        // FIRE leaves About, and three DOWNs from there wrap past the end to the screen numbered
        // 101.
        Phone.press(Canvas.FIRE, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        assertEquals(101, GameCanvas.screenState);
    }

    /**
     * Turns the pages of the open screen with DOWN: each of count pages differs from the one
     * before, and DOWN on the last keeps it. Returns the first page.
     */
    private static int[] turnPages(int count) {
        int[] first = Phone.screen();
        int[] page = first;
        for (int i = 1; i <= count; i++) {
            Phone.press(Canvas.DOWN);
            int[] next = Phone.screen();
            // With count 4, the first three DOWNs each change the page, and the fourth, already on
            // the last page, leaves the picture as it was.
            if (i < count) {
                assertFalse(Arrays.equals(page, next));
            } else {
                assertArrayEquals(page, next);
            }
            page = next;
        }
        return first;
    }

    @Test
    public void c_instructionsTurnFourPages() {
        int[] first = turnPages(4);
        // Four UPs page back to the first page.
        Phone.press(Canvas.UP, Canvas.UP, Canvas.UP, Canvas.UP);
        assertArrayEquals(first, Phone.screen());
        Phone.press(Canvas.FIRE);
        assertEquals(0, GameCanvas.screenState);
    }

    @Test
    public void d_aboutTurnsTwoPages() {
        Phone.press(Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        assertEquals(105, GameCanvas.screenState);
        turnPages(2);
        Phone.press(Canvas.FIRE);
        assertEquals(0, GameCanvas.screenState);
    }

    @Test
    public void e_topScoreShowsFiveEmptyRowsAndFireReturns() {
        Phone.press(Canvas.UP, Canvas.UP, Canvas.FIRE);
        assertEquals(103, GameCanvas.screenState);
        // The table is expected to still hold its five initial empty names.
        assertEquals("[, , , , ]", Arrays.toString(SkyScraper_N40.names));
        // Paints the table once, so its drawing runs.
        Phone.screen();
        Phone.press(Canvas.FIRE);
        assertEquals(0, GameCanvas.screenState);
    }

    @Test
    public void f_globalScorecardShowsTheFailureWithNoServerAndBackReturns() throws Exception {
        Phone.press(Canvas.DOWN, Canvas.FIRE);
        assertEquals(104, GameCanvas.screenState);
        // The right soft key is expected to go from screen 104 back to the menu.
        Phone.soft(-7);
        assertEquals(0, GameCanvas.screenState);
        Phone.press(Canvas.FIRE);
        Phone.soft(-6);
        Phone.waitFor(() -> Phone.current() instanceof HighScoreForm);
        HighScoreForm form = (HighScoreForm) Phone.current();
        // With no server listening, HighScoreForm shows the exception text in place of the list.
        Phone.waitFor(() -> Phone.text(form).contains("Exception"));
        form.commandAction(null, form);
        assertEquals(0, GameCanvas.screenState);
        // The form hands the display back to the canvas through showMenu.
        Phone.waitFor(() -> Phone.current() == Phone.canvas);
    }
}
