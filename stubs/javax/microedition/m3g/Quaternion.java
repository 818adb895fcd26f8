/*
 * Stand-in for the phone's JSR-184 (M3G) API: the rotation helper behind Transformable's
 * orientation (not an M3G class; package-private).
 */
package javax.microedition.m3g;

final class Quaternion {
    float x, y, z, w = 1.0f;

    static Quaternion fromAxisAngle(float angle, float ax, float ay, float az) {
        Quaternion q = new Quaternion();
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        // A zero axis gives the identity here; M3G's setOrientation throws
        // IllegalArgumentException when the axis is zero and the angle is not.
        if (angle == 0.0f || len == 0.0f) {
            return q;
        }
        double half = Math.toRadians(angle) / 2.0;
        float s = (float) Math.sin(half) / len;
        q.x = ax * s;
        q.y = ay * s;
        q.z = az * s;
        q.w = (float) Math.cos(half);
        return q;
    }

    /** a * b */
    static Quaternion multiply(Quaternion a, Quaternion b) {
        Quaternion q = new Quaternion();
        q.w = a.w * b.w - a.x * b.x - a.y * b.y - a.z * b.z;
        q.x = a.w * b.x + a.x * b.w + a.y * b.z - a.z * b.y;
        q.y = a.w * b.y - a.x * b.z + a.y * b.w + a.z * b.x;
        q.z = a.w * b.z + a.x * b.y - a.y * b.x + a.z * b.w;
        return q;
    }

    /** Writes angle (degrees) and axis. */
    void toAxisAngle(float[] out) {
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        if (len == 0.0f) {
            out[0] = 0.0f; out[1] = 0.0f; out[2] = 0.0f; out[3] = 0.0f;
            return;
        }
        out[0] = (float) Math.toDegrees(2.0 * Math.atan2(len, w));
        out[1] = x / len;
        out[2] = y / len;
        out[3] = z / len;
    }

    /** Writes the row-major rotation matrix. */
    void toMatrix(float[] m) {
        float n = x * x + y * y + z * z + w * w;
        float s = (n == 0.0f) ? 0.0f : 2.0f / n;
        m[0] = 1 - s * (y * y + z * z); m[1] = s * (x * y - w * z);     m[2] = s * (x * z + w * y);     m[3] = 0;
        m[4] = s * (x * y + w * z);     m[5] = 1 - s * (x * x + z * z); m[6] = s * (y * z - w * x);     m[7] = 0;
        m[8] = s * (x * z - w * y);     m[9] = s * (y * z + w * x);     m[10] = 1 - s * (x * x + y * y); m[11] = 0;
        m[12] = 0; m[13] = 0; m[14] = 0; m[15] = 1;
    }
}
