import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless mode, in this JVM, and plays it as a player does.
 * The JAD's score server points at a free port on this machine, where nothing listens until a
 * test starts the server there.
 */
final class Phone {

    static SkyScraper_N40 midlet;
    static GameCanvas canvas;
    static int serverPort;

    static void start() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            serverPort = socket.getLocalPort();
        }
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        String properties = new String(Files.readAllBytes(Paths.get("src/main/resources/SkyScraper_N40.jad")), "UTF-8");
        Files.write(jad.toPath(), properties.replace(":8080/", ":" + serverPort + "/").getBytes("UTF-8"));
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad.getPath(), "SkyScraper_N40"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof SkyScraper_N40);
        midlet = (SkyScraper_N40) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> current() instanceof GameCanvas);
        canvas = (GameCanvas) current();
    }

    /** Starts the MIDlet and leaves it on the main menu. */
    static void startToMenu() throws Exception {
        start();
        waitFor(() -> GameCanvas.screenState == 7);
        press(Canvas.FIRE);
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Presses and releases the keys of game actions, such as Canvas.FIRE, one after the other. */
    static void press(int... actions) {
        for (int action : actions) {
            int key = canvas.getKeyCode(action);
            canvas.keyPressed(key);
            canvas.keyReleased(key);
        }
    }

    /** Presses a soft key: -6 the left one, -7 the right one. */
    static void soft(int key) {
        canvas.keyPressed(key);
    }

    /** What the canvas shows now, as pixels. */
    static int[] screen() {
        Image image = Image.createImage(128, 128);
        canvas.paint(image.getGraphics());
        int[] pixels = new int[128 * 128];
        image.getRGB(pixels, 0, 128, 0, 0, 128, 128);
        return pixels;
    }

    /** The engine of the canvas's game view, which both keep private. */
    static GameEngine engine() throws Exception {
        Field view = GameCanvas.class.getDeclaredField("screenRenderer");
        view.setAccessible(true);
        Field engine = GameView.class.getDeclaredField("game");
        engine.setAccessible(true);
        return (GameEngine) engine.get(view.get(canvas));
    }

    /** The text of the items of a form, one after the other. */
    static String text(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            text.append(((StringItem) form.get(i)).getText());
        }
        return text.toString();
    }

    static void startServer() throws Exception {
        ScoreServer.main(new String[] {String.valueOf(serverPort)});
    }

    /** The score server's list, or "" while it cannot be had. */
    static String serverList() {
        try (InputStream in = new URL("http://localhost:" + serverPort + "/").openStream()) {
            Scanner list = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return list.hasNext() ? list.next() : "";
        } catch (IOException e) {
            return "";
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
