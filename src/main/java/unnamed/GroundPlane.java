/*
 * Builds a large textured ground quad that follows the ball and can scroll its texture. The
 * constructor makes a unit quad, scales it to a 2000-unit square, and binds the texture with
 * repeat wrapping and 100 repeats. Each update then snaps the mesh under the ball to whole tiles
 * and shifts the texture by the scroll speeds. Snapping moves the mesh by whole repeats, so the
 * repeating pattern stays fixed in world space while the plane follows.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class GroundPlane {
	public Mesh mesh;
	
	private Texture2D texture;
	
	private float tileSize;
	private float scrollV;
	private float scrollU;
	public float height;
	
	
	public GroundPlane(Texture2D texture, float height, float uSpeed, float vSpeed) {		
		this.texture = texture;
		this.height  = height;
		
		this.scrollV = vSpeed;
		this.scrollU = uSpeed;
		
		// One texture repeat: 2000 units across divided by the 100 repeats set below gives 20
		// units.
		this.tileSize = 20;
		
		this.mesh = createMesh();
		// After the 0.5 position scale the quad spans ±0.5, so scaling X and Z by 2000 gives a
		// 2000-unit square. Y stays 1 because the quad is flat.
		mesh.setScale(2000, 1, 2000);
		mesh.setTranslation(0, height, 0);
		
		Appearance a = mesh.getAppearance(0);
		a.setTexture(0, texture);
		texture.setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
		texture.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
		// Texture coordinates run 0..1 across the quad, so a scale of 100 repeats the image 100
		// times each way.
		texture.setScale(100, 100, 0);
	}
	
	public final void setColor(int color) {
		VertexBuffer buffer = mesh.getVertexBuffer();
		
		// Only the RGB bits are kept, so the alpha byte passed to the vertex buffer is zero.
		buffer.setDefaultColor(color & 0xFFFFFF);
	}
	
	public final void update(float seconds) {
		if (mesh == null || texture == null) {
			return;
		}
		
		// While the ball is in play the plane moves under it; once it is lost the plane stays
		// where it was.
		if (Avatar.ballLost == false) {
			float x = Avatar.body.shape.center.components[0];
			float z = Avatar.body.shape.center.components[2];
			
			// Rounds toward zero to a multiple of tileSize. 47.3 becomes 40, and -47.3 becomes
			// -40, because Java's % keeps the sign of the dividend.
			x = x - (x % tileSize);
			z = z - (z % tileSize);		
			
			mesh.setTranslation(x, height, z);
		}
		
		// Speeds are in texture units per second, so each call adds speed times the elapsed
		// seconds to the texture translation.
		if (this.scrollV != 0 || this.scrollU != 0) {
			texture.translate(scrollU * seconds, scrollV * seconds, 0);
		}
	}
	
	/**
	 * Makes a unit quad as one four-index triangle strip with positions, texture coordinates and
	 * an appearance. The texture slot is left empty for the constructor to fill.
	 */
	private static Mesh createMesh() {
		// quad corners on the XZ plane
		short[] vertices =
			{
					-1,  0, -1,
					1,  0, -1,
					1,  0,  1,
					-1,  0,  1
			};
		
		// strip indices
		int[] indices =
			{
					3, 0,
					2, 1
			};
		
		int[] stripLengths = {4};
		
		// texture coordinates
		short[] textureCoords =
			{
					0, 0,
					1, 0,
					1, 1,
					0, 1
			};
	
		
		// scale vertex coordinates
		for (int i = 0; i < vertices.length; i++) {
			vertices[i] *= 1;
		}

		// scale texture coordinates
		for (int i = 0; i < textureCoords.length; i++) {
			// Coordinates are stored as shorts scaled by 1024, and the 1/1024 scale given to
			// setTexCoords brings them back to 0 and 1.
			textureCoords[i] *= 1024;
		}
	
		short vertexCount = (short)(vertices.length / 3);
		
		VertexArray pArray = new VertexArray(vertexCount, 3, 2);
		pArray.set(0, vertexCount, vertices);
		
		VertexArray tArray = new VertexArray(vertexCount, 2, 2);
		tArray.set(0, vertexCount, textureCoords);
		
		VertexBuffer buffer = new VertexBuffer();
		
		buffer.setDefaultColor(0xFFFFFFFF);
	
		// A position scale of 0.5 maps the ±1 shorts to ±0.5.
		buffer.setPositions(pArray, 0.5f, null);
		buffer.setTexCoords(0, tArray, 1.0f / (float)(1 << 10), null);
		
		TriangleStripArray strip = new TriangleStripArray(indices, stripLengths);
		
		CompositingMode compMode = new CompositingMode();
		compMode.setBlending(CompositingMode.REPLACE);
		compMode.setDepthWriteEnable(true);
		compMode.setColorWriteEnable(true);
		PolygonMode polyMode = new PolygonMode();
		// With culling off, the quad shows from above and below.
		polyMode.setCulling(PolygonMode.CULL_NONE);
		polyMode.setWinding(PolygonMode.WINDING_CCW);
		polyMode.setPerspectiveCorrectionEnable(true);
		polyMode.setTwoSidedLightingEnable(false);
		polyMode.setShading(PolygonMode.SHADE_SMOOTH);
		//create the appearance component
		Appearance appearance = new Appearance();
		appearance.setPolygonMode(polyMode);
		appearance.setCompositingMode(compMode);  
		appearance.setTexture(0, null);
		appearance.setMaterial(null);
		appearance.setFog(null);
		// Sets the mesh's place among the appearance rendering layers.
		appearance.setLayer(20);


		Mesh mesh = new Mesh(buffer, strip, appearance);

		return mesh;
	}


}
