/*
 * Stand-in for the phone's JSR-184 (M3G) API: blending and depth settings, held and not drawn.
 */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    public static final int ALPHA = 64;
    public static final int ALPHA_ADD = 65;
    public static final int MODULATE = 66;
    public static final int MODULATE_X2 = 67;
    public static final int REPLACE = 68;

    private int blending = REPLACE;
    private float alphaThreshold;
    private float depthOffsetFactor, depthOffsetUnits;
    private boolean depthTest = true, depthWrite = true, colorWrite = true, alphaWrite = true;

    public void setBlending(int mode) {
        blending = mode;
    }

    /**
     * Any value is kept, where M3G throws IllegalArgumentException for a threshold outside [0, 1].
     */
    public void setAlphaThreshold(float threshold) {
        alphaThreshold = threshold;
    }

    public void setDepthOffset(float factor, float units) {
        depthOffsetFactor = factor;
        depthOffsetUnits = units;
    }

    public void setDepthTestEnable(boolean enable) {
        depthTest = enable;
    }

    public void setDepthWriteEnable(boolean enable) {
        depthWrite = enable;
    }

    public void setColorWriteEnable(boolean enable) {
        colorWrite = enable;
    }

    public void setAlphaWriteEnable(boolean enable) {
        alphaWrite = enable;
    }
}
