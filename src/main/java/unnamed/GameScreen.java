/*
 * Full-screen GameCanvas that draws frames through App.instance or a LoadingAnimator, and adds
 * four device key codes to the game key-state bits. Key events set bits in pressedKeys but hold
 * releases in releasedMask until updateKeyStates, so a tap between two frames still shows once in
 * getKeyStates. Showing and hiding the canvas resume or pause the App.
 */
package unnamed;

import com.quanoro.pba.application.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas {
    private Graphics graphics;
    private LoadingAnimator loadingAnimator;
    private int pressedKeys, releasedMask;
    private int width, height;

    public GameScreen() {
        // With key events suppressed, game-action keys are read through getKeyStates, while other
        // keys still reach keyPressed and keyReleased.
        super(true);

        setFullScreenMode(true);
        graphics = getGraphics(); // full screen mode gives the canvas a new buffer
        width = getWidth();
        height = getHeight();
    }

    public final void setLoadingAnimator(LoadingAnimator loadingAnimator) {
        this.loadingAnimator = loadingAnimator;
        loadingAnimator.attach(this);
    }

    public final void renderFrame() {
        if (!isShown()) return; // don't render when hidden
        App.instance.render(graphics);
        flushGraphics();
    }

    public final void paintLoadingAnimator() {
        loadingAnimator.paint(graphics);
        flushGraphics();
    }

    // device key codes mapped to extra key state bits; the key events come from another thread than updateKeyStates
    public final synchronized void keyReleased(int keyCode) {
        if (keyCode == -6) {
            // A release is only recorded here; the bit stays set in pressedKeys until the next
            // updateKeyStates.
            releasedMask |= 0x2000;
        } else if (keyCode == -7) {
            releasedMask |= 0x4000;
        } else if (keyCode == -8) {
            releasedMask |= 0x10000;
        } else if (keyCode == -11) {
            releasedMask |= 0x8000;
        }
    }

    public final synchronized void keyPressed(int keyCode) {
        if (keyCode == -6) {
            pressedKeys |= 0x2000;
        } else if (keyCode == -7) {
            pressedKeys |= 0x4000;
        } else if (keyCode == -8) {
            pressedKeys |= 0x10000;
        } else if (keyCode == -11) {
            pressedKeys |= 0x8000;
            // Besides setting its bit, this key cancels initialization while the init thread is
            // still running.
            if (App.instance.isRunningInitThread()) {
                App.instance.cancelInitialization();
            }
        }
    }

    public final int getKeyStates() {
        return super.getKeyStates() | pressedKeys;
    }

    public final synchronized void updateKeyStates() {
        // Drops every bit released since the previous call, so a bit pressed and released in
        // between stayed visible to getKeyStates until now.
        pressedKeys &= ~releasedMask;
        releasedMask = 0;
    }

    public final synchronized void clearKeys() { pressedKeys = releasedMask = 0; }

    public final void fill(int color) {
        // Masks off the top byte, keeping only the RGB part.
        graphics.setColor(color & 0xffffff);
        graphics.fillRect(0, 0, width, height);
        flushGraphics();
    }

    public final void showNotify() {
        App app =  App.instance;
        if (app.refreshTask == null) {
            app.resumeRequest();
        }
    }

    public final void hideNotify() {
        App app = App.instance;
        // Once the App is destroyed, hiding the canvas no longer pauses it.
        if (!app.isDestroyed()) {
            app.pauseApp();
            app.notifyPaused();
        }
    }

    public final void flushGraphics() {
        flushGraphics(0, 0, width, height);
    }
}
