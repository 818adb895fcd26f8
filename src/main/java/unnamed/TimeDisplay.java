/*
 * HUD timer that renders a millisecond value as MM:SS:hh, counting up toward a target read from
 * its listener instead of jumping there. All instances share one character buffer; the
 * constructor's colons stay, and onRender rewrites every digit before drawing.
 */
package unnamed;

public final class TimeDisplay extends ListItem {
    private static char[] digits = new char[8]; // shared buffer
    private static boolean flag;
    private int value;

    public TimeDisplay() {
        for(int i = 7; i >= 0; i--) {
            digits[i] = '0';
        }
        digits[2] = ':';
        digits[5] = ':';
        width = UserInterface.hudInactiveFont.charsWidth(digits, 0, 8);
        height = UserInterface.hudInactiveFont.lineHeight;
    }

    public final void onUpdate(float dt) { // increment towards target value
        if (listener == null) return;
        int target = listener.combine(eventId, offset);
        // Counts up 75000 per unit of dt, so dt 0.02 adds 1500, then clamps at target, which also
        // pulls the value down if the target fell.
        if (value < target) {
            value += (int)(dt * 75000.0f);
        }
        if (value > target) { // clamp
            value = target;
        }
    }
    
    public final void onRender() {
        // Example: value 83450 gives m 8345 and digits 5, 4, 3, 2, 1, 0, shown as "01:23:45";
        // minutes wrap after 59 because digits[0] uses modulo 6.
        int m = value / 10;

        digits[7] = (char)(m % 10  + '0'); m /= 10; // 1/100 sec
        digits[6] = (char)(m % 10  + '0'); m /= 10;
        digits[4] = (char)(m % 10  + '0'); m /= 10;
        digits[3] = (char)(m % 6   + '0'); m /= 6;
        digits[1] = (char)(m % 10  + '0'); m /= 10;
        digits[0] = (char)(m % 6   + '0');

        int x = getAnchoredX(4);
        int y = getAnchoredY(1);

        // Above 10000 the string is fully active when the tenths digit is 8 or 9, otherwise only
        // the digits are; at or below, it is all active for tenths 6 to 9 and all inactive
        // otherwise.
        if (value > 10000) {
            if (digits[6] > '7') {
                UserInterface.hudActiveFont.drawChars(digits, 0, 8, x, y);
            } else {
                // drawChars returns the x position after the drawn text
                int spacing = UserInterface.hudInactiveFont.characterSpacing;
                int nextX = UserInterface.hudActiveFont.drawChars(digits, 0, 2, x, y) + spacing;
                nextX = UserInterface.hudInactiveFont.drawChars(digits, 2, 1, nextX, y) + spacing;
                nextX = UserInterface.hudActiveFont.drawChars(digits, 3, 2, nextX, y) + spacing;
                nextX = UserInterface.hudInactiveFont.drawChars(digits, 5, 1, nextX, y) + spacing;
                UserInterface.hudActiveFont.drawChars(digits, 6, 2, nextX, y);
            }
        } else {
            if (digits[6] > '5') {
                UserInterface.hudActiveFont.drawChars(digits, 0, 8, x, y);
                if (flag != true) flag = true;
            } else {
                UserInterface.hudInactiveFont.drawChars(digits, 0, 8, x, y);
                flag = false;
            }
        }
    }

    public final void onModeChanged(int newState) {
        switch (newState) {
            case 0:     value = 0; break;
            // Mode 1 jumps straight to the target; other modes leave the value unchanged.
            case 1:     value = listener == null ? 0 : listener.combine(eventId, offset);
        }
    }
}
