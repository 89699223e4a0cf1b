/*
 * Fills a rectangle with a linear colour gradient drawn one line at a time, top to bottom for
 * direction 0 and left to right for direction 1. The range of lines is clipped against a screen
 * size stored once through setSize.
 */
import javax.microedition.lcdui.Graphics;

public final class GradientRenderer
{

    private GradientRenderer()
    {
    }

    /**
     * Colours are 0xRRGGBB, and each channel is interpolated as start - (start - end) * offset /
     * length. For red going from 255 to 0 over a height of 100, the line at offset 50 gets 255 -
     * 12750 / 100 = 128. Lines before the translated origin are skipped, as are lines past the
     * stored screen size. Any other direction draws nothing.
     */
    public static void fillGradient(Graphics graphics, int x, int y, int width, int height, int gradientStart, int gradientEnd, int direction)
    {
        int blueEnd = gradientEnd & 0xff;
        int greenEnd = gradientEnd >> 8 & 0xff;
        int redEnd = gradientEnd >> 16 & 0xff;
        int blueStart = gradientStart & 0xff;
        int greenStart = gradientStart >> 8 & 0xff;
        int redStart = gradientStart >> 16 & 0xff;
        if(direction == 0)
        {
            int bottom = y + height;
            int start = y <= -graphics.getTranslateY() ? Math.abs(graphics.getTranslateY()) : y;
            int end = bottom >= GradientRenderer.height - graphics.getTranslateY() ? GradientRenderer.height - graphics.getTranslateY() : bottom;
            for(int counter = start; counter < end; counter++)
            {
                graphics.setColor(redStart - ((redStart - redEnd) * (counter - y)) / height, greenStart - ((greenStart - greenEnd) * (counter - y)) / height, blueStart - ((blueStart - blueEnd) * (counter - y)) / height);
                graphics.drawLine(x, counter, x + width, counter);
            }

        }
        if(direction == 1)
        {
            int right = x + width;
            int start = x <= -graphics.getTranslateX() ? Math.abs(graphics.getTranslateX()) : x;
            int end = right >= GradientRenderer.width - graphics.getTranslateX() ? GradientRenderer.width - graphics.getTranslateX() : right;
            for(int counter = start; counter < end; counter++)
            {
                graphics.setColor(redStart - ((redStart - redEnd) * (counter - x)) / width, greenStart - ((greenStart - greenEnd) * (counter - x)) / width, blueStart - ((blueStart - blueEnd) * (counter - x)) / width);
                graphics.drawLine(counter, y, counter, y + height);
            }

        }
    }

    /**
     * Must be called before fillGradient, since width and height bound its loops; GameCanvas sets
     * 128x128.
     */
    public static void setSize(int screenWidth, int screenHeight)
    {
        width = screenWidth;
        height = screenHeight;
    }

    private static int width;
    private static int height;
}
