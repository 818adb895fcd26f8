package unnamed;

public final class BouncePowerup extends ItemBase{
    public static float baseAxis = 0.0f;
    public static float bounceAxis = 1.0f;
    public static int kind = 0;
    public static float scale = 10.0f;
        
    public final int getKind(){
        return kind;
    }
    
    public final float getScale(){
        return scale;
    }
	        
    public final boolean onHit(boolean r) {
        if(r){
            Avatar.body.restitution = Avatar.bodyRestitution;
            return true;
        }
        
        return false;
    }
    
    public final int getLayer(){
        return 1;
    }
    
    public final void update(){
        Avatar.body.restitution = bounceAxis;
        
        UserInterface.showHudMessage(Messages.bounceMessage);
    }
}
