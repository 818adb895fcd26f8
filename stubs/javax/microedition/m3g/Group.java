/*
 * Stand-in for the phone's JSR-184 (M3G) API: a node with child nodes.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private Vector children = new Vector();

    public Object3D duplicate() {
        Group copy = (Group) super.duplicate();
        copy.children = new Vector();
        for (int i = 0; i < children.size(); i++) {
            copy.addChild((Node) ((Node) children.elementAt(i)).duplicate());
        }
        return copy;
    }

    public void addChild(Node child) {
        // A null child gives IllegalArgumentException, not M3G's NullPointerException, and an
        // ancestor of this group is not rejected.
        if (child == null || child == this || child instanceof World || child.parent != null) {
            throw new IllegalArgumentException();
        }
        child.parent = this;
        children.addElement(child);
    }

    public void removeChild(Node child) {
        if (child != null && children.removeElement(child)) {
            child.parent = null;
        }
    }

    public int getChildCount() {
        return children.size();
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }
}
