package unnamed;

public final class Pickup extends ItemBase {
    public static int level;
    public static float speed;

    public Pickup() { movable = false; }

    public final int getLayer() { return 2; }

    public final int getKind() { return level; }

    public final float getScale() { return 0.0f; }

    public final void update() {
        UserInterface.showHudMessageAt(Messages.pointsMessage, level * Avatar.scoreMultiplier);
    }

    public final boolean onHit(boolean high) { return true; }
}
