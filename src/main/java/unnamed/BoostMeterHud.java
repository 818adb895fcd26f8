package unnamed;

/* boost time/energy indicator */
public final class BoostMeterHud extends ListItem
{
    private static Sprite upperSprite, lowerSprite;
    private static float barWidth;
    // attributes
    public float fillFraction=0;
    private static float fillSpeed=0.15f; /* maximum change of the fill fraction per time unit */

    static // init with sprite information
    {
        // Both sprites load the same image so that each can keep its own display region.
        upperSprite=Sprite.load("/data/hud_boost_meter.png", 0, 0); // read images
        lowerSprite=Sprite.load("/data/hud_boost_meter.png", 0, 0);
        
        // reduce the region
        int width=upperSprite.frameWidth, height=upperSprite.frameHeight;
        
        // the image holds the filled bar in its upper half and the empty bar in its lower half
        height>>=1;
        
        upperSprite.setRegion(0, 0, width, height); // set the display region, it was a full image before
        // The empty half starts at the halved height. For example, a 32-pixel image gives two
        // 16-pixel rows, at y 0 and y 16.
        lowerSprite.setRegion(0, height, width, height);
        
        // store width
        barWidth=upperSprite.frameWidth;
    }
    
    /**
     * Each new meter overwrites the shared static fill speed. A duration of zero or less falls
     * back to a third of the boost energy instead of dividing.
     */
    public BoostMeterHud()
    {
        width=upperSprite.frameWidth;
        height=upperSprite.height;

        // set fill speed according to the current boost
        fillSpeed=((Avatar.boostDuration<=0)?(Avatar.boostEnergy/3):(Avatar.boostCost/Avatar.boostDuration));
    }

    /**
     * Moves the fill toward the target by at most delta*fillSpeed and clamps so it never
     * overshoots. For example, with speed 0.15 and delta 2, a fill of 0.2 reaches a target of 0.4
     * in one step.
     */
    public final void onUpdate(float delta)
    {         
        if(super.listener==null) return;
        
        // For example, a value of 750 gives a target of 0.75 of the bar.
        float target=(float)super.listener.combine(eventId, offset)/1000; // normalize the fixed point number
        
        // use fill speed to limit changes
        if(fillFraction<target) { fillFraction+=delta*fillSpeed; if(fillFraction>target) { fillFraction=target; } }
        else if(fillFraction>target) { fillFraction-=delta*fillSpeed; if(fillFraction<target) { fillFraction=target; } }
    }

    public final void onRender()
    {
        // draw the background bar and the filled part
        int hOffset=getAnchoredX(4), vOffset=getAnchoredY(1);
        
        // draw inactive bar
        lowerSprite.setPosition(hOffset, vOffset); // set object position
        lowerSprite.draw();

        // draw the filled part, clipped to the fill fraction
        upperSprite.setPosition(hOffset, vOffset);
        // The clip width is the fill fraction of the full bar width, so 0.5 of 80 pixels draws 40.
        upperSprite.setRegion(0, 0, (int)(fillFraction*barWidth), height);
        upperSprite.draw();
    }
}
