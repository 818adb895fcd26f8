/*
 * Records one contact on a collision mesh (the mesh, a face index, a point and a distance), and
 * set keeps the earlier point when given null. getPlane and getVertex read that face's plane or
 * one of its corners from the mesh into the caller's vector and return it.
 */
package unnamed;

public final class BoneAttachment {
    public CollisionMesh mesh;
    public int face;
    public Vector4 point = new Vector4(0, 0, 0, 1);
    public float distance;
    
    public final void set(CollisionMesh mesh, int face, Vector4 point, float distance){
        this.mesh = mesh;
        this.face = face;
        if(point != null) this.point.copyFrom(point);
        this.distance = distance;
    }

    public final Vector4 getPlane(Vector4 out){
        return mesh.getPlane(out, face);
    }
    
    public final Vector4 getVertex(Vector4 out, int corner){
        mesh.getFaceVertex(out, face, corner);
        
        return out;
    }
}
