/*
 * Sphere with a homogeneous centre and a radius; setRadius also caches the radius squared for
 * distance tests.
 */
package unnamed;

public final class BoundingSphere {
    public Vector4 center = new Vector4(0.0f, 0.0f, 0.0f, 1.0f);
    public float radius = 0.0f;
    public float radiusSquared = 0.0f;

    public final BoundingSphere setRadius(float r) {
        radius = r;
        radiusSquared = r * r;
        return this;
    }
}
