/*
 * A timed powerup: apply sets the avatar body's restitution to the static restitution (1.0 by
 * default) and shows the bounce message, and expire restores Avatar.bodyRestitution only once it
 * is told the time has run out.
 */
package unnamed;

public final class BouncePowerup extends ItemBase{
    public static float size = 0.0f;
    public static float restitution = 1.0f;
    public static int score = 0;
    public static float duration = 10.0f;
        
    public final int getScore(){
        return score;
    }
    
    public final float getDuration(){
        return duration;
    }
	        
    public final boolean expire(boolean expired) {
        if(expired){
            Avatar.body.restitution = Avatar.bodyRestitution;
            return true;
        }
        
        // Not yet expired, so the item stays and the bounce restitution stays in effect.
        return false;
    }
    
    public final int getLayer(){
        return 1;
    }
    
    public final void apply(){
        Avatar.body.restitution = restitution;
        
        UserInterface.showHudMessage(Messages.bounceMessage);
    }
}
