/*
 * Stand-in for the phone's JSR-184 (M3G) API: clear colour, image and crop of the background.
 */
package javax.microedition.m3g;

public class Background extends Object3D {
    public static final int BORDER = 32;
    public static final int REPEAT = 33;

    private int color = 0;
    private boolean colorClear = true, depthClear = true;
    private Image2D image;
    private int modeX = BORDER, modeY = BORDER;
    private int cropX, cropY, cropWidth, cropHeight;

    public void setColor(int argb) {
        color = argb;
    }

    public int getColor() {
        return color;
    }

    public void setColorClearEnable(boolean enable) {
        colorClear = enable;
    }

    public void setDepthClearEnable(boolean enable) {
        depthClear = enable;
    }

    public void setImage(Image2D image) {
        this.image = image;
    }

    /**
     * Any ints are stored here, where M3G throws IllegalArgumentException for a mode other than
     * BORDER or REPEAT.
     */
    public void setImageMode(int modeX, int modeY) {
        this.modeX = modeX;
        this.modeY = modeY;
    }

    public int getImageModeX() {
        return modeX;
    }

    public int getImageModeY() {
        return modeY;
    }

    public void setCrop(int x, int y, int width, int height) {
        cropX = x;
        cropY = y;
        cropWidth = width;
        cropHeight = height;
    }
}
