/*
 * Stand-in for the phone's JSR-184 (M3G) API: translation T, orientation R, scale S and a
 * general matrix M; the composite transform is T R S M, as in M3G.
 */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    private float tx, ty, tz;
    private float sx = 1.0f, sy = 1.0f, sz = 1.0f;
    private Quaternion orientation = new Quaternion();
    private Transform matrix = new Transform();

    public Object3D duplicate() {
        Transformable copy = (Transformable) super.duplicate();
        copy.orientation = Quaternion.multiply(new Quaternion(), orientation);
        copy.matrix = new Transform(matrix);
        return copy;
    }

    public void setTranslation(float x, float y, float z) {
        tx = x; ty = y; tz = z;
    }

    public void translate(float x, float y, float z) {
        tx += x; ty += y; tz += z;
    }

    /**
     * A shorter array ends in ArrayIndexOutOfBoundsException, where M3G throws
     * IllegalArgumentException for fewer than three elements.
     */
    public void getTranslation(float[] xyz) {
        xyz[0] = tx; xyz[1] = ty; xyz[2] = tz;
    }

    public void setScale(float x, float y, float z) {
        sx = x; sy = y; sz = z;
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        orientation = Quaternion.fromAxisAngle(angle, ax, ay, az);
    }

    public void getOrientation(float[] angleAxis) {
        orientation.toAxisAngle(angleAxis);
    }

    public void preRotate(float angle, float ax, float ay, float az) {
        orientation = Quaternion.multiply(Quaternion.fromAxisAngle(angle, ax, ay, az), orientation);
    }

    public void postRotate(float angle, float ax, float ay, float az) {
        orientation = Quaternion.multiply(orientation, Quaternion.fromAxisAngle(angle, ax, ay, az));
    }

    public void setTransform(Transform transform) {
        if (transform == null) {
            matrix.setIdentity();
        } else {
            matrix.set(transform);
        }
    }

    public void getCompositeTransform(Transform transform) {
        Transform t = new Transform();
        t.m[3] = tx; t.m[7] = ty; t.m[11] = tz;
        Transform r = new Transform();
        orientation.toMatrix(r.m);
        t.postMultiply(r);
        Transform s = new Transform();
        s.m[0] = sx; s.m[5] = sy; s.m[10] = sz;
        t.postMultiply(s);
        t.postMultiply(matrix);
        transform.set(t);
    }
}
