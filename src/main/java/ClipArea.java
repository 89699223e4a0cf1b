import javax.microedition.lcdui.Graphics;

/**
 * Static helper for clip rectangles, held as {x, y, width, height}.
 */
public final class ClipArea {

    private ClipArea() {
    }

    /**
     * The overlap of two rectangles. Width and height are 0 when they do not meet.
     */
    public static int[] intersect(int x, int y, int width, int height, int x2, int y2, int width2, int height2) {
        int left = Math.max(x, x2);
        int top = Math.max(y, y2);
        int right = Math.min(x + width, x2 + width2);
        int bottom = Math.min(y + height, y2 + height2);
        return new int[] {left, top, Math.max(0, right - left), Math.max(0, bottom - top)};
    }

    public static void apply(Graphics g, int[] area) {
        g.setClip(area[0], area[1], area[2], area[3]);
    }
}
