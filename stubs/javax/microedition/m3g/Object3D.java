/*
 * Stand-in for the phone's JSR-184 (M3G) API, which no package registry serves.
 * Only what the game calls; see README.md.
 */
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {
    public Object3D duplicate() {
        try {
            // This stub clone is shallow; M3G's duplicate also copies a Group's child nodes.
            return (Object3D) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException();
        }
    }
}
