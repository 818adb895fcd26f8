/*
 * Stand-in for the phone's JSR-184 (M3G) API: triangle strips, held and not drawn.
 */
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
    public TriangleStripArray(int[] indices, int[] stripLengths) {
        // Only nulls are checked here; M3G also rejects strips shorter than three.
        if (indices == null || stripLengths == null) {
            throw new NullPointerException();
        }
    }
}
