/*
 * Base for scene objects holding the current and previous position, scale and a squared radius.
 * Subclasses supply init and update, and collidesWith tests the object against a BoundingSphere.
 */
package unnamed;

import javax.microedition.m3g.Node;

public abstract class GameObject {
    public float x, y, z;
    public float prevX, prevY, prevZ;
    public float scale = 1.0f;
    public float radiusSquared;
    public boolean enabled = true;
    public Node getNode() { return null; }

    /**
     * The previous position is set equal to the new one, so no movement is seen between the old
     * and new place; only the squared radius is kept.
     */
    public final void setPosition(float newX, float newY, float newZ, float radius) {
        this.x = newX;         this.prevX = newX;
        this.y = newY;         this.prevY = newY;
        this.z = newZ;         this.prevZ = newZ;
        this.radiusSquared = (radius * radius);
    }

    public void setEnabled(boolean on) {
        enabled = on;
    }

    public boolean collidesWith(BoundingSphere sphere) {
        if (sphere == null) return false;

        float dx = (x - sphere.center.components[0]);
        float dy = (y - sphere.center.components[1]);
        float dz = (z - sphere.center.components[2]);
        // The threshold is the sum of the squared radii: with radii 3 and 4 it is 9 + 16 = 25, so
        // centres closer than 5 collide.
        if ((dx * dx + dy * dy + dz * dz) < radiusSquared + sphere.radiusSquared) {
            return true;
        }
        return false;
    }

    public abstract boolean init();
    public abstract void update(float dt);
    public void beforeUpdate() {}
    public void afterUpdate() {}
}
