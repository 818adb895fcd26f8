/*
 * Stand-in for the phone's JSR-184 (M3G) API: scene graph node with parent, rendering and
 * picking flags, and alignment of its Z axis to a reference node.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    public static final int NONE = 144;
    public static final int ORIGIN = 145;
    public static final int X_AXIS = 146;
    public static final int Y_AXIS = 147;
    public static final int Z_AXIS = 148;

    Node parent;
    private boolean renderingEnabled = true;
    private boolean pickingEnabled = true;
    private Node zReference;
    private int zTarget = NONE;

    public Object3D duplicate() {
        Node copy = (Node) super.duplicate();
        copy.parent = null;
        return copy;
    }

    public Node getParent() {
        return parent;
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public void setPickingEnable(boolean enable) {
        pickingEnabled = enable;
    }

    public void setAlignment(Node zRef, int zTarget, Node yRef, int yTarget) {
        this.zReference = zRef;
        this.zTarget = zTarget;
    }

    /** The local composite transform of this node and all its ancestors. */
    public void getCompositeTransform(Transform transform) {
        super.getCompositeTransform(transform);
        if (parent != null) {
            Transform world = new Transform();
            parent.getCompositeTransform(world);
            world.postMultiply(transform);
            transform.set(world);
        }
    }

    /** Turns this node so that its Z axis points along the Z axis of the reference node. */
    public void align(Node reference) {
        Node target = (zReference != null) ? zReference : reference;
        if (zTarget != Z_AXIS || target == null) {
            return;
        }
        Transform t = new Transform();
        target.getCompositeTransform(t);
        float[] axis = { 0.0f, 0.0f, 1.0f, 0.0f };
        t.transform(axis);
        if (parent != null) {
            Transform toParent = new Transform();
            parent.getCompositeTransform(toParent);
            toParent.invert();
            toParent.transform(axis);
        }
        float len = (float) Math.sqrt(axis[0] * axis[0] + axis[1] * axis[1] + axis[2] * axis[2]);
        if (len == 0.0f) {
            return;
        }
        float dot = axis[2] / len;
        float angle = (float) Math.toDegrees(Math.acos(Math.max(-1.0f, Math.min(1.0f, dot))));
        if (axis[0] == 0.0f && axis[1] == 0.0f) {
            // parallel or opposite to Z: any perpendicular axis will do
            setOrientation(angle, 0.0f, 1.0f, 0.0f);
        } else {
            // rotation axis = (0,0,1) x axis
            setOrientation(angle, -axis[1], axis[0], 0.0f);
        }
    }
}
