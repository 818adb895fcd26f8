/*
 * Stand-in for the phone's JSR-184 (M3G) API: base of the index buffers.
 */
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
}
