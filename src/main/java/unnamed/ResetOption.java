package unnamed;

// Item that refills the boost energy when collected.
public final class ResetOption extends ItemBase {

    public static float ballSpeed;


    public ResetOption() {
        this.movable = true;
    }

    public final boolean onHit(boolean avatarHit) {
        return true;
    }

    // getter: kind=0.
    public final int getKind() {
        return 0;
    }

    // getter: scale=0.0f.
    public final float getScale() {
        return 0.0f;
    }

    // getter: layer=2.
    public final int getLayer() {
        return 2;
    }

    public final void update() {
        Avatar.boostEnergy = 1.0F;
        // Show the boost restore message.
        UserInterface.showHudMessage(Messages.boostRestoreMessage);
    }
}
