package unnamed;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.World;

public final class Renderer extends LayoutBox {
	
	private ValueControl scene;
	
	private int clearColor;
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
	
	public final void setScene(ValueControl entryPoint) {
		if (this.scene != null) {
			this.scene.onBlur();
		}
		
		this.scene = entryPoint;
		
		if (this.scene != null) {
			this.scene.onFocus();
		}
	}
	
	public final void focusPrevious() {
		if (this.scene == null) {
			return;
		}

		ValueControl next = this.scene.prev;
		
		if (next == null) {
			return;
		}
		
		next.onFocus();
		this.scene.onBlur();
				
		this.scene = next;
	}
	
	public final void focusNext() {
		if (this.scene == null) {
			return;
		}

		ValueControl next = this.scene.next;
		
		if (next == null) {
			return;
		}
		
		this.scene.onBlur();
		next.onFocus();
		
		this.scene = next;
	}
	
	public final void decrement() {
		if (this.scene == null) {
			return;
		}
		
		this.scene.decrement();
	}
	
	public final void increment() {
		if (this.scene == null) {
			return;
		}
		
		scene.increment();
	}
	
	public final void activate() {	
		if (this.scene == null) {
			return;
		}
		
		scene.refresh();
	}
	

}
