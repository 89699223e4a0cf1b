import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet. It shows one GameCanvas and holds the state that the other classes share.
 */
public class SkyScraper_N40 extends MIDlet {

    /**
     * Set when a game ends. The engine loop then stops and the view shows the game-over screen.
     */
    public static boolean quit;
    public static boolean paused;
    public static int score;
    public static int level;
    /**
     * The Top Score table, best first. OptionsForm fills it and keeps it in a RecordStore.
     */
    public static String[] names = {"", "", "", "", ""};
    public static int[] scores = new int[5];

    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        quit = true;
        notifyDestroyed();
    }

    /**
     * Returns from a form to the main menu.
     */
    final void showMenu() {
        GameCanvas.screenState = 0;
        Display.getDisplay(this).setCurrent(canvas);
    }
}
