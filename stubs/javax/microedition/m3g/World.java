/*
 * Stand-in for the phone's JSR-184 (M3G) API: the scene root with its background and active camera.
 */
package javax.microedition.m3g;

public class World extends Group {
    private Background background;
    private Camera activeCamera;

    public void setBackground(Background background) {
        this.background = background;
    }

    public Background getBackground() {
        return background;
    }

    public void setActiveCamera(Camera camera) {
        // This stub keeps null; M3G throws NullPointerException.
        this.activeCamera = camera;
    }
}
