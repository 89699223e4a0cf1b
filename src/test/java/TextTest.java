import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With the placeholder fonts every glyph is a solid 4 by 6 block, so a drawn line is a bar four
 * pixels wide a character.
 */
public class TextTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void wrapsWholeWordsIntoLinesBelowTheTitleAndCentresText() throws Exception {
        Image font = Image.createImage("/text/nstext.png");
        Image image = Image.createImage(128, 128);
        Graphics g = image.getGraphics();
        TextRenderer text = new TextRenderer(128, 128);
        text.setText("ab", "aaa bb  cccc dddddddd e", 6);
        text.draw(g, 0, 10, 10, font, font);
        TextRenderer.drawText(g, "abcd", 64, 100, font);
        // The title, a blank line, "aaa bb", "cccc", "dddddddd", "e", and nothing after.
        int[] widths = {8, 0, 24, 16, 32, 4, 0};
        for (int line = 0; line < widths.length; line++) {
            int[] ink = ink(image, line * 10);
            assertEquals(widths[line] == 0 ? -1 : 10, ink[0]);
            assertEquals(widths[line], ink[1]);
        }
        assertEquals(56, ink(image, 100)[0]);
    }

    /** The first drawn x of a pixel row, and how many of its pixels are drawn. */
    private static int[] ink(Image image, int y) {
        int[] row = new int[128];
        image.getRGB(row, 0, 128, 0, y, 128, 1);
        int[] ink = {-1, 0};
        for (int x = 0; x < 128; x++) {
            if ((row[x] & 0xffffff) != 0xffffff) {
                ink[0] = ink[1]++ == 0 ? x : ink[0];
            }
        }
        return ink;
    }
}
