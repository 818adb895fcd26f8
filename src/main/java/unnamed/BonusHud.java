/*
 * Draws up to five bonus icons in a row on the HUD, from right to left. The icon count is half the
 * listener's combined value, and the whole row is hidden on alternate beats when little boost time
 * is left.
 */
package unnamed;

public final class BonusHud extends ListItem {
	private static Sprite[] bonusIcons = new Sprite[5];


	static {
		final String sprite = "/data/hud_bonus.png";
		
		// Each of the five icons is a 15x11 cell of one strip image. Only row 0 is stored, and x
		// steps 15 pixels per icon.
		for (int i = 0, x = 0; i < 5; i++, x+= 15) {
			Sprite active   = Sprite.load(sprite, 0, 0);
			Sprite inactive = Sprite.load(sprite, 0, 0);

			active.setRegion(x, 0, 15, 11);
			inactive.setRegion(x, 11, 15, 11);
			
			bonusIcons[i] = active;
		}	
	}

	
	public BonusHud() {
		width  = 15 * bonusIcons.length;
		height = 11;
	}

	public final void onRender() {
		int x = getAnchoredX(12) - 15;
		int y = getAnchoredY(1);
		
		// Each icon takes two units of the combined value, and the count is clamped to 0..5. A
		// value of 7 gives 3 icons.
		int end = super.listener.combine(super.eventId, super.offset) >> 1;
		
		if (end > 5) {
			end = 5;
		}
		else if (end < 0) {
			end = 0;
		}
	
		
		// Icons blink when little time remains.
		
		int fixedNum = BoostState.getRemainingTimeFixed();

		// Below 4096 fixed units, bit 9 flips every 512 units, so all icons vanish on alternate
		// 512-unit spans.
		if (fixedNum < 1 << 12) {
			if ((fixedNum >> 9 & 0x01) == 0) {
				end = 0;
			}
		}

		for (int i = 0; i < end; i++) {
			Sprite icon = bonusIcons[i];
			
			icon.setPosition(x, y);
			x = x - 15;
			
			icon.draw();
		}
	}

}
