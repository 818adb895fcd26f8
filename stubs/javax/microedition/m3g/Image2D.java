/*
 * Stand-in for the phone's JSR-184 (M3G) API: an image's format and size.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
    public static final int ALPHA = 96;
    public static final int LUMINANCE = 97;
    public static final int LUMINANCE_ALPHA = 98;
    public static final int RGB = 99;
    public static final int RGBA = 100;

    private final int format;
    private final int width, height;

    public Image2D(int format, Object image) {
        if (format < ALPHA || format > RGBA) {
            throw new IllegalArgumentException();
        }
        // A non-Image argument gives ClassCastException, where M3G throws
        // IllegalArgumentException.
        Image source = (Image) image;
        this.format = format;
        this.width = source.getWidth();
        this.height = source.getHeight();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
