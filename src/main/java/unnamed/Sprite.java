/*
 * Wraps an Image with a screen position and an optional source rectangle, drawing that rectangle
 * through a shared static Graphics. load creates a sprite covering the whole image, setRegion
 * narrows it to one frame, and draw copies the frame to x,y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	public int x;
	public int y;
	public int width;
	public int height;
	
	public int frameWidth;
	public int frameHeight;
	
	private Image image;
	private int srcX;
	private int srcY;
	
	/**
	 * Must be set to the current Graphics before any draw; while it is null, draw does nothing.
	 */
	public static Graphics graphics;
	
	private Sprite(Image image, int x, int y) {
		this.image		 = image;
		this.width 		 = image.getWidth();
		this.height 	 = image.getHeight();
		this.frameWidth  = this.width;
		this.frameHeight = this.height;
		
		this.x = x;
		this.y = y;
	}
	
	public final void draw() {	
		drawRegion();
	}
	
	private void drawRegion() {
		if (graphics == null) {
			return;
		}
		
		if (this.image == null) {
			return;
		}
		
		// Transform 0 draws the region unrotated, and anchor 0 places its top-left corner at x,y.
		graphics.drawRegion(this.image, srcX, srcY, this.frameWidth, this.frameHeight, 
				0, x, y, 0);
	}
	
	public static final Sprite load(String resource, int x, int y) {
		Image image = AssetLoader.loadImage(resource);
		
		// A missing image yields null, so callers must check before using the sprite.
		if (image == null) {
			return null;
		}
		
		Sprite sprite = new Sprite(image, x, y);
		
		return sprite;
	}
	
	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Negative sizes are made positive; the source x and y are kept as given.
	 */
	public final void setRegion(int x, int y, int width, int height) {
		this.srcX   = x;
		this.srcY   = y;
		this.frameWidth  = Math.abs(width);
		this.frameHeight = Math.abs(height);
		// callers measure a sprite by its region (CannonMeter's bar, the bullets)
		this.width  = this.frameWidth;
		this.height = this.frameHeight;
	}
}
