package unnamed;

public final class Throttle extends ItemBase {
    public static int level;
    public static float maxSpeed = 10.0f;
    public static float boost = 1.0f;
    public static float drag;

    public final int getKind() { return level; }

    public final float getScale() { return maxSpeed; }

    public final int getLayer() { return 2; }

    public final void update() {
        RigidBody.setGravity(RigidBody.defaultGravity * boost);
        UserInterface.showHudMessage(Messages.lowGravityMessage);
    }

    public final boolean onHit(boolean high) {
        RigidBody.setGravity(RigidBody.defaultGravity);
        return true;
    }
}
