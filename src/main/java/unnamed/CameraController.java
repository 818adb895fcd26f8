/*
 * Wraps an M3G Camera with Euler angles and a position, and caches the derived matrices behind two
 * dirty flags. Changing the rotation marks the transform dirty. updateTransform rebuilds the
 * rotation matrix and axis vectors and marks the view dirty, and updateView pushes both to the
 * camera and recomputes the inverse view. Projection values are read back from the camera on each
 * query. projectToScreenY chains the view and projection to get a screen row.
 */
package unnamed;

import com.quanoro.pba.application.App;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public class CameraController {
	public Camera camera;
	
	/**
	 * x holds the pitch, y the yaw and z the roll, all in degrees.
	 */
	public Vector4 rotation = new Vector4();
	public Vector4 axisX = new Vector4(1.0f, 0.0f, 0.0f, 0.0f);
	public Vector4 axisY = new Vector4(0.0f, 1.0f, 0.0f, 0.0f);
	public Vector4 axisZ = new Vector4(0.0f, 0.0f, 1.0f, 0.0f);
	public Vector4 position = new Vector4(0.0f, 0.0f, 0.0f, 1.0f);
	
	public boolean transformDirty;
	public boolean viewDirty;
	
	public Transform transform;
	public Transform compositeTransform;
	public Transform projectionTransform;
	public Transform viewTransform;
	
	public CameraController() {
		camera = new Camera();
		
		transform = new Transform();
		compositeTransform = new Transform();
		viewTransform = new Transform();
		projectionTransform = new Transform();
		
		transformDirty = true;
		viewDirty = true;
	}
	
	public void updateTransform() {
		if (transformDirty) {
			applyRotations();
			// The axes are refreshed only when the rotation has changed, and the view is then
			// marked stale so the camera picks up the new matrix.
			MatrixUtil.extractRow(0, axisX, transform);
			MatrixUtil.extractRow(1, axisY, transform);
			MatrixUtil.extractRow(2, axisZ, transform);
			transformDirty = false;
			viewDirty = true;
		}
	}
	
	public void updateView() {
		updateTransform();
		if (viewDirty) {
			camera.setTransform(transform);
			camera.setTranslation(
				position.components[0], 
				position.components[1], 
				position.components[2]
			);
			// The composite transform includes any parent nodes. Its inverse maps world points
			// into camera space.
			camera.getCompositeTransform(compositeTransform);
			viewTransform.set(compositeTransform);
			viewTransform.invert();
			viewDirty = false;
		}
	}
	
	public final void applyRotations() {
		// postRotate multiplies on the right, which gives yaw × roll × pitch. Applied to a point,
		// the pitch acts first, then the roll, then the yaw.
		transform.setIdentity();
		transform.postRotate(rotation.components[1], 0f, 1f, 0f);
		transform.postRotate(rotation.components[2], 0f, 0f, 1f);
		transform.postRotate(rotation.components[0], 1f, 0f, 0f);
	}
	
	public final void addYaw(float amount) {
		rotation.components[1] += amount;
		transformDirty = true;
	}
	
	/**
	 * Returns the live field after a refresh, so callers share it and must not modify it.
	 */
	public final Vector4 getAxisY() {
		updateTransform();
		return axisY;
	}
	
	public final Vector4 getAxisZ() {
		updateTransform();
		return axisZ;
	}
	
	public final void setProjection(float fovY, float aspect, float zNear, float zFar) {
		camera.setPerspective(fovY, aspect, zNear, zFar);
		camera.getProjection(projectionTransform);
	}
	
	public final void transformPoints(float[] points) {
		updateView();
		viewTransform.transform(points);
	}
	
	/**
	 * Scratch buffer shared by the getters below. For a perspective camera, getProjection fills it
	 * with fovy, aspect, near and far.
	 */
	private float[] projectionParams = {0, 0, 0, 0};
	
	public final float getFovy() {
		camera.getProjection(projectionParams);
		return projectionParams[0];
	}
	
	public final void setFovy(float value) {
		camera.getProjection(projectionParams);
		// Keeps the other parameters and clamps the angle to 0.1..179.9. For example, setFovy(200)
		// gives 179.9.
		setProjection(
			Math.max(0.1f, Math.min(value, 180f - 0.1f)),
			projectionParams[1],
			projectionParams[2],
			projectionParams[3]
		);
	}
	
	public final float getAspect() {
		camera.getProjection(projectionParams);
		return projectionParams[1];
	}
	
	public final float getNear() {
		camera.getProjection(projectionParams);
		return projectionParams[2];
	}
	
	public final float getFar() {
		camera.getProjection(projectionParams);
		return projectionParams[3];
	}
	
	/**
	 * Sets the rotation angles; Float.POSITIVE_INFINITY keeps the current value of that axis.
	 */
	public final void setRotation(float rotX, float rotY, float rotZ) {
		// Positive infinity means keep the current angle for that axis. Any other value is stored.
		rotation.components[0] = rotX == Float.POSITIVE_INFINITY ? rotation.components[0] : rotX;
		rotation.components[1] = rotY == Float.POSITIVE_INFINITY ? rotation.components[1] : rotY;
		rotation.components[2] = rotZ == Float.POSITIVE_INFINITY ? rotation.components[2] : rotZ;
		transformDirty = true;
	}
	
	public final float getPitch() {
		return rotation.components[0];
	}
	
	public final float getYaw() {
		return rotation.components[1];
	}
	
	/**
	 * Projects a world point and returns its screen y coordinate, or 0 on failure.
	 */
	public final int projectToScreenY(float worldX, float worldY, float worldZ) {
		final int index = ObjectPool.acquireIndex();
		
		try {
			final Vector4 worldPos = ObjectPool.obtain().set(worldX, worldY, worldZ, 1f);
			transformPoints(worldPos.components);
			projectionTransform.transform(worldPos.components);
			final float screenOffset = App.instance.getViewportHeight() >> 1;
			// Maps the NDC y value in -1..1 to pixels with y pointing down. With a 240-pixel
			// viewport the offset is 120, so an NDC of 0.5 gives -60 + 120 = 60, and adding 0.5
			// rounds. On an exception the result is 0, which is also a valid row.
			return (int) ((-((worldPos.components[1] / worldPos.components[3]) * screenOffset) + screenOffset) + 0.5f);
		} catch (final Exception error) {}
		
		finally {
			ObjectPool.releaseIndex(index);
		}
		
		return 0;
	}
}
