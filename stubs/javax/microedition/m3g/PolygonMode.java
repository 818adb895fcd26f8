/*
 * Stand-in for the phone's JSR-184 (M3G) API: culling, winding and shading settings, held and not drawn.
 */
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
    public static final int CULL_BACK = 160;
    public static final int CULL_FRONT = 161;
    public static final int CULL_NONE = 162;
    public static final int SHADE_FLAT = 164;
    public static final int SHADE_SMOOTH = 165;
    public static final int WINDING_CCW = 168;
    public static final int WINDING_CW = 169;

    private int culling = CULL_BACK, winding = WINDING_CCW, shading = SHADE_SMOOTH;
    private boolean perspectiveCorrection, twoSidedLighting;

    /**
     * Any int is stored, as in the winding and shading setters, where M3G throws
     * IllegalArgumentException for an unknown mode.
     */
    public void setCulling(int mode) {
        culling = mode;
    }

    public void setWinding(int mode) {
        winding = mode;
    }

    public void setShading(int mode) {
        shading = mode;
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
        perspectiveCorrection = enable;
    }

    public void setTwoSidedLightingEnable(boolean enable) {
        twoSidedLighting = enable;
    }
}
