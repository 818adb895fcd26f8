package unnamed;

/**
 * Label showing a number that counts toward a target value supplied by its listener.
 * <p>
 * onUpdate counts toward the target; onModeChanged clears the value (mode 0) or syncs it to the target (mode 1).
 * onRender draws the leading zeros in the inactive font and the significant digits in the active font.
 * @see ListItem
 */
public final class CountText extends ListItem {

	   // Counting speed in units per second.
	    private static float countSpeed = 60.0f * 125.0f;

	   // Digit buffer: nine characters, with an optional leading '-'.
	    private static char[] digits = new char[9];

	   // Value currently shown; may lag behind the target while counting.
	    public int displayValue;


    /**
     * Width is measured on nine characters at spacing -2 in the active font, so the label always
     * reserves room for a full nine-digit number.
     */
    public CountText() {
        // Prefill 9 zeros.
        for (int i = 8; i >= 0; --i) {
            digits[i] = '0';
        }

        RichText font;
        int savedSpacing = (font = UserInterface.hudActiveFont).characterSpacing;
        font.setCharacterSpacing(-2);
        this.width = font.charsWidth(digits, 0, 9);
        this.height = UserInterface.hudInactiveFont.lineHeight;
        font.setCharacterSpacing(savedSpacing);
    }

    public static final void setCountSpeed(float speed) {
        countSpeed = speed;
    }

    
    // Counts toward the target, never staying more than three seconds' worth behind when counting up.
    public final void onUpdate(float elapsedTime) {
        // Without a listener the target is 0.
        int target = (super.listener == null) ? 0 : super.listener.combine(eventId, offset);

        if (displayValue < target) {
            int n2;
            // At the default 7500 per second the lag limit is 22500. Counting from 0 to 100000
            // jumps to 77500 first. A speed of 0 never moves the value.
            if (countSpeed != 0.0f && (n2 = (int) (countSpeed * 3.0f)) < target - displayValue) {
                displayValue = target - n2;
            }
            displayValue += (int) (elapsedTime * countSpeed);
            if (displayValue > target) {
                displayValue = target;
            }
        } else if (displayValue > target) {
            // Counting down has no lag limit.
            displayValue -= (int) (elapsedTime * countSpeed);
            if (displayValue < target) {
                displayValue = target;
            }
        }
    }

    
    public final void onRender() {
        int value = (displayValue < 0) ? -(displayValue) : displayValue;

        int lastIndex = 9;
        for (int i = 8; i >= 0; --i) {
            char c;
            // Once value is 0 the rest are '0'. For 1234 the digits are "000001234" and lastIndex
            // is 5. For 0, lastIndex stays 9 and every digit is drawn inactive.
            digits[i] = c = ((value == 0) ? '0' : (char) (value % 10 + 48));
            value /= 10;
            if (c != '0') lastIndex = i;
        }
        // The minus sign replaces the last leading zero, and only when one exists.
        if (displayValue < 0 && lastIndex > 0) {
            digits[--lastIndex] = '-';
        }
        
        int drawX = super.getAnchoredX(4);
        int drawY = super.getAnchoredY(1);
        
        // Draw the leading characters in the inactive font.
        if (lastIndex != 0) {
        	RichText font;
            int savedSpacing = (font = UserInterface.hudInactiveFont).characterSpacing;
            font.setCharacterSpacing(-2);
        
            // The active run starts where this run ended, pulled in 2 to match the character
            // spacing.
            drawX = font.drawChars(digits, 0, lastIndex, drawX, drawY) - 2;
        	font.setCharacterSpacing(savedSpacing);
        }

        // Draw the significant digits in the active font.
        RichText font2; int savedSpacing = (font2 = UserInterface.hudActiveFont).characterSpacing;
        font2.setCharacterSpacing(-2);
        font2.drawChars(digits, lastIndex, 9 - lastIndex, drawX, drawY);
        font2.setCharacterSpacing(savedSpacing);
    }

    
    public final void onModeChanged(int mode) {
        switch (mode) {
            case 0:
                displayValue = 0;
                break;
            case 1:
                displayValue = (super.listener == null) ? 0 : super.listener.combine(eventId, offset);
                break;
        }
    }
}
