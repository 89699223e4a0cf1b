import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text with bitmap fonts. A font image is a strip of the 95 printable ASCII glyphs, space to
 * '~', in order and of equal width. '{' and '}' are drawn as the up and down page arrows.
 */
public final class TextRenderer {

    private String title = "";
    private Vector lines = new Vector();

    /**
     * The screen size is given by GameView. Text is wrapped by character count, so it is not kept.
     */
    public TextRenderer(int width, int height) {
    }

    /**
     * Holds a title line and the text word-wrapped into lines of at most lineLength characters.
     * Words are kept whole; a longer word gets a line of its own.
     */
    public void setText(String title, String text, int lineLength) {
        this.title = title;
        lines.removeAllElements();
        StringBuffer line = new StringBuffer();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            if (end > start) {
                if (line.length() > 0 && line.length() + 1 + end - start > lineLength) {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(text.substring(start, end));
            }
            start = end + 1;
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
    }

    /**
     * The title line has its top at y, then a blank line, then each wrapped line lineHeight apart.
     * Lines start at x.
     */
    public void draw(Graphics g, int y, int x, int lineHeight, Image titleFont, Image textFont) {
        drawLine(g, title, x, y, titleFont);
        for (int i = 0; i < lines.size(); i++) {
            drawLine(g, (String) lines.elementAt(i), x, y + (i + 2) * lineHeight, textFont);
        }
    }

    /**
     * Draws one line centred on x, with its top at y.
     */
    public static void drawText(Graphics g, String text, int x, int y, Image font) {
        drawLine(g, text, x - text.length() * (font.getWidth() / 95) / 2, y, font);
    }

    /**
     * Draws a screen title upper-cased, centred on x, with its top at y.
     */
    public static void drawTitle(Graphics g, String text, int x, int y, Image font) {
        drawText(g, text.toUpperCase(), x, y, font);
    }

    /**
     * Each glyph is drawn by clipping to its cell, inside the caller's clip, and drawing the strip
     * shifted so that the glyph lies in the cell. The caller's clip is restored afterwards.
     */
    private static void drawLine(Graphics g, String text, int x, int y, Image font) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int cellWidth = font.getWidth() / 95;
        for (int i = 0; i < text.length(); i++) {
            int glyph = text.charAt(i) - ' ';
            if (glyph < 0 || glyph >= 95) {
                glyph = 0;
            }
            int cellX = x + i * cellWidth;
            ClipArea.apply(g, ClipArea.intersect(clipX, clipY, clipWidth, clipHeight,
                    cellX, y, cellWidth, font.getHeight()));
            g.drawImage(font, cellX - glyph * cellWidth, y, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
