package unnamed;

// Item that refills the boost energy when collected.
public final class ResetOption extends ItemBase {

    public static float size;


    public ResetOption() {
        this.movable = true;
    }

    /**
     * There is nothing to undo, so expiry always succeeds.
     */
    public final boolean expire(boolean expired) {
        return true;
    }

    public final int getScore() {
        return 0;
    }

    public final float getDuration() {
        return 0.0f;
    }

    public final int getLayer() {
        return 2;
    }

    /**
     * 1.0 is full boost energy.
     */
    public final void apply() {
        Avatar.boostEnergy = 1.0F;
        // Show the boost restore message.
        UserInterface.showHudMessage(Messages.boostRestoreMessage);
    }
}
