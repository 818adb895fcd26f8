/*
 * Stand-in for the phone's JSR-184 (M3G) API: named by Appearance.setMaterial, never made by the game.
 */
package javax.microedition.m3g;

public class Material extends Object3D {
}
