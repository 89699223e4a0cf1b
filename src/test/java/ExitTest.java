/*
 * Checks that UP then FIRE on a freshly opened main menu ends the MIDlet with quit set.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitInTheMainMenuEndsTheMidlet() throws Exception {
        Phone.startToMenu();
        Phone.press(Canvas.UP, Canvas.FIRE);
        // Polls until the emulator no longer reports this MIDlet as current.
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertTrue(SkyScraper_N40.quit);
    }
}
