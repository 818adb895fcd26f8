package unnamed;

public final class BoneAttachment {
    public CollisionMesh skeleton;
    public int boneIndex;
    public Vector4 offset = new Vector4(0, 0, 0, 1);
    public float scale;
    
    public final void attach(CollisionMesh skeleton, int boneIndex, Vector4 offset, float scale){
        this.skeleton = skeleton;
        this.boneIndex = boneIndex;
        if(offset != null) this.offset.copyFrom(offset);
        this.scale = scale;
    }

    public final Vector4 transformPoint(Vector4 point){
        return skeleton.getPlane(point, boneIndex);
    }
    
    public final Vector4 transformPointInto(Vector4 out, int topIndex){
        skeleton.getFaceVertex(out, boneIndex, topIndex);
        
        return out;
    }
}
