package unnamed;

public final class BackOption extends ItemBase{
    public static float defaultValue = 0;
    
    public final boolean onHit(boolean ready) {
        return true;
    }    
    
    public final int getLayer(){
        return 1;
    }
    
    public final int getKind(){
        return 0;
    }
    
    public final float getScale(){
        return 0;
    }
    
    public final void update() {
        Avatar.releaseBody();
        
        UserInterface.showHudMessage(Messages.brakeMessage);
    }
}
