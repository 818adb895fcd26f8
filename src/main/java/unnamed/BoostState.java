package unnamed;

/* describes the state of the scoring bonus */
public final class BoostState extends ItemBase
{
    /* variables */
    public static float size;
    public static int score;

    /* times */
    public static float duration=10.0f; // how long the bonus lasts
    private static float remainingTime; // remaining boost time (or none if zero)

    /* housekeeping, etc */
    private int instanceId; // needed to only acknowledge the first boost
    private static boolean armed, consumed;

    /* instantiation */
    public BoostState() // constructor
    {
        movable=false;
        // Ids count up from 0 in creation order. Call resetAll before building a new set so that
        // the first item gets id 0 and the last one matches instanceCount-1.
        instanceId=instanceCount++;
    }

    private static int instanceCount;

    public final int getScore() { return score; }

    public final float getDuration() { return duration; }

    public final int getLayer() { return 2; }

    /* raises the score multiplier and shows the bonus message */
    public final void apply()
    {
        // The multiplier goes 1, 2, 4, 6, 8, 10 and then stays at 10.
        if(Avatar.scoreMultiplier==1)
            { Avatar.scoreMultiplier=2; }
        else
            {
                // get new multiplier but truncate to maximum
                Avatar.scoreMultiplier+=2;
                if(Avatar.scoreMultiplier>10)
                    { Avatar.scoreMultiplier=10; }
            }
        
        // This counts on every apply, even when the multiplier is already capped.
        Avatar.goalsCollected++;
        
        UserInterface.showHudMessageAt(Messages.bonusMessage, Avatar.scoreMultiplier);
    }

    /**
     * Returns the given flag unchanged. Only a true flag drops the multiplier to 1, and the
     * message shows only if it was above 1.
     */
    public final boolean expire(boolean expired)
    {
        if(expired)
            {
                /* upon getting hit, discard boost and give some feedback */
                if(Avatar.scoreMultiplier>1)
                    {
                        Avatar.scoreMultiplier=1;
                        UserInterface.showHudMessage(Messages.bonusLostMessage);
                    }
                return true;
            }
        else return false;
    }

    public final float getRemaining() { return remainingTime; }
    public final void setRemaining(float remaining) { remainingTime=remaining; }

    /* advances by the given time step; the shared remaining time is decremented only once per round */
    public final void update(float delta_t)
    {
        // remainingTime is shared by all items. Once armed, the first update to run takes the
        // single decrement and consumes it, so the other items' updates leave the time alone for
        // the round.
        if(armed&&!consumed)
            {
                remainingTime-=delta_t;
                armed=false; consumed=true;
            }

        advance(delta_t); /* process events */
    }

    /* the first item (id 0) arms the shared decrement */
    private static void activate(int id) { if(id==0) { if(!armed) { armed=true; consumed=false; } } }

    /* reset active flag after last boost item was called */
    private static void deactivate(int id) { if(id==instanceCount-1) { if(consumed) armed=false; } }

    public final void beforeUpdate() { activate(instanceId); }

    public final void afterUpdate() { deactivate(instanceId); }


    public static final void resetAll() { instanceCount=0; consumed=false; }

    /* returns the current remaining time multiplied by 1024 (10 fixed bits) */
    public static final int getRemainingTimeFixed()
    {
        // Negative times clamp to 0, and adding 0.5 rounds to the nearest step. For example,
        // 0.0007 s gives 0.72+0.5, which is stored as 1.
        return (int)(Math.max(0, remainingTime)*1024+0.5f/* for correct discretization */);
    }
}
