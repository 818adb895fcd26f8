/*
 * Stand-in for the phone's JSR-184 (M3G) API: rendering attributes of a submesh, held and not drawn.
 */
package javax.microedition.m3g;

public class Appearance extends Object3D {
    private int layer;
    private PolygonMode polygonMode;
    private CompositingMode compositingMode;
    private Texture2D texture;

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setPolygonMode(PolygonMode mode) {
        polygonMode = mode;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public void setCompositingMode(CompositingMode mode) {
        compositingMode = mode;
    }

    public CompositingMode getCompositingMode() {
        return compositingMode;
    }

    public void setTexture(int index, Texture2D texture) {
        this.texture = texture;
    }

    /**
     * Empty body: the material is dropped, where M3G keeps it for getMaterial.
     */
    public void setMaterial(Material material) {
    }

    public void setFog(Fog fog) {
    }
}
