package unnamed;

/**
 * A text node whose width follows its text, font and spacing. Null text measures 0 wide and draws
 * nothing.
 */
public class TextEntry extends LayoutNode {

    // Text to display.
    public String text;

    // Font used to measure and draw the text.
    private RichText font;

    // Character spacing applied to the font for this text.
    private int spacing = 0;


    /**
     * Creates a new text entry with the given string and font.
     */
    public TextEntry(String text, RichText font) {
        this.text = text;
        this.font = font;

        // The constructor measures with the font's current spacing and then keeps that spacing as
        // its own.
        this.spacing = font.characterSpacing;
        this.width = (this.text == null) ? 0 : font.stringWidth(this.text);
        this.height = font.lineHeight;
    }

    public final TextEntry setText(String text) {
        this.text = text;

        this.measure();

        return this;
    }

    /**
     * The new font's own spacing is adopted, so measuring needs no save and restore.
     */
    public final TextEntry setFont(RichText font) {
        this.font = font;

        // Take over the new font's spacing and re-measure.
        this.spacing = font.characterSpacing;
        this.width = (this.text == null) ? 0 : font.stringWidth(this.text);

        this.invalidate();

        return this;
    }

    public final TextEntry setSpacing(int spacing) {
        // Update the character spacing and re-measure with it.
        this.spacing = spacing;

        this.measure();

        return this;
    }

    // Measures the text with this entry's spacing, then restores the font's own spacing.
    private void measure() {
        // Spacing is state held by the font and shared with its other users, so it is restored
        // after measuring.
        int savedSpacing = this.font.characterSpacing;
        this.font.setCharacterSpacing(this.spacing);
        this.width = (this.text == null) ? 0 : this.font.stringWidth(this.text);
        this.font.setCharacterSpacing(savedSpacing);

        this.invalidate();
    }


    /**
     * Renders the current text using the stored character spacing.
     */
    public void onRender() {
        // Bail if there is no string to render.
        if (this.text == null) {
            return;
        }

        // Save the old character spacing.
        int savedSpacing = this.font.characterSpacing;

        // Set the character spacing stored in this object.
        this.font.setCharacterSpacing(this.spacing);

        // Draw the text.
        this.font.drawString(this.text, 
            this.getAnchoredX(4), 
            this.getAnchoredY(1));

        // Restore the old character spacing.
        this.font.setCharacterSpacing(savedSpacing);
    }
}
