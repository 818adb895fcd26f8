/*
 * Clears or renders the 3D background, and keeps focus over a chain of ValueControl items linked
 * by prev and next. renderBackground renders the active world when no clear color is set, and
 * otherwise clears with that color. The focus methods move between neighbors, calling onBlur and
 * onFocus, and pass increment, decrement and activate on to the focused control. With nothing
 * focused, they do nothing.
 */
package unnamed;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.World;

public final class Renderer extends LayoutBox {
	
	private ValueControl focused;
	
	private int clearColor;
	/**
	 * Shared by every instance. It stays null if creation fails, and renderBackground then does
	 * nothing.
	 */
	private static Background background;
	
	static {
		try {
			background = new Background();
			background.setColorClearEnable(true);
			background.setDepthClearEnable(true);
			background.setColor(0);
		} 
		catch (Exception e) {
			background = null;
		}
	}
	
	
	public Renderer() { 	
		
	}	
	
	public final void renderBackground() {
		if (background == null) {
			return;
		}
		
		// A clearColor of 0 means no override: the world is rendered with its own background, or
		// the screen is cleared to opaque black when no world exists.
		if (clearColor == 0) {
			World world = UserInterface.world;
			
			// render active world if available
			
			if (world != null) {
				Graphics3D.getInstance().render(world);
			}
			else {
				background.setColor(0xFF << 24);
				Graphics3D.getInstance().clear(background);
			}
		}
		else {
			background.setColor(clearColor);
			Graphics3D.getInstance().clear(background);
		}
	}
	
	/**
	 * Passing null blurs the current control and leaves nothing focused.
	 */
	public final void setFocus(ValueControl entryPoint) {
		if (this.focused != null) {
			this.focused.onBlur();
		}
		
		this.focused = entryPoint;
		
		if (this.focused != null) {
			this.focused.onFocus();
		}
	}
	
	public final void focusPrevious() {
		if (this.focused == null) {
			return;
		}

		ValueControl previous = this.focused.prev;
		
		if (previous == null) {
			return;
		}
		
		// Moving back, the previous control gets onFocus before the current one gets onBlur;
		// moving forward runs the other way round.
		previous.onFocus();
		this.focused.onBlur();
				
		this.focused = previous;
	}
	
	public final void focusNext() {
		if (this.focused == null) {
			return;
		}

		ValueControl next = this.focused.next;
		
		if (next == null) {
			return;
		}
		
		this.focused.onBlur();
		next.onFocus();
		
		this.focused = next;
	}
	
	public final void decrement() {
		if (this.focused == null) {
			return;
		}
		
		this.focused.decrement();
	}
	
	public final void increment() {
		if (this.focused == null) {
			return;
		}
		
		focused.increment();
	}
	
	public final void activate() {	
		if (this.focused == null) {
			return;
		}
		
		focused.refresh();
	}
	

}
