/*
 * Stand-in for the phone's JSR-184 (M3G) API: perspective or parallel projection parameters
 * and the projection matrix M3G derives from them.
 */
package javax.microedition.m3g;

public class Camera extends Node {
    public static final int GENERIC = 48;
    public static final int PARALLEL = 49;
    public static final int PERSPECTIVE = 50;

    private int type = PARALLEL;
    private float fovy = 2.0f, aspect = 1.0f, near = -1.0f, far = 1.0f;

    /**
     * No range checks: M3G throws IllegalArgumentException for fovy outside (0, 180), a
     * non-positive aspect, near or far, or near equal to far.
     */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        set(PERSPECTIVE, fovy, aspectRatio, near, far);
    }

    public void setParallel(float fovy, float aspectRatio, float near, float far) {
        set(PARALLEL, fovy, aspectRatio, near, far);
    }

    private void set(int type, float fovy, float aspectRatio, float near, float far) {
        this.type = type;
        this.fovy = fovy;
        this.aspect = aspectRatio;
        this.near = near;
        this.far = far;
    }

    public int getProjection(float[] params) {
        params[0] = fovy;
        params[1] = aspect;
        params[2] = near;
        params[3] = far;
        return type;
    }

    public int getProjection(Transform transform) {
        float[] m = new float[16];
        float depth = far - near;
        if (type == PERSPECTIVE) {
            float h = (float) Math.tan(Math.toRadians(fovy) / 2.0);
            m[0] = 1.0f / (aspect * h);
            m[5] = 1.0f / h;
            m[10] = -(near + far) / depth;
            m[11] = -2.0f * near * far / depth;
            m[14] = -1.0f;
        } else {
            m[0] = 2.0f / (aspect * fovy);
            m[5] = 2.0f / fovy;
            m[10] = -2.0f / depth;
            m[11] = -(near + far) / depth;
            m[15] = 1.0f;
        }
        transform.set(m);
        return type;
    }
}
