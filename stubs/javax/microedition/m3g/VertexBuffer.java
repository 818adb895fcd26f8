/*
 * Stand-in for the phone's JSR-184 (M3G) API: the vertex arrays of a mesh, held and not drawn.
 */
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    private int defaultColor = 0xFFFFFFFF;
    private VertexArray positions;

    public void setDefaultColor(int argb) {
        defaultColor = argb;
    }

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        this.positions = positions;
    }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
    }

    public void setNormals(VertexArray normals) {
    }
}
