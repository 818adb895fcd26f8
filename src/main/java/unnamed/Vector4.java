/*
 * Mutable four-component float vector for 3D points and directions. Most operations act on x, y
 * and z only and leave w alone, so w keeps the 1 or 0 its owner gave it, as the point and
 * direction defaults elsewhere use. Methods change this vector in place and return it for
 * chaining. The set-prefixed forms overwrite it with a result built from their arguments, while
 * the others combine their argument with the current value. No instance method allocates.
 */
package unnamed;

public final class Vector4{
    /**
     * Indices 0 to 3 are x, y, z and w; the array is public and read directly by callers.
     */
    public float[] components = new float[4];
    
    static {
        new Vector4(0, 1, 0, 0);
    }
    
    public Vector4(){
    }
    
    public Vector4(float x, float y, float z, float w){
        components[0] = x;
        components[1] = y;
        components[2] = z;
        components[3] = w;
    }
    
    /**
     * Leaves w untouched, so a point stays a point and a direction stays a direction.
     */
    public final Vector4 set(float x, float y, float z) {
        components[0] = x;
        components[1] = y;
        components[2] = z;
        
        return this;
    }
    
    public final Vector4 set(float x, float y, float z, float w) {
        components[0] = x;
        components[1] = y;
        components[2] = z;
        components[3] = w;
        
        return this;
    }
    
    public final Vector4 copyFrom(Vector4 other) {
        // Copies all four components, including w.
        System.arraycopy(other.components, 0, components, 0, 4);
        
        return this;
    }

    /**
     * In-place x, y, z addition; w is unchanged.
     */
    public final Vector4 add(Vector4 v) {
        components[0] += v.components[0];
        components[1] += v.components[1];
        components[2] += v.components[2];
        
        return this;
    }
    
    /**
     * a or b may be this vector itself, since each line reads only the index it then writes.
     */
    public final Vector4 setSum(Vector4 a, Vector4 b) {
        components[0] = a.components[0] + b.components[0];
        components[1] = a.components[1] + b.components[1];
        components[2] = a.components[2] + b.components[2];
        
        return this;
    }    
    
    /**
     * Adds v * scale, e.g. (1, 0, 0) plus (0, 2, 0) scaled by 3 gives (1, 6, 0).
     */
    public final Vector4 addScaled(Vector4 v, float scale) {
        components[0] += v.components[0] * scale;
        components[1] += v.components[1] * scale;
        components[2] += v.components[2] * scale;
        
        return this;
    }
    
    /**
     * Writes a + b * scale; either argument may be this vector, as each line uses only its own
     * index.
     */
    public final Vector4 setScaledSum(Vector4 a, Vector4 b, float scale) {
        components[0] = a.components[0] + b.components[0] * scale;
        components[1] = a.components[1] + b.components[1] * scale;
        components[2] = a.components[2] + b.components[2] * scale;
        
        return this;
    }
    
    public final Vector4 subtract(Vector4 v) {
        components[0] -= v.components[0];
        components[1] -= v.components[1];
        components[2] -= v.components[2];
    
        return this;
    }

    /**
     * Writes a - b, e.g. (5, 5, 5) - (1, 2, 3) gives (4, 3, 2).
     */
    public final Vector4 setDifference(Vector4 a, Vector4 b) {
        components[0] = a.components[0] - b.components[0];
        components[1] = a.components[1] - b.components[1];
        components[2] = a.components[2] - b.components[2];
    
        return this;
    }
    
    /**
     * Uniform scale of x, y, z; w is unchanged.
     */
    public final Vector4 scale(float scale) {
        components[0] *= scale;
        components[1] *= scale;
        components[2] *= scale;
        
        return this;
    }
    
    public final Vector4 setScaled(Vector4 v, float scale) {
        components[0] = v.components[0] * scale;
        components[1] = v.components[1] * scale;
        components[2] = v.components[2] * scale;
        
        return this;
    }
    
    /**
     * Writes a × b, e.g. (1, 0, 0) × (0, 1, 0) gives (0, 0, 1). Neither argument may be this
     * vector, because the first component is overwritten before later lines read it.
     */
    public final Vector4 setCross(Vector4 a, Vector4 b) {
        components[0] = a.components[1]*b.components[2] - a.components[2]*b.components[1];
        components[1] = a.components[2]*b.components[0] - a.components[0]*b.components[2];
        components[2] = a.components[0]*b.components[1] - a.components[1]*b.components[0];
        
        return this;
    }

    /**
     * Length over x, y, z only; w is ignored.
     */
    public final float length() {
        return (float)Math.sqrt(components[0] * components[0] + components[1] * components[1] + components[2] * components[2]);
    }
        
    public final float lengthSquared() {
        return components[0] * components[0] + components[1] * components[1] + components[2] * components[2];
    }

    /**
     * Scales x, y, z to unit length and returns the length before scaling, e.g. (3, 4, 0) becomes
     * (0.6, 0.8, 0) and returns 5. A zero vector is left as it is and returns 0.
     */
    public final float normalize() {
        float r = components[0] * components[0] + components[1] * components[1] + components[2] * components[2];
        
        try{
            if(r != 0.0f){
                r = (float)Math.sqrt(r);
                float s = 1.0f / r;
                components[0] *= s;
                components[1] *= s;
                components[2] *= s;
            }
        }catch(RuntimeException e){
        };
        
        return r;
    }
    
    /**
     * Snaps every component below 1e-6 in magnitude to exactly zero, w included, e.g. (0.5, 1e-8,
     * -3e-7, 1) becomes (0.5, 0, 0, 1).
     */
    public final Vector4 clampSmall() {
        if(Math.abs(components[0]) < 1e-6f) components[0] = 0.0f;
        if(Math.abs(components[1]) < 1e-6f) components[1] = 0.0f;
        if(Math.abs(components[2]) < 1e-6f) components[2] = 0.0f;
        if(Math.abs(components[3]) < 1e-6f) components[3] = 0.0f;
        
        return this;
    }
    
    /**
     * 3D dot product that ignores w.
     */
    public final float dot(Vector4 v) {
        return components[0]*v.components[0] + components[1]*v.components[1] + components[2]*v.components[2];    
    }
    
    /**
     * Squared distance over x, y, z, with no square root; e.g. (0, 0, 0) to (1, 2, 2) gives 9, to
     * compare against a squared radius.
     */
    public static final float distanceSquared(Vector4 a, Vector4 b) {
        float dx = a.components[0] - b.components[0];
        float dy = a.components[1] - b.components[1];
        float dz = a.components[2] - b.components[2];
        
        return dx * dx + dy * dy + dz * dz;
    }
    
    /**
     * Euclidean distance over x, y, z, e.g. (0, 0, 0) to (1, 2, 2) gives 3.
     */
    public final float distance(Vector4 v) {
        float dx = components[0] - v.components[0];
        float dy = components[1] - v.components[1];
        float dz = components[2] - v.components[2];
        
        return (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
    }   
}
