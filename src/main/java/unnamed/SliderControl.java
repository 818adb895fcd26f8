/*
 * Shows a numeric value in a menu as a row of segment sprites and moves it in whole steps. The
 * range 0 to width is split into steps equal parts. decrement and increment move one step and fire
 * an event, and setValue snaps an outside value down to a step. onRender draws filled segments for
 * the current step and empty ones for the rest. Focus swaps both the label font and the segment
 * sprites.
 */
package unnamed;

public final class SliderControl extends ValueControl
{
    private TextEntry label;
    /**
     * Segment count, at least 1; step runs from 0, or 1 without allowZero, up to this value.
     */
    private int steps;
    private int step;
    private int maxValue;
    private boolean allowZero;
    private boolean focused;
    /**
     * Shared by every slider and loaded on the first construction.
     */
    private static Sprite startImage;
    private static Sprite endImage;
    private static Sprite focusedStart;
    private static Sprite focusedEnd;

    public SliderControl(final String label, int steps, int width,
        final boolean allowZero)
    {
        this.allowZero = allowZero;

        // All four sprites are regions of one sheet; a NullPointerException while loading is
        // rethrown as a RuntimeException.
        if (startImage == null || endImage == null || focusedStart == null ||
                focusedEnd == null)
        {
            try
            {
                focusedStart = Sprite.load("/data/ui_bullets.png", 0, 0);
                focusedEnd = Sprite.load("/data/ui_bullets.png", 0, 0);
                startImage = Sprite.load("/data/ui_bullets.png", 0, 0);
                endImage = Sprite.load("/data/ui_bullets.png", 0, 0);
                focusedStart.setRegion(0, 26, 9, 13);
                focusedEnd.setRegion(9, 26, 9, 13);
                startImage.setRegion(0, 39, 9, 13);
                endImage.setRegion(9, 39, 9, 13);
            }
            catch (NullPointerException e)
            {
                throw new RuntimeException("SliderControl.contructor(): Failed to load slider segments bitmap \"/data/ui_bullets.png\"");
            }
        }

        if (width < 1)
        {
            width = 1;
        }

        if (steps < 1)
        {
            steps = 1;
        }

        this.steps = steps;
        this.maxValue = width;
        // A new slider starts at full value.
        this.step = this.steps;
        super.value = this.maxValue;
        super.width = -1;
        // Twice the inactive font's line height.
        super.height = UserInterface.menuInactiveFont.lineHeight << 1;
        this.label = new TextEntry(label, UserInterface.menuInactiveFont);
        this.label.setSpacing(9);
        super.addChild(this.label, 9);
    }

    /**
     * Never goes below 1, or 0 with allowZero, and the event fires even when the step did not
     * change.
     */
    public final void decrement()
    {
        if (--this.step <= (this.allowZero ? 0 : 1))
        {
            this.step = (this.allowZero ? 0 : 1);
        }

        // Integer division truncates: with 3 steps and maxValue 100, step 1 gives 33.
        super.value = this.step * this.maxValue / this.steps;
        super.fireEvent();
    }

    public final void increment()
    {
        if (++this.step >= this.steps)
        {
            this.step = this.steps;
            // At the top the value is set to exactly maxValue.
            super.value = this.maxValue;
        }
        else
        {
            super.value = this.step * this.maxValue / this.steps;
        }

        super.fireEvent();
    }

    public final void onFocus()
    {
        this.label.setFont(UserInterface.menuActiveFont);
        this.focused = true;
    }

    public final void onBlur()
    {
        this.label.setFont(UserInterface.menuInactiveFont);
        this.focused = false;
    }

    public final void onRender()
    {
        if (startImage == null || focusedStart == null || endImage == null ||
                focusedEnd == null)
        {
            return;
        }

        Sprite ss = null;
        Sprite es = null;

        if (this.focused)
        {
            ss = focusedStart;
            es = focusedEnd;
            // Each arrow shows only when a step can still move in that direction.
            UserInterface.drawArrows(this, this.step > (this.allowZero ? 0 : 1),
                this.step < this.steps);
        }
        else
        {
            ss = startImage;
            es = endImage;
        }

        int quadWidth = ss.width;
        int quadHeight = ss.height;
        int cursor = super.getAnchoredX(8);
        // Drawing starts at the right end, half the bar width minus one segment past the anchor;
        // 9-pixel segments and 10 steps start 36 pixels right of it.
        int barWidth = quadWidth * this.steps >> 1;
        barWidth -= quadWidth;
        cursor += barWidth;
        // Centres the segments a quarter of the control height below the anchor, the middle of its
        // upper half.
        int y = super.getAnchoredY(2) + (super.height >> 2) - (quadHeight >> 1);
        // segments are drawn right to left: empty ones first, then filled ones
        int count = this.steps - this.step;

        while (count-- != 0)
        {
            es.setPosition(cursor, y);
            es.draw();
            cursor -= quadWidth;
        }

        count = this.step;

        while (count-- != 0)
        {
            ss.setPosition(cursor, y);
            ss.draw();
            cursor -= quadWidth;
        }
    }

    /**
     * Snaps to a step by truncation and clamps out-of-range input. With 10 steps and maxValue 100,
     * setValue(37) gives step 3 and value 30 and returns false; exact step values return true.
     */
    public final boolean setValue(final int value)
    {
        this.step = value * this.steps / this.maxValue;

        if (this.step > this.steps)
        {
            this.step = this.steps;
        }
        else if (this.step < (this.allowZero ? 0 : 1))
        {
            this.step = (this.allowZero ? 0 : 1);
        }

        super.value = this.step * this.maxValue / this.steps;

        if (super.value == value)
        {
            return true;
        }

        return false;
    }
}
