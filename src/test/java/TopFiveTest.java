/*
 * Drives OptionsForm directly on a started MIDlet with the score server running. One test checks
 * where scores land in the Top Score table and that a new form reads the table back from the
 * RecordStore. The other checks that only scores prepared with submit true reach the global
 * scorecard.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The name form after a game, as the submit prompt prepares it.
 */
public class TopFiveTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.startServer();
    }

    /**
     * Fills the form as the submit prompt would. The command given is not checked, so null works.
     */
    private static void enter(OptionsForm form, boolean submit, String name, int score) {
        form.prepare(submit, score);
        ((TextField) form.get(0)).setString(name);
        form.commandAction(null, form);
    }

    /**
     * Resets the shared table in memory only; the RecordStore keeps its record.
     */
    private static void clear() {
        SkyScraper_N40.names = new String[] {"", "", "", "", ""};
        SkyScraper_N40.scores = new int[5];
    }

    @Test
    public void scoresTakeTheirPlaceBestFirstAndAreReadBackFromTheRecordStore() {
        clear();
        OptionsForm form = new OptionsForm(Phone.midlet);
        // Traced: 10, 30, 50, 20, 40 and 25 leave [50, 40, 30, 25, 20]. The second 20 only ties
        // the fifth score and 5 is lower, so neither enters. The 30 is entered with an empty name.
        int[] scores = {10, 30, 50, 20, 40, 25, 20, 5};
        for (int i = 0; i < scores.length; i++) {
            enter(form, false, i == 1 ? "" : "p" + scores[i], scores[i]);
        }
        assertEquals("[50, 40, 30, 25, 20]", Arrays.toString(SkyScraper_N40.scores));
        assertEquals("[p50, p40, , p25, p20]", Arrays.toString(SkyScraper_N40.names));
        clear();
        // The constructor reads record 1 back into the cleared table.
        new OptionsForm(Phone.midlet);
        assertEquals("[50, 40, 30, 25, 20]", Arrays.toString(SkyScraper_N40.scores));
        assertEquals("[p50, p40, , p25, p20]", Arrays.toString(SkyScraper_N40.names));
    }

    @Test
    public void onlyAScoreGivenYesIsSentAndTheScorecardListsThemBestFirst() throws Exception {
        OptionsForm form = new OptionsForm(Phone.midlet);
        enter(form, false, "No One", 99);
        enter(form, true, "Bo Ek", 7);
        enter(form, true, "Åsa", 12);
        // 99 was not submitted. Å is sent percent-encoded as its UTF-8 bytes, %c3%85, and the
        // space in "Bo Ek" as %20.
        Phone.waitFor(() -> Phone.serverList().equals("Åsa 12\nBo Ek 7\n"));
        HighScoreForm scorecard = new HighScoreForm(Phone.midlet);
        scorecard.start();
        Phone.waitFor(() -> Phone.text(scorecard).equals("Åsa 12\nBo Ek 7\n"));
    }
}
