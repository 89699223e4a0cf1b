import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * The name form after a game. The score takes its place in the Top Score table, which is kept in
 * a RecordStore, and when submitted it is also sent to the global scorecard.
 */
public final class OptionsForm extends Form implements CommandListener {

    private SkyScraper_N40 midlet;
    private TextField nameField;
    private boolean submit;
    private int score;

    /**
     * Reads the Top Score table kept by an earlier run.
     */
    public OptionsForm(SkyScraper_N40 midlet) {
        super("Your Score");
        this.midlet = midlet;
        nameField = new TextField("Name", "", 10, TextField.ANY);
        append(nameField);
        addCommand(new Command("OK", Command.OK, 1));
        setCommandListener(this);
        try {
            RecordStore store = RecordStore.openRecordStore("TopScores", true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < 5; i++) {
                    SkyScraper_N40.names[i] = in.readUTF();
                    SkyScraper_N40.scores[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * submit is true when the score is also to be sent to the global scorecard.
     */
    public final void prepare(boolean submit, int score) {
        this.submit = submit;
        this.score = score;
    }

    /**
     * A score that beats the fifth takes its place, best first, and the fifth drops out. Then the
     * main menu is shown.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (score > SkyScraper_N40.scores[4]) {
            int i = 4;
            for (; i > 0 && score > SkyScraper_N40.scores[i - 1]; i--) {
                SkyScraper_N40.names[i] = SkyScraper_N40.names[i - 1];
                SkyScraper_N40.scores[i] = SkyScraper_N40.scores[i - 1];
            }
            SkyScraper_N40.names[i] = nameField.getString();
            SkyScraper_N40.scores[i] = score;
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                for (i = 0; i < 5; i++) {
                    out.writeUTF(SkyScraper_N40.names[i]);
                    out.writeInt(SkyScraper_N40.scores[i]);
                }
                RecordStore store = RecordStore.openRecordStore("TopScores", true);
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
                } else {
                    store.addRecord(bytes.toByteArray(), 0, bytes.size());
                }
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (submit) {
            send(nameField.getString(), score);
        }
        midlet.showMenu();
    }

    /**
     * Sends the name and score to the score server on a thread of its own, the name
     * percent-encoded as UTF-8.
     */
    private void send(final String name, final int score) {
        new Thread() {
            public void run() {
                try {
                    StringBuffer query = new StringBuffer("?name=");
                    byte[] bytes = name.getBytes("UTF-8");
                    for (int i = 0; i < bytes.length; i++) {
                        char c = (char) (bytes[i] & 0xff);
                        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                            query.append(c);
                        } else {
                            query.append('%').append(Integer.toHexString(0x100 | c).substring(1));
                        }
                    }
                    HighScoreForm.request(midlet, query.append("&score=").append(score).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
