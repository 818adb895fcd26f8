/*
 * Camera controller that places the camera distance units along its own Z axis from an offset
 * point, using the rotation kept in the inherited transform. Setters only mark the view dirty.
 * updateView first refreshes the axes and the horizontal facing vector if the transform is dirty,
 * then rebuilds the camera placement and the inverted view transform if the view is dirty. Both
 * steps run only when their flag is set.
 */
package unnamed;

public final class CameraRig extends CameraController {
    public Vector4 facing = new Vector4(0, 0, 1, 0);
    private Vector4 offset = new Vector4(0, 0, 0, 1);
    
    public float distance = 50.0f;
    
    public final void setOffsetXYZ(float x, float y, float z){
        offset.set(x, y, z);
        
        viewDirty = true;
    }
    
    public final void setOffset(Vector4 v){
        offset.copyFrom(v);
        
        viewDirty = true;
    }
    
    public final void raise(float height){
        // Refresh the axes first so the raise follows the current up axis, the Y row of the
        // transform.
        updateTransform();
        offset.addScaled(axisY, height);
        
        viewDirty = true;
    }

    public final void updateTransform(){
        if(transformDirty){
           applyRotations();
           MatrixUtil.extractRow(0, axisX, transform);
           MatrixUtil.extractRow(1, axisY, transform);
           MatrixUtil.extractRow(2, axisZ, transform);
           
           // The rotation's Y component is a yaw in degrees, converted to radians; facing is the
           // flat heading, e.g. 90 degrees gives (1, 0, 0) and 0 degrees gives (0, 0, 1).
           final float r = rotation.components[1] * (float)Math.PI / 180.0f;
           facing.set((float)Math.sin(r), 0.0f, (float)Math.cos(r));

           transformDirty = false;
           // A new transform moves the camera, so the view must be rebuilt too.
           viewDirty = true;
        }
    }
    
    public final void updateView() {
        updateTransform();
        
        if(viewDirty){
            camera.setTransform(transform);

            // Camera position is offset + axisZ * distance, e.g. offset (0, 10, 0), axisZ (0, 0,
            // 1) and distance 50 give (0, 10, 50).
            position.setScaledSum(offset, axisZ, distance);
            camera.setTranslation(position.components[0], position.components[1], position.components[2]);        
            camera.getCompositeTransform(compositeTransform);

            // The view transform is the inverse of the camera's world transform.
            viewTransform.set(compositeTransform);
            viewTransform.invert();
            
            viewDirty = false;
        }
    }
}
