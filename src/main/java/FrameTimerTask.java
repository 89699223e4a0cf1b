import java.util.TimerTask;

/**
 * Repaints the canvas once a frame. GameCanvas schedules it every 80 ms.
 */
public final class FrameTimerTask extends TimerTask {

    private GameCanvas canvas;

    public FrameTimerTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        canvas.repaint();
    }
}
