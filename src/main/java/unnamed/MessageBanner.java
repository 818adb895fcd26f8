/*
 * Shows one centered header-font message that fades in, stays, then rises off the top and
 * disappears, with an optional number spliced in at a '^' mark. show and showValue start the
 * sequence. update must be called each frame with elapsed seconds to advance the timer and state.
 * draw renders the current text, using progress as the font's character spacing. The formatted
 * text lives in a static char buffer shared by every instance.
 */
package unnamed;

public final class MessageBanner {
	private String text;
	private float timer = 0;
	private int flags   = 0;
	private int yPos    = 120;
	private int value   = 0;
	/**
	 * Character spacing used while drawing; it shrinks to 0 while fading in and grows while
	 * rising.
	 */
	private int progress;
	
	private static final int HIDDEN  = 0;
	private static final int FADE_IN = 1;
	private static final int VISIBLE = 2;
	private static final int FADE_UP = 3;
	
	private static final int MAX_VALUE_CHARS = 30;
	/**
	 * Holds the text with the number filled in. A bufferLength of 0 makes draw use the plain text
	 * instead.
	 */
	private static char[] buffer = new char[MAX_VALUE_CHARS];
	private int bufferLength;
	
	public final void show(String str) {
		this.text  = str;
		this.flags = FADE_IN;
		this.timer = 0.2f;   // fade animation length
		this.yPos  = 120 - UserInterface.headerFont.lineHeight;
		
		this.bufferLength = 0; // clean buffer
		this.value = 0;
	}
	
	public final void showValue(String str, int n) {
		// Strings are compared by reference, so points only accumulate for the points message
		// object itself, and only while it is fully visible.
		if (flags == VISIBLE && str == this.text && str == Messages.pointsMessage) {
			// add to the points already displayed
			
			n += this.value;
			this.timer = 3.0f; // reset timer
			this.bufferLength = 0; // clean buffer
		}
		else {
			this.show(str);
		}
		
		this.value = n;

		// Example: 'Score ^ pts' with n 250 fills the buffer with the 13 characters 'Score 250
		// pts'. Text without '^' is shown as is.
		int placeholder = str.indexOf('^');
		
		if (placeholder == -1) {
			return;
		}
		

		// The prefix before the mark is copied, cut to 30 characters.
		if (placeholder != 0) {
			int length = placeholder;
			
			if (placeholder > MAX_VALUE_CHARS) {
				length = MAX_VALUE_CHARS;
			}
			
			str.getChars(0, length, buffer, 0);
			this.bufferLength = this.bufferLength + length;
		}
		
		if (this.bufferLength == MAX_VALUE_CHARS) {
			return;
		}
		
		// A negative number is written as a minus sign followed by its magnitude.
		if (n < 0) {
			n = -n;
			buffer[(this.bufferLength)++] = '-';
		}
		
		int fill = digitCount(n);
		
		if (bufferLength + fill > MAX_VALUE_CHARS) {
			fill = MAX_VALUE_CHARS - bufferLength;
		}
		
		// Digits are written from the last place back, so the lowest digit lands rightmost. When
		// space is short, only the lowest fill digits are written and the highest are dropped.
		for (int place = (fill - 1); place >= 0; n = (n / 10), place--) {
			int digit = n % 10;
			
			buffer[bufferLength + place] = (char)(digit + '0');
		}
		
		this.bufferLength = this.bufferLength + fill;
		
		// Text after the mark is appended, cut to fit the 30-character buffer.
		if (str.length() > placeholder + 1 && bufferLength < MAX_VALUE_CHARS) {

			int remainder = (str.length()) - (placeholder + 1);
			
			if (this.bufferLength + remainder > MAX_VALUE_CHARS) {
				remainder = MAX_VALUE_CHARS - this.bufferLength;
			}
			
			str.getChars(placeholder + 1, placeholder + 1 + remainder, 
					buffer, this.bufferLength);
			
			this.bufferLength = this.bufferLength + remainder;
		}
	}
	
	/**
	 * Counts decimal digits, with a minimum of one: 0 gives 1 and 250 gives 3. A negative value
	 * also counts its sign.
	 */
	private int digitCount(int value) {
		int count = 0;
		
		if (value < 0) {
			value = -value;
			count++;
		}
		
		do {
			value /= 10;
			count++;
		}
		while (value > 0);
		
		return count;
	}
	
	/**
	 * The timer counts down by dt. At zero the state steps FADE_IN (0.2 s), VISIBLE (3 s), FADE_UP
	 * (0.7 s), then HIDDEN, which clears the text, buffer and value.
	 */
	public final void update(float dt) {		
		timer -= dt;
		
		if (timer <= 0) {
			switch (flags) {
			case FADE_IN:
				flags = VISIBLE;
				timer = 3.0f; // visibility time
				
				progress = 0;
				
				break;
			case VISIBLE:
				flags = FADE_UP;
				timer = 0.7f;
				
				break;
			case FADE_UP:
				flags = HIDDEN;
				timer = 0;
				text  = null;
				bufferLength = 0;
				value = 0;
				
				break;
			default:
				timer = 0;
				break;
			}
		}
	
		switch (flags) {
		case FADE_IN:
			// in reverse
			
			progress = (int)((timer) * 100.0f); // 0.2s
			
			break;
		case FADE_UP:
			// Over the 0.7 s, spacing grows from 0 to 140. Meanwhile yPos moves from 120 minus the
			// line height down to minus the line height, lifting the text off the top.
			progress = (int)(((0.7f) - timer) * (100.0f * 2));
			this.yPos = (int)(timer * (120.0f / 0.7f)) - UserInterface.headerFont.lineHeight;
			
			break;}
	}
	
	public final void draw() {
		int oldSpace = UserInterface.headerFont.characterSpacing;

		UserInterface.headerFont.setCharacterSpacing(this.progress);
		
		// Spacing is set before measuring, so centering includes the spread letters.
		if (this.bufferLength != 0) {
			int width = UserInterface.headerFont.charsWidth(buffer, 0, bufferLength);
			int x = (UserInterface.getScreenWidth() >> 1) - (width >> 1);

			UserInterface.headerFont.drawChars(buffer, 0, bufferLength, x, this.yPos);
		}
		else if (text != null) {
			int width = UserInterface.headerFont.stringWidth(this.text);
			int x = (UserInterface.getScreenWidth() >> 1) - (width >> 1);

			UserInterface.headerFont.drawString(this.text, x, this.yPos);
		}
		
		UserInterface.headerFont.setCharacterSpacing(oldSpace);  // restore
	}
	
	public final void reset() {
		text  = null;
		timer = 0;
		flags = 0;
		yPos  = 120;
		progress = 0;
		bufferLength = 0;
		
		for (int i = 0; i < MAX_VALUE_CHARS; i++) {
			buffer[i] = '0';
		}
	}
}
