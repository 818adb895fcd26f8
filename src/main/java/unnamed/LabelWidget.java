/*
 * A six-character name editor. increment and decrement move the cursor with wraparound. onFocus
 * and onBlur queue a step of -1 or +1, which the next onUpdate applies to the character under the
 * cursor by cycling through HighScoreTable's alphabet. value holds the encoded name, and refresh
 * re-encodes the label and fires an event.
 */
package unnamed;

public final class LabelWidget extends ValueControl
{
	private int cursor, pendingMove;
	private char[] label;
	
	public LabelWidget()
	{
		label = new char[6];

		final char[] initial = {'P', 'L', 'A', 'Y', 'E', 'R'};
		
		for (int i = 0; i < label.length; i++)
			label[i] = initial[i];
		
		value = HighScoreTable.encodeName(label);
		// Each character cell is 13 pixels wide.
		width = 13 * label.length;
		height = UserInterface.headerFont.lineHeight + (UserInterface.bulletSprite4.height << 1);
	}

	public final void onUpdate(final float dt)
	{
		int index;
		if ((index = HighScoreTable.indexOfChar(label[cursor])) == -1)
			index = 0;
		index += pendingMove;
		// Indexes wrap within 1..L-1, where L is the alphabet length, so index 0 is never chosen.
		// For example, 1 - 1 becomes L - 1, and L - 1 + 1 becomes 1.
		if (index < 1) index += HighScoreTable.alphabet.length - 1;
		if (index >= HighScoreTable.alphabet.length) index -= HighScoreTable.alphabet.length - 1;
		label[cursor] = HighScoreTable.charForIndex(index);
		pendingMove = 0;
	}
	
	public final boolean setValue(int value)
	{
		this.value = value;
		
		// Characters after the decoded ones are set to 0, and onRender skips those cells.
		for (int index = HighScoreTable.decodeName(this.value, label); index < label.length; index++)
			label[index] = 0;
		
		return true;
	}
	
	public final void increment()
	{
		if (++cursor >= label.length) cursor -= label.length;
	}
	
	public final void decrement()
	{
		if (--cursor < 0) cursor += label.length;
	}
	
	public final void onRender()
	{
		// Centres the marker sprite on the cursor's 13-pixel cell.
		int x = getAnchoredX(4) + 6 + cursor * 13 - (UserInterface.bulletSprite4.width >> 1);
		int y = getAnchoredY(1);
		
		/*
		 * Blink the cursor markers
		 */
		if (((UserInterface.elapsedTicks >> 9) & 0x1) == 1)
		{
			UserInterface.bulletSprite4.setPosition(x, y);
			UserInterface.bulletSprite4.draw();
			int y2 = getAnchoredY(3) + 4 - UserInterface.bulletSprite6.height;
			UserInterface.bulletSprite6.setPosition(x, y2);
			UserInterface.bulletSprite6.draw();
		}
		
		else
		{
			UserInterface.bulletSprite5.setPosition(x, y);
			UserInterface.bulletSprite5.draw();
			int y2 = getAnchoredY(3) + 4 - UserInterface.bulletSprite7.height;
			UserInterface.bulletSprite7.setPosition(x, y2);
			UserInterface.bulletSprite7.draw();
		}

		x = getAnchoredX(4) + 6;
		y = getAnchoredY(2);
		
		for (int i = 0; i < label.length; i++)
		{
			final char c;
			
			if ((c = label[i]) != 0)
				UserInterface.headerFont.drawChar(c, x, y);
			
			x += 13;
		}
	}
	
	public final void onModeChanged(int mode)
	{
		cursor = 0;
		pendingMove = 0;
	}
	
	/**
	 * Focus steps the character back one and blur steps it forward one. The step is applied on the
	 * next onUpdate.
	 */
	public final void onFocus() { pendingMove = -1; }
	public final void onBlur() { pendingMove = 1; }

	public final void refresh()
	{
		value = HighScoreTable.encodeName(label);
		fireEvent();
	}
}
