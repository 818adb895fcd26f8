/*
 * Timed item that scales gravity by gravityScale while active and restores the default when it
 * expires.
 */
package unnamed;

public final class Throttle extends ItemBase {
    public static int score;
    public static float duration = 10.0f;
    public static float gravityScale = 1.0f;
    public static float size;

    public final int getScore() { return score; }

    public final float getDuration() { return duration; }

    public final int getLayer() { return 2; }

    public final void apply() {
        // With gravityScale 0.5, gravity is set to half of defaultGravity.
        RigidBody.setGravity(RigidBody.defaultGravity * gravityScale);
        UserInterface.showHudMessage(Messages.lowGravityMessage);
    }

    public final boolean expire(boolean expired) {
        // Restores default gravity whatever the expired argument is.
        RigidBody.setGravity(RigidBody.defaultGravity);
        return true;
    }
}
