import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The global scorecard, fetched from the score server whose address the JAD property
 * Score-Server holds. The server answers with one "name score" a line, best first.
 */
public final class HighScoreForm extends Form implements CommandListener, Runnable {

    private SkyScraper_N40 midlet;

    public HighScoreForm(SkyScraper_N40 midlet) {
        super("Global Scorecard");
        this.midlet = midlet;
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    /**
     * Fetches the list on its own thread, so the display is not held up by the network.
     */
    public final void start() {
        deleteAll();
        new Thread(this).start();
    }

    public final void run() {
        String text;
        try {
            text = request(midlet, "");
        } catch (Exception e) {
            // A failure, such as the server being down, is shown in place of the list.
            text = e.toString();
        }
        deleteAll();
        append(text);
    }

    public final void commandAction(Command command, Displayable displayable) {
        midlet.showMenu();
    }

    /**
     * Sends a request to the score server, with query appended to its address, and returns the
     * answer.
     */
    static String request(SkyScraper_N40 midlet, String query) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(
                midlet.getAppProperty("Score-Server") + query);
        try {
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                out.write(b);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            connection.close();
        }
    }
}
