/*
 * Draws a 32x32 HUD icon for the current power-up, chosen from the listener's combined value.
 */
package unnamed;

public final class PowerUpHud extends ListItem {
	private static Sprite noneIcon = Sprite.load("/data/hud_pwrup_none.png", 
			0, 0);
	
	private static Sprite bounceIcon = Sprite.load("/data/hud_pwrup_bounce.png", 
			0, 0);
	
	private static Sprite jumpIcon  = Sprite.load("/data/hud_pwrup_jump.png", 
			0, 0);
	
	private static Sprite brakeIcon = Sprite.load("/data/hud_pwrup_brake.png", 
			0, 0);

	
	public PowerUpHud() {
		super.width = 32;
		super.height = 32;
	}
	
	public final void onRender() {  
		int x = this.getAnchoredX(4);
		int y = this.getAnchoredY(1);
		
		// 1 shows bounce, 2 jump and 3 brake; any other value, such as 0, shows the empty icon.
		// Each icon is placed at the anchored position before drawing.
		int current = super.listener.combine(super.eventId, super.offset);

		switch (current) {  
		case 1:
			bounceIcon.setPosition(x, y);
			bounceIcon.draw();
			
			break;
			
		case 2:
			jumpIcon.setPosition(x, y);
			jumpIcon.draw();
			
			break;
			
		case 3:
			brakeIcon.setPosition(x, y);
			brakeIcon.draw();
			
			break;

		default:
			noneIcon.setPosition(x, y);
			noneIcon.draw();
			break;
		}
	}

}
