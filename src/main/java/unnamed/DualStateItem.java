package unnamed;

/**
 * Menu item with two labels; which label is shown in the active font swaps between the two states.
 */
public final class DualStateItem extends ValueControl {
    private TextEntry firstText;
    private TextEntry secondText;
    private boolean flipped = false;

    /**
     * Constructs the DualStateItem with given strings.
     */
    public DualStateItem( String first, String second )
    {
        this.firstText = new TextEntry( first, UserInterface.menuInactiveFont );
        this.firstText.setSpacing( 6 );
        super.addChild( this.firstText, 6 );
        this.secondText = new TextEntry( second, UserInterface.menuActiveFont );
        this.secondText.setSpacing( 14 );
        super.addChild( this.secondText, 14 );
        // Width leaves 20 beside the two label widths; height follows the first label only.
        this.width = this.firstText.getWidth() + this.secondText.getWidth() + 20;
        this.height = this.firstText.getHeight();
    }

    /**
     * Restores the default fonts: first label inactive, second label active.
     */
    public final void increment()
    {
        if ( this.flipped )
        {
            this.firstText.setFont( UserInterface.menuInactiveFont );
            this.secondText.setFont( UserInterface.menuActiveFont );
            this.flipped = false;
        }
    }

    /**
     * Marks the item flipped: the first label takes the active font.
     */
    public final void decrement()
    {
        if ( !this.flipped )
        {
            this.firstText.setFont( UserInterface.menuActiveFont );
            this.secondText.setFont( UserInterface.menuInactiveFont );
            this.flipped = true;
        }
    }

    /**
     * Returns to the previous screen, fires the event when flipped, and restores the default fonts.
     */
    public final void refresh()
    {
        // The event fires after leaving the screen and only in the flipped state; the fonts reset
        // either way.
        UserInterface.returnToPreviousScreen();
        if ( this.flipped )
        {
            this.fireEvent();
        }
        this.firstText.setFont( UserInterface.menuInactiveFont );
        this.secondText.setFont( UserInterface.menuActiveFont );
        this.flipped = false;
    }
}
