/*
 * Stand-in for the phone's JSR-184 (M3G) API: a mesh whose skeleton group is its child.
 */
package javax.microedition.m3g;

public class SkinnedMesh extends Mesh {
    private final Group skeleton;

    public SkinnedMesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance, Group skeleton) {
        super(vertices, submesh, appearance);
        this.skeleton = skeleton;
        skeleton.parent = this;
    }

    public Group getSkeleton() {
        return skeleton;
    }

    public void addTransform(Node bone, int weight, int firstVertex, int numVertices) {
        if (bone == null) {
            throw new NullPointerException();
        }
    }
}
