/*
 * Batches camera-facing sprite quads into two shared skinned meshes. The front mesh draws with
 * replace blending and an alpha threshold; the back mesh draws with additive alpha blending and
 * without depth writes. Calls must come in order: setTexture builds the appearances and fresh
 * registration lists, create registers each billboard in one list, and build turns each list into
 * a SkinnedMesh with one bone Group per billboard, then moves the lists into arrays. After that,
 * update re-orients a rolling batch of bones toward the camera on each call. Position, scale and
 * enabled state are stored on the instance before build and pushed into the bone node once it
 * exists; reset detaches the meshes and drops the arrays.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * Camera-facing sprites drawn in two batched skinned meshes, a front and a back one.
 */
public final class Billboard {

	/**
	 * 0 or 1; picks the quad's vertical extent in buildMesh, the alignment in build, and whether
	 * update adds a pitch rotation.
	 */
	private int kind;
	/**
	 * Index into the per-frame UV table of buildMesh; only values 0 to 6 have an entry there.
	 */
	private int frame;
	/**
	 * Bone Group assigned by build; it stays null before that, so the setters only store their
	 * values.
	 */
	private Node node;
	private float x, y, z;
	private float scaleX, scaleY;
	/**
	 * A hidden billboard is scaled to zero instead of removed, because its four vertices belong to
	 * a shared mesh.
	 */
	private boolean enabled;
	/**
	 * Set once updateBatch has oriented this item during the current still-camera pass, so later
	 * batches skip it.
	 */
	private boolean visited;
	/**
	 * Start index of the next rolling batch in frontItems; update advances it by frontBatchSize
	 * and wraps it to 0.
	 */
	private static int frontCursor = 0;
	private static int backCursor = 0;
	/**
	 * Items oriented per update call; set by build so that the front and back sizes together come
	 * to BATCH_SIZE when enough items exist.
	 */
	private static int frontBatchSize;
	private static int backBatchSize;
	private static SkinnedMesh frontMesh;
	private static SkinnedMesh backMesh;
	/**
	 * Registration lists exist only between setTexture and build; build copies them into the item
	 * arrays and then nulls them.
	 */
	private static Vector frontList;
	private static Vector backList;
	private static Appearance frontAppearance;
	private static Appearance backAppearance;
	private static Texture2D spriteTexture;
	/**
	 * The array order matches the bone order, so item i drives vertices i*4 to i*4+3 of its mesh.
	 */
	private static Billboard[] frontItems;
	private static Billboard[] backItems;
	/**
	 * Queue filled by reorient and drained at the start of update; once it holds 10 entries,
	 * further requests are ignored until it is drained.
	 */
	private static Billboard[] recyclePool = new Billboard[10];
	private static int pendingCount;
	/**
	 * Pitch and yaw seen on the previous update; MAX_VALUE makes the first comparison exceed
	 * ROTATION, so the first call re-counts every item.
	 */
	private static float lastX = Float.MAX_VALUE, lastY = Float.MAX_VALUE;
	/**
	 * Items still waiting for orientation since the camera last moved; update stops early once
	 * this reaches zero while the camera is still.
	 */
	private static int visibleCount;
	public static final int FRAME_QUAD0 = 0;
	public static final int FRAME_FLAME0 = 1;
	public static final int FRAME_FLAME1 = 2;
	public static final int FRAME_FLAME2 = 3;
	public static final int FRAME_TELE_MAIN = 4;
	public static final int FRAME_TELE_SUB0 = 5;
	public static final int FRAME_TELE_SUB1 = 6;
	/**
	 * Texel offsets and cell sizes passed to makeQuadUvs to cut frames out of the sprite texture.
	 */
	private static final int CELL_ZERO = 0;
	private static final int CELL_POSX = 64;
	private static final int CELL_1_8 = 32;
	private static final int CELL_POSY = 64;
	/**
	 * Items oriented per update across both meshes combined.
	 */
	private static final int BATCH_SIZE = 5;
	/**
	 * Largest change in camera pitch or yaw, in the camera's own units, that still counts as no
	 * movement.
	 */
	private static final float ROTATION = 0.05F;

	private Billboard(int kind, int frame, Vector4 position, float scaleX, float scaleY) {
		this.x = position.components[0];
		this.y = position.components[1];
		this.z = position.components[2];
		// node is still null here, so setScale only records the values.
		setScale(scaleX, scaleY);
		this.enabled = true;
		this.kind = kind;
		this.frame = frame;
	}

	/**
	 * Creates a billboard of kind 0 or 1 and registers it in the front or back list.
	 * Returns null for any other kind or when construction fails.
	 */
	public static final Billboard create(int kind, int frame, boolean front, Vector4 position, float scaleX, float scaleY) {

		// Only kinds 0 and 1 have quad geometry and alignment rules.
		if (kind != 0 && kind != 1) {
			return null;
		}
		Billboard billboard = null;
		// A null position throws a NullPointerException in the constructor; it is caught so that
		// create returns null instead.
		try {
			billboard = new Billboard(kind, frame, position, scaleX, scaleY);
		} catch (RuntimeException ignored) {
			;
		}
		if (billboard != null) {
			// register does nothing while the lists are null, that is, before setTexture or after
			// build; the billboard is then returned but never gets a bone.
			register(billboard, front);
		}
		return billboard;
	}

	/**
	 * Orients the not yet visited items in [start, start + count) toward the camera and marks
	 * them visited; the visited flag of the other items is cleared unless unchanged is set.
	 * Returns the number of items oriented, or -1 for a null array or negative start.
	 */
	private static int updateBatch(Billboard[] items, int start, int count, float pitch, float yaw, boolean unchanged) {
		if (items == null || start < 0) {
			return -1;
		}
		int visible = 0;
		// The loop covers the whole array and not just the range, because when the camera has
		// moved, items outside the range must also have their visited flag cleared.
		for (int i = 0; i < items.length; ++i) {
			Billboard bb = items[i];
			if (bb != null) {
				// Example: with start 5 and count 5, only unvisited items 5 to 9 are oriented; a
				// range past the array end simply matches fewer items.
				if (i >= start && i < start + count && bb.visited != true) {
					visible++;
					bb.visited = true;
					// Disabled items still count as visited and are included in the return value,
					// but their node is left untouched.
					if (bb.enabled) {
						// Every item turns by yaw about Y; kind 0 then also tilts by pitch about
						// its X axis, while kind 1 stays upright.
						bb.node.setOrientation(yaw, 0.0F, 1.0F, 0.0F);
						if (bb.kind == 0) {
							bb.node.postRotate(pitch, 1.0F, 0.0F, 0.0F);
						}
					}
				} else {
					// When the camera moved, flags outside the batch are cleared so that every
					// item needs orienting again; when it is still, the flags are kept so finished
					// items are skipped.
					if (!unchanged) {
						bb.visited = false;
					}
				}
			}
		}
		return visible;
	}

	/**
	 * Orients the billboards toward the camera: queued billboards first, then a rolling batch
	 * of the front and back items. Stops early when the camera has barely turned and every
	 * billboard has already been oriented.
	 */
	public static final void update(CameraController camera) 
	{
		if (camera == null) {
			return;
		}
		float pitch = camera.getPitch();
		float yaw = camera.getYaw();
		boolean unchanged = false;
		if (pendingCount > 0) {
			// Queued items are oriented on every call, whatever the camera does, and marked
			// visited so the rolling batch skips them.
			updateBatch(recyclePool, 0, pendingCount, pitch, yaw, false);
			pendingCount = 0;
		}
		// Example: lastY 1.00 and yaw 1.03 differ by 0.03, which is at most 0.05, so the camera
		// counts as still. lastX and lastY are overwritten on every pass, so each comparison is
		// against the previous call only.
		if (Math.abs(pitch - lastX) <= ROTATION && Math.abs(yaw - lastY) <= ROTATION) {
			if (visibleCount == 0) {
				return;
			}
			unchanged = true;
		}
		if (frontItems == null && backItems == null) {
			return;
		}
		int updated = 0;
		lastX = pitch;
		lastY = yaw;
		if (!unchanged) {
			// After camera movement, every item in both arrays counts as waiting again.
			visibleCount = frontItems != null ? frontItems.length : 0;
			visibleCount += backItems != null ? backItems.length : 0;
		}
		if (frontMesh != null && frontBatchSize > 0) {
			updated = updateBatch(frontItems, frontCursor, frontBatchSize, pitch, yaw, unchanged);
			visibleCount -= updated;
			frontCursor = frontCursor + frontBatchSize;
			// Example: with 12 items and a batch of 5, the cursor goes 0, 5, 10, then back to 0.
			if (frontCursor >= frontItems.length) {
				frontCursor = 0;
			}
		}
		if (backMesh != null && backBatchSize > 0) {
			// Whatever part of the front quota found nothing to orient passes to the back mesh.
			// Example: back 5, front 5, and 2 oriented at the front gives the back a count of 8;
			// the back cursor still advances only by backBatchSize.
			updated = updateBatch(backItems, backCursor,
					(backBatchSize + frontBatchSize - updated), pitch, yaw, unchanged);
			visibleCount -= updated;
			backCursor = backCursor + backBatchSize;
			if (backCursor >= backItems.length) {
				backCursor = 0;
			}
		}
	}

	/**
	 * The below method resets and removes all billboard data , meshes and
	 * arrays.
	 * Step;
	 * 1) Removes all local billboard data.
	 * 2) Removes batched mesh data.
	 * 3) Removes all arrays from memory.
	 */
	public static final void reset() {
		// The lists are dropped as well, so create cannot register anything until setTexture runs
		// again; the texture and appearances are kept.
		if (frontList != null) {
			frontList.removeAllElements();
			frontList = null;
		}
		if (backList != null) {
			backList.removeAllElements();
			backList = null;
		}
		Level.removeNode(frontMesh);
		Level.removeNode(backMesh);
		frontMesh = null;
		backMesh = null;
		backItems = null;
		frontItems = null;
	}

	/**
	 * The below method registers billboards to internal lists.
	 */
	private static void register(Billboard billboard, boolean front) {
		// Billboard does not override equals, so contains rejects only the same instance
		// registered twice.
		if (frontList == null || backList == null || billboard == null) {
			return;
		}
		if (front) {
			if (!frontList.contains(billboard)) {
				frontList.addElement(billboard);
			}
		} else if (!backList.contains(billboard)) {
			backList.addElement(billboard);
		}
	}

	/**
	 * The below method sets/assigns the scale of the billboard
	 * sprite on both x,y.
	 */
	public final void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		// While the billboard is disabled, only the stored scale changes; setEnabled(true) applies
		// it later.
		if (this.node != null && this.enabled) {
			this.node.setScale(scaleX, scaleY, 1.0F);
		}
	}

	/**
	 * Shows or hides the billboard by scaling its node; without a node the state is kept for build().
	 */
	public final void setEnabled(boolean mState) {
		// Before build there is no node, so only the flag is kept; build reads it when it sets the
		// initial scale.
		if (this.node == null) {
			enabled = mState;
		} else {
			if (this.enabled == mState) {
				return;
			}
			this.enabled = mState;
			if (this.enabled) {
				this.node.setScale(scaleX, scaleY, 1.0F);
			} else {
				// Zero X and Y scale collapses the quad to a point, which hides it without
				// touching the shared mesh.
				this.node.setScale(0.0F, 0.0F, 1.0F);
			}
		}
	}

	/**
	 * The below method sets the position of billboard.
	 */
	public final void setPosition(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		// Before build, the stored position is applied by build as the bone's translation.
		if (this.node != null) {
			this.node.setTranslation(this.x, this.y, this.z);
		}
	}

	/**
	 * The below method sets both texture and appearances of billboards both front
	 * and back.
	 */
	public static final void setTexture(Texture2D texture) {
		spriteTexture = texture;
		// Clamping stops texture coordinates at the cell edges from repeating across the image.
		spriteTexture.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
		// Front: REPLACE with alpha threshold 1.0 keeps only fully opaque texels and writes depth,
		// so these sprites occlude like solid geometry.
		if (frontAppearance == null) {
			CompositingMode frontCompositing = new CompositingMode();
			frontCompositing.setDepthWriteEnable(true);
			frontCompositing.setBlending(CompositingMode.REPLACE);
			frontCompositing.setAlphaThreshold(1.0F);
			frontCompositing.setDepthWriteEnable(true);
			PolygonMode frontPolygonMode = new PolygonMode();
			frontPolygonMode.setCulling(PolygonMode.CULL_NONE);
			frontPolygonMode.setWinding(PolygonMode.WINDING_CCW);
			frontPolygonMode.setPerspectiveCorrectionEnable(true);
			frontAppearance = new Appearance();
			frontAppearance.setPolygonMode(frontPolygonMode);
			frontAppearance.setCompositingMode(frontCompositing);
			// Both appearances share layer 20, which M3G uses to order rendering relative to other
			// layers.
			frontAppearance.setLayer(20);
			frontAppearance.setFog(null);
			frontAppearance.setMaterial(null);
		}
		// Back: ALPHA_ADD with threshold 0 keeps every texel and adds it to the frame; the later
		// setDepthWriteEnable(false) wins, so these sprites do not occlude each other.
		if (backAppearance == null) {
			CompositingMode backCompositing = new CompositingMode();
			backCompositing.setDepthWriteEnable(true);
			backCompositing.setBlending(CompositingMode.ALPHA_ADD);
			backCompositing.setAlphaThreshold(0.0F);
			backCompositing.setDepthWriteEnable(false);
			PolygonMode backPolygonMode = new PolygonMode();
			backPolygonMode.setCulling(PolygonMode.CULL_NONE);
			backPolygonMode.setWinding(PolygonMode.WINDING_CCW);
			backPolygonMode.setPerspectiveCorrectionEnable(true);
			backAppearance = new Appearance();
			backAppearance.setPolygonMode(backPolygonMode);
			backAppearance.setCompositingMode(backCompositing);
			backAppearance.setLayer(20);
			backAppearance.setFog(null);
			backAppearance.setMaterial(null);
		}
		frontAppearance.setTexture(0, texture);
		backAppearance.setTexture(0, texture);
		// Registration restarts here: billboards created before this call are absent from the next
		// build, and any existing meshes are left in place.
		frontList = null;
		backList = null;
		backItems = null;
		frontItems = null;
		frontList = new Vector();
		backList = new Vector();
	}

	/**
	 * The below method creates the 4 uv pairs of one billboard quad as short integers.
	 */
	private static short[] makeQuadUvs(int scale, int texturewidth, int textureheight, int x, int y, int cellwidth,
			int cellheight) {
		short[] uvs = new short[8];
		// Scales texel coordinates to fixed point where scale means the full texture. Example:
		// scale 4096, width 128, x 64 gives u = 2048; a cell width of 32 gives du = 1024. The +0.5
		// rounds to the nearest value.
		short u = (short) ((float) scale * x / texturewidth + 0.5F);
		short v = (short) ((float) scale * y / textureheight + 0.5F);
		short du = (short) ((float) scale * cellwidth / texturewidth + 0.5F);
		short dv = (short) ((float) scale * cellheight / textureheight + 0.5F);
		// Corners follow the vertex order of buildMesh: vertex 0 (u, v+dv), 1 (u+du, v+dv), 2
		// (u+du, v), 3 (u, v). The larger v therefore goes to the bottom vertices, because v grows
		// downward in the image.
		uvs[6] = u;
		uvs[7] = v;
		uvs[4] = (short) (u + du);
		uvs[5] = v;
		uvs[2] = (short) (u + du);
		uvs[3] = (short) (v + dv);
		uvs[0] = u;
		uvs[1] = (short) (v + dv);
		return uvs;
	}

	/**
	 * The below method builds the front and back meshes from the registered billboards.
	 */
	public static final void build() {
		// setTexture must have run first, since it supplies the texture and both appearances.
		if (spriteTexture == null || frontAppearance == null || backAppearance == null) {
			return;
		}
		// The image size is passed so that buildMesh can turn texel cells into normalized
		// coordinates.
		int width = spriteTexture.getImage().getWidth();
		int height = spriteTexture.getImage().getHeight();
		frontMesh = buildMesh(frontList, width, height);
		if (frontMesh != null) {
			frontMesh.setAppearance(0, frontAppearance);
			// Each billboard gets its own bone under the mesh skeleton.
			Group frontSkeleton = frontMesh.getSkeleton();
			for (int i = 0; i < frontList.size(); ++i) {
				Object element = frontList.elementAt(i);
				if (element != null && element instanceof Billboard) {
					Billboard billboard = (Billboard) element;
					billboard.node = new Group();
					frontSkeleton.addChild(billboard.node);
					// Binds vertices i*4 to i*4+3 to this bone with weight 100, so translating or
					// scaling the Group moves only that quad; i matches the quad order used by
					// buildMesh.
					frontMesh.addTransform(billboard.node, 100, i * 4, 4);
					billboard.node.setTranslation(billboard.x, billboard.y, billboard.z);
					// Disabled billboards start at zero scale.
					billboard.node.setScale(billboard.enabled ? billboard.scaleX : 0.0F,
							billboard.enabled ? billboard.scaleY : 0.0F, 1.0F);
					// Kind 0 aligns its Z and Y axes with references left null here; kind 1 points
					// Z at the game camera's origin and keeps Y along the world's Y axis. Back
					// billboards get no alignment and rely on update alone.
					if (billboard.kind == 0) {
						billboard.node.setAlignment(null, Node.Z_AXIS, null, Node.Y_AXIS);
					} else {
						billboard.node.setAlignment(Level.gameCamera.camera, Node.ORIGIN, Level.world, Node.Y_AXIS);
					}
				}
			}
		}
		backMesh = buildMesh(backList, width, height);
		if (backMesh != null) {
			backMesh.setAppearance(0, backAppearance);
			Group backSkeleton = backMesh.getSkeleton();
			for (int i = 0; i < backList.size(); ++i) {

				Object element = backList.elementAt(i);
				if (element != null && element instanceof Billboard) {
					Billboard billboard = (Billboard) element;
					billboard.node = new Group();
					backSkeleton.addChild(billboard.node);
					backMesh.addTransform(billboard.node, 100, i * 4, 4);
					billboard.node.setTranslation(billboard.x, billboard.y, billboard.z);
					billboard.node.setScale(billboard.enabled ? billboard.scaleX : 0.0F,
							billboard.enabled ? billboard.scaleY : 0.0F, 1.0F);
				}
			}
		}
		// Example: 3 back and 10 front items give a back batch of 3 and a front batch of min(5,
		// 10) + (5 - 3) = 7.
		backBatchSize = Math.min(BATCH_SIZE, backList.size());
		frontBatchSize = Math.min(BATCH_SIZE, frontList.size()) + (BATCH_SIZE - backBatchSize);
		frontItems = null;
		backItems = null;
		// An empty list leaves its array null, which update checks before orienting.
		if (frontList.size() > 0) {
			frontItems = new Billboard[frontList.size()];
		}
		if (backList.size() > 0) {
			backItems = new Billboard[backList.size()];
		}
		for (int i = 0; i < backList.size(); ++i) {
			if (backItems == null) {
				break;
			}
			backItems[i] = (Billboard) backList.elementAt(i);
		}
		for (int i = 0; i < frontList.size(); ++i) {
			if (frontItems == null) {
				break;
			}
			frontItems[i] = (Billboard) frontList.elementAt(i);
		}
		// After this, create no longer registers anything until setTexture makes new lists.
		backList.removeAllElements();
		frontList.removeAllElements();
		frontList = null;
		backList = null;
	}

	/**
	 * Builds one skinned mesh with a quad per billboard of the list. Step;
	 * 
	 * 1) Fills the quad corner positions according to each billboard's kind.
	 * 2) Makes one triangle strip per quad.
	 * 3) Copies the texture coordinates of each billboard's frame.
	 * 4) Creates a vertex buffer for billboard meshes.
	 * 5) Returns the skinned mesh, or null for an empty list or a zero-sized texture.
	 */
	public static final SkinnedMesh buildMesh(Vector list, int texturewidth, int textureheight) {
		int count = (list != null) ? list.size() : 0;
		// A zero texture size would divide by zero in makeQuadUvs.
		if (list == null || count == 0 || texturewidth == 0 || textureheight == 0) {
			return null;
		}
		// Per billboard there are 4 vertices with 3 position shorts, 4 strip indices and 2 texture
		// shorts each.
		short[] positions = new short[count * 4 * 3];
		int[] indices = new int[count * 4];
		short[] texCoords = new short[count * 4 * 2];
		int[] stripLengths = new int[count];
		// One UV set for each frame constant; a billboard frame outside 0 to 6 throws during the
		// copy below.
		short[][] frameUvs = new short[7][];
		frameUvs[FRAME_QUAD0] = makeQuadUvs(4096, texturewidth, textureheight,
				CELL_ZERO, CELL_ZERO, CELL_POSX, CELL_POSY);
		frameUvs[FRAME_FLAME0] = makeQuadUvs(4096, texturewidth, textureheight,
				CELL_ZERO, CELL_POSY, CELL_POSX, CELL_POSY);
		frameUvs[FRAME_FLAME1] = makeQuadUvs(4096, texturewidth, textureheight,
				CELL_POSX, CELL_ZERO, CELL_1_8, CELL_1_8);
		frameUvs[FRAME_FLAME2] = makeQuadUvs(4096, texturewidth, textureheight,
				96, CELL_ZERO, CELL_1_8, CELL_1_8);
		frameUvs[FRAME_TELE_MAIN] = makeQuadUvs(4096, texturewidth,
				textureheight, CELL_POSX, CELL_POSX, CELL_POSX, CELL_POSX);
		frameUvs[FRAME_TELE_SUB0] = makeQuadUvs(4096, texturewidth,
				textureheight, CELL_POSX, CELL_POSX, CELL_POSX, CELL_POSX);
		frameUvs[FRAME_TELE_SUB1] = makeQuadUvs(4096, texturewidth,
				textureheight, CELL_POSX, CELL_POSX, CELL_POSX, CELL_POSX);
		int offset = 0;
		int index = 0;
		// Advances 12 shorts per list element; a non-Billboard element leaves its quad at all
		// zeros.
		while (offset < positions.length) {
			Object element = list.elementAt(index);
			if (element != null && element instanceof Billboard) {
				int kind = ((Billboard) element).kind;
				// Kind 0 spans y -1 to 1, centred on the bone; kind 1 spans y 0 to 2, so its
				// bottom edge sits at the bone origin. After the 0.5 position scale, these become
				// -0.5 to 0.5 and 0 to 1.
				positions[offset + 0] = (short) -1;
				positions[offset + 1] = (short) ((kind == 1) ? 0 : -1);
				positions[offset + 2] = (short) 0;
				positions[offset + 3] = (short) 1;
				positions[offset + 4] = (short) ((kind == 1) ? 0 : -1);
				positions[offset + 5] = (short) 0;
				positions[offset + 6] = (short) 1;
				positions[offset + 7] = (short) ((kind == 1) ? 2 : 1);
				positions[offset + 8] = (short) 0;
				positions[offset + 9] = (short) -1;
				positions[offset + 10] = (short) ((kind == 1) ? 2 : 1);
				positions[offset + 11] = (short) 0;
			}
			offset += 12;
			++index;
		}
		for (int i = 0; i < positions.length; ++i) {
			positions[i] *= 1;
		}
		for (int i = 0; i < stripLengths.length; ++i) {
			// Every quad is its own strip of 4 vertices.
			stripLengths[i] = 4;
		}
		for (int i = 0; i < indices.length; i += 4) {
			// Example for the first quad: indices 3, 0, 2, 1 form the triangles (3, 0, 2) and (0,
			// 2, 1); culling is off, so winding does not hide either side.
			indices[i + 0] = i + 3;
			indices[i + 1] = i + 0;
			indices[i + 2] = i + 2;
			indices[i + 3] = i + 1;
		}
		TriangleStripArray strips = new TriangleStripArray(indices, stripLengths);
		int uvOffset = 0;
		int uvIndex = 0;
		while (uvOffset < texCoords.length) {
			Object element = list.elementAt(uvIndex);
			if (element != null && element instanceof Billboard) {
				int frame = ((Billboard) element).frame;
				System.arraycopy(frameUvs[frame], 0, texCoords, uvOffset, 8);
			}
			uvOffset += 8;
			++uvIndex;
		}
		// Components are 2 bytes each, matching the short arrays.
		VertexArray positionArray = new VertexArray(positions.length / 3, 3, 2);
		positionArray.set(0, positions.length / 3, positions);
		VertexArray texCoordArray = new VertexArray(texCoords.length / 2, 2, 2);
		texCoordArray.set(0, texCoords.length / 2, texCoords);
		VertexBuffer buffer = new VertexBuffer();
		buffer.setNormals(null);
		// 2.4414062E-4 is 1/4096, which undoes the 4096 factor from makeQuadUvs; for example, 2048
		// becomes 0.5. The position scale of 0.5 halves the unit coordinates.
		buffer.setTexCoords(0, texCoordArray, 2.4414062E-4F, null);
		buffer.setPositions(positionArray, 0.5F, null);
		// The skeleton Group starts empty; build adds one bone per billboard and sets appearance
		// 0.
		SkinnedMesh mesh = new SkinnedMesh(buffer, strips, null,
				new Group());
		return mesh;
	}

	public static final SkinnedMesh getFrontMesh() {
		return frontMesh;
	}

	public static final SkinnedMesh getBackMesh() {
		return backMesh;
	}

	/**
	 * Queues this billboard to be oriented again on the next update.
	 */
	public final void reorient() {
		// Clearing visited lets the queued pass orient this item even if the rolling batch already
		// did; a second queue entry for the same item is skipped once visited is set.
		if (pendingCount < recyclePool.length) {
			visited = false;
			recyclePool[pendingCount++] = this;
		}
	}
}
