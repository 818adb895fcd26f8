/*
 * Stand-in for the phone's JSR-184 (M3G) renderer, which is not rebuilt: it binds the lcdui
 * Graphics and fills the viewport with the background colour, and draws nothing else.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static Graphics3D instance;

    private Graphics target;
    private int viewportX, viewportY, viewportWidth, viewportHeight;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        this.target = (Graphics) target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    public void clear(Background background) {
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
        // Only the background's RGB is painted, always, where M3G skips the colour fill when
        // colour clearing is disabled.
        target.setColor(background == null ? 0 : background.getColor() & 0xFFFFFF);
        target.fillRect(viewportX, viewportY, viewportWidth, viewportHeight);
    }

    public void render(World world) {
        clear(world.getBackground());
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    public void resetLights() {
    }
}
