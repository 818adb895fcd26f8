/*
 * An item that, when applied, stops the avatar's body and shows the brake HUD message; it scores
 * 0, lasts 0, uses layer 1, and expire answers true whatever it is passed.
 */
package unnamed;

public final class BackOption extends ItemBase{
    public static float size = 0;
    
    public final boolean expire(boolean expired) {
        return true;
    }    
    
    public final int getLayer(){
        return 1;
    }
    
    public final int getScore(){
        return 0;
    }
    
    public final float getDuration(){
        return 0;
    }
    
    public final void apply() {
        Avatar.stopBody();
        
        UserInterface.showHudMessage(Messages.brakeMessage);
    }
}
