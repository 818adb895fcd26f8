package unnamed;

// Item that changes the body's mass while active.
public final class SpeedOption extends ItemBase {
	

	public static int score;

	public static float size;

	/**
	 * This mass is static, so every instance applies the same value.
	 */
	public static float mass = 1.0f;

	public static float duration = 10.0f;
	
    public final int getScore() {
        return score;
    }


    public final float getDuration() {
        return duration;
    }

    public final int getLayer() {
        return 2;
    }

    // Apply the item's mass and show the pinball message.
    public final void apply() {
        Avatar.body.mass = mass;
        UserInterface.showHudMessage(Messages.pinballMessage);
    }

    // Restore the normal body mass.
    public final boolean expire(boolean expired) {
        // The default body mass is restored whatever the expired flag says.
        Avatar.body.mass = Avatar.bodyMass;
        return true;
    }
}
