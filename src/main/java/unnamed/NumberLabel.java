package unnamed;

/* draws a number at the given position using the given boolean
   as flag whether to use the alternative font */
public final class NumberLabel extends ListItem
{
    /* variables */
    private static char[] buffer=new char[6]; // buffer for the characters to draw
    
    private int spacing=0; // font setting applied while measuring and drawing
    
    private boolean useAltDisplay; // indicates whether boolean is set

    public NumberLabel()
    {
        /* initialize for later manipulation */
        RichText font=UserInterface.hudActiveFont;
        setSpacing(font.characterSpacing);
        height=font.lineHeight;
    }


    /* sets the font setting and measures the width of six characters */
    public final NumberLabel setSpacing(int spacing)
    {
        // The font is shared, so its spacing is swapped in for measuring and restored afterwards,
        // leaving other users unaffected.
        RichText font=UserInterface.hudActiveFont;

        this.spacing=spacing;
        int savedSpacing=font.characterSpacing; // backup
        font.setCharacterSpacing(this.spacing);

        // draw maximum characters and with it obtain the adequate width
        for(int index=0; index<6; index++)
            { buffer[index]='0'; } // general placeholder character

        // The width is fixed at six '0' glyphs, however many characters onRender draws later.
        width=font.charsWidth(buffer, 0, 6); // set widget size (based on 6 characters)

        font.setCharacterSpacing(savedSpacing);

        invalidate();

        return this; /* chainable */
    }


    /* sets the boolean to use the alternative font */
    public final NumberLabel setUseAltDisplay(boolean useAltDisplay) { this.useAltDisplay=useAltDisplay; return this; }

    /**
     * The six-character buffer is static and shared by all labels; decodeName refills it before
     * each draw.
     */
    public final void onRender()
    {
        // retrieve number and display it
        int count=HighScoreTable.decodeName(super.listener.combine(eventId, offset), buffer);

        // set alternative font if necessary
        RichText font=UserInterface.hudActiveFont;
        // Bit 9 of the tick count flips every 512 ticks, so the alternative display blinks: ticks
        // 0 to 511 use the inactive font and 512 to 1023 the active one.
        if(useAltDisplay&&(UserInterface.elapsedTicks>>9&1)!=1)
            { font=UserInterface.hudInactiveFont; }
        
        // The same save and restore as in setSpacing keeps the shared font's spacing unchanged for
        // other users.
        int savedSpacing=font.characterSpacing;
        font.setCharacterSpacing(this.spacing);
        font.drawChars(buffer, 0, count, getAnchoredX(4), getAnchoredY(1)); // draw the correct length substring of the buffer
        font.setCharacterSpacing(savedSpacing);
    }
}
