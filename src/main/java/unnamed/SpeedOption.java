package unnamed;

// Item that changes the body's mass while active.
public final class SpeedOption extends ItemBase {
	

	public static int level;

	public static float minValue;

	public static float scale2 = 1.0f;

	public static float maxValue = 10.0f;
	
    // The getKind method.
    public final int getKind() {
        return level;
    }


    // The getScale method.
    public final float getScale() {
        return maxValue;
    }

    // The getLayer method.
    public final int getLayer() {
        return 2;
    }

    // Apply the item's mass and show the pinball message.
    public final void update() {
        Avatar.body.mass = scale2;
        UserInterface.showHudMessage(Messages.pinballMessage);
    }

    // Restore the normal body mass.
    public final boolean onHit(boolean avatarHit) {
        Avatar.body.mass = Avatar.bodyMass;
        return true;
    }
}
