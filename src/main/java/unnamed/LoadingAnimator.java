package unnamed;

import com.quanoro.pba.application.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>Displays an animated loading indicator (3x3 grid of squares with a rotating highlight) on
 * the GameScreen. The animation runs on a separate thread with minimum priority.
 *
 * <p>On the first paint the screen is cleared and the logo {@code /data/ui_loading_logo.png}
 * is drawn.
 */
public final class LoadingAnimator implements Runnable {

    /** The GameScreen canvas on which the loading spinner is drawn. */
    private GameScreen comp;

    /** Background thread running the animation loop. */
    private Thread thread;

    /** Flags the animation loop to continue or stop. */
    public volatile boolean running;

    /** Current animation frame index (cycles through 0-7). */
    private int frame;

    /** Spinner position: centered horizontally, at three quarters of the height. */
    private int dx;
    private int dy;

    /** True for the first paint, causes the screen to be cleared and the loading logo to be drawn. */
    private boolean initAnimation;

    /**
     * Animation thread run loop. Advances the frame and repaints the GameScreen every 100ms.
     * Exits when {@code running} is set to false or the application failed to initialize.
     */
    public final void run() {
        // initFailed ends the loop as well, so the spinner stops after a failed start-up.
        // App.instance must be set.
        while (running && !App.instance.initFailed) {
            frame++;
            // Frames cycle 0-7, one step every 100 ms, so a full lap takes 0.8 s.
            if (frame > 7) frame = 0;
            comp.paintLoadingAnimator();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
        // With running cleared, a later stop() returns without joining.
        if (App.instance.initFailed) running = false;
    }

    /**
     * Starts the animation thread.
     */
    public final void start() {
        try {
            running = true;
            initAnimation = true;
            thread = new Thread(this);
            thread.setPriority(Thread.MIN_PRIORITY);
            // All fields are set before thread.start() so the new thread sees them.
            frame = 1;
            thread.start();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Stops the animation thread and waits for it to finish.
     */
    public final void stop() {
        try {
            if (running) {
                running = false;
                // Blocks the caller for up to one sleep plus one paint. Calling it from the
                // animation thread itself would wait forever.
                thread.join();
                thread = null;
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * Renders the loading spinner on the GameScreen's graphics context. On the first frame
     * also clears the screen and draws the logo image.
     *
     * @param g Graphics context of the GameScreen canvas.
     */
    public final void paint(Graphics g) {
        int j = 0;
        g.setColor(0);
        if (initAnimation) {
            // Draw the loading logo icon on the first frame only
            g.fillRect(0, 0, comp.getWidth(), comp.getHeight());
            final String pathName = "/data/ui_loading_logo.png";

            Image _im = AssetLoader.loadImage(pathName);
            if (_im != null) {

                g.drawImage(_im, (comp.getWidth() >> 1), (int) (comp.getHeight() * 0.4F),
                        Graphics.HCENTER | Graphics.VCENTER);
                // The logo is drawn only on the first paint, so it is not kept in the cache.
                AssetLoader.evictImage(pathName);
            }

            initAnimation = false;
        } else
            // Draw the spinner background box
            g.fillRect(dx, dy, 30, 30);

        // Draw the 3x3 grid of squares, brightness varies based on animation frame offset
        for (int y = 0; y < 5 * 6; y += 12)
            for (int x = 0; x < 5 * 6; x += 12) {
                // The current slot is white and the four slots before it form a fading trail.
                // frame - k can be negative, which mapFrameToSlot accepts.
                if (j == mapFrameToSlot(frame))
                    g.setColor(0xFFFFFFFF);
                else if (j == mapFrameToSlot((frame - 1)))
                    g.setColor(0xFF00DCFF);
                else if (j == mapFrameToSlot((frame - 2)))
                    g.setColor(0xFF00A9C4);
                else if (j == mapFrameToSlot((frame - 3)))
                    g.setColor(0xFF006575);
                else if (j == mapFrameToSlot((frame - 4)))
                    g.setColor(0xFF00363F);
                else g.setColor(0);
                g.fillRect(dx + x, dy + y, 6, 6);
                j++;

            }
    }

    /**
     * Maps the animation frame (-7 to 7) to one of 9 grid slots (0-8)
     * so the highlight moves around the border of the grid.
     *
     * @param i Frame index (-7 through 7).
     * @return Slot index (0-8) for the frame.
     */

    private static int mapFrameToSlot(int i) {
        // Negative frames wrap by 8, e.g. -7 maps like 1. The order 0,1,2,5,8,7,6,3 walks
        // clockwise round the border, and the centre slot 4 is never returned. Values outside -7
        // to 7 map to slot 0.
        if (i == 0) return 0;
        if (i == -7 || i == 1) return 1;
        if (i == -6 || i == 2) return 2;
        if (i == -5 || i == 3) return 5;
        if (i == -4 || i == 4) return 8;
        if (i == -3 || i == 5) return 7;
        if (i == -2 || i == 6) return 6;
        if (i == -1 || i == 7) return 3;
        return 0;
    }

    /**
     * Attaches the GameScreen and positions the spinner on it.
     *
     * @param theComp GameScreen to calculate position dimensions from.
     */
    public final void attach(GameScreen theComp) {
        comp = theComp;
        // The 30-pixel box is centred horizontally, with its top edge at three quarters of the
        // height. A 240x320 screen gives dx = 105 and dy = 240.
        dx = (comp.getWidth() >> 1) - 15;
        dy = (comp.getHeight() >> 1) + (comp.getHeight() >> 2);
    }


}
