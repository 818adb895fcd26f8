/*
 * Fixed item with no duration whose apply shows the score shared by all pickups times
 * Avatar.scoreMultiplier, e.g. 50 × 2 shows 100.
 */
package unnamed;

public final class Pickup extends ItemBase {
    public static int score;
    public static float size;

    public Pickup() { movable = false; }

    public final int getLayer() { return 2; }

    public final int getScore() { return score; }

    public final float getDuration() { return 0.0f; }

    public final void apply() {
        UserInterface.showHudMessageAt(Messages.pointsMessage, score * Avatar.scoreMultiplier);
    }

    public final boolean expire(boolean expired) { return true; }
}
