/*
 * Shows progress toward the level goal as five characters, 'AB/CD'. The first two are the
 * listener's combined value and the last two are Level.getGoalCount, each cut to its last two
 * digits. The constructor sizes the item from the text '00/00'.
 */
package unnamed;

public final class TimerDisplay extends ListItem {
	private static char[] digits = new char[5];
	
	public TimerDisplay() {
		for (int i = 4; i >= 0; i--) {
			digits[i] = '0';
		}
		
		digits[2] = '/';
		
		super.width = UserInterface.hudInactiveFont.charsWidth(digits, 0, 5);	
		super.height = UserInterface.hudInactiveFont.lineHeight;
	}

	
	public final void onRender() {
		int mod = Level.getGoalCount();
		int div = mod;
		
		// A goal count of 12 with a combined value of 7 gives '07/12'; a goal count of 123 would
		// show as 23.
		mod = div % 10;
		div = div / 10;
		digits[4] = (char)(mod + '0');
		
		mod = div % 10;
		div = div / 10;
		digits[3] = (char)(mod + '0');
		
		int filled = super.listener.combine(super.eventId, super.offset);
		
		mod = filled % 10;
		div = filled / 10;
		digits[1] = (char)(mod + '0');
		
		mod = div % 10;
		digits[0] = (char)(mod + '0');
		
		int x = this.getAnchoredX(4);
		int y = this.getAnchoredY(1);

		UserInterface.hudActiveFont.drawChars(digits ,0, 5, x, y);
	}
	
}
