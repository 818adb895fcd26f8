/*
 * Keeps the player's ball in static state: its mesh, rigid body, shadow quad, boost energy, two
 * power slots, score and camera pitch. load must run first. It takes the first Mesh out of a
 * loaded world, reads tuning values from the application properties, builds the RigidBody with
 * this singleton as its collision listener, and then builds the shadow. update runs each frame: it
 * steps the body unless a cannon holds it, copies the position onto the mesh, lays the shadow on
 * the face below, eases the camera pitch, spins the mesh, drives the boost force and field-of-view
 * pulse, and counts down the respawn delay after a lost ball.
 */
package unnamed;

import com.quanoro.pba.application.App;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

/**
 * This is the singleton that represents the avatar.
 * Basically a rigid body and a mesh bound together with some helpful functions,
 * plus a shadow mesh.
 */

public final class Avatar implements IntOperation
{
	/**
	 * The instance holds no state of its own, since every field is static, so the object only
	 * serves as the target for the onSpeedHit and combine callbacks.
	 */
	private static Avatar instance;

	private Avatar() {}
	
	public static final Avatar getInstance()
	{
		if (instance == null)
			instance = new Avatar();

		return instance;
	}
	
	public static Mesh ballMesh;
	/**
	 * Read through getScore. setScore clamps it to 0..999999999, while addScore caps only the
	 * upper end.
	 */
	private static int score;
	/**
	 * Multiplies smash points in onSpeedHit. Both reset and serve put it back to 1.
	 */
	public static int scoreMultiplier = 1;
	public static int goalsCollected;
	
	public static RigidBody body;
	/**
	 * Degrees applied on the previous spinning frame, reused while the ball is airborne so it
	 * keeps turning at the same rate.
	 */
	public static float lastSpin;
	
	/**
	 * Set by boost and consumed in update once boostTime has run out, which starts the two-second
	 * field-of-view pulse back to normal.
	 */
	private static boolean boostPending = false;
	/**
	 * Copies of the constructed body's mass and restitution, written at the end of load.
	 */
	public static float bodyMass;
	public static float bodyRestitution;
	
	/**
	 * Two slots, filled front to back by addPower and consumed from the front by useFirstPower.
	 * powerCount is the number of filled slots.
	 */
	public static ItemBase[] powers;
	public static int powerCount;
	
	/**
	 * Seconds of boost left. update subtracts dt every frame, so the value goes negative, and
	 * callers test it with > 0 or <= 0.
	 */
	private static float boostTime;
	public static float boostDuration = 2.5f;
	
	private static float boostForce = 2500.0f;
	private static float boostImpulse = 50.0f;
	/**
	 * Energy ranges over 0..1. With a cost of 0.3 and full energy, a boost leaves 0.7. The refill
	 * rate is per second and applies only while no boost is running.
	 */
	public static float boostCost = 0.3f;
	public static float boostRefill = 0.03f;
	public static float boostEnergy;

	/**
	 * While this is non-null, update does not step the body, and combine opcode 6 reports its
	 * power.
	 */
	public static ModelActor cannon;
	
	public static Mesh shadowMesh;
	/**
	 * Degrees. update moves it toward targetCameraPitch at a limited rate each frame.
	 */
	public static float cameraPitch = 55.0f;
	public static float targetCameraPitch = cameraPitch;
	
	/**
	 * Set by serve to the ball's x and z at the level's dead height. w is 1 for a point.
	 */
	public static Vector4 ballAnchor = new Vector4(0.0f, 0.0f, 0.0f, 1.0f);
	/**
	 * Seconds until the ball respawns after serve.
	 */
	private static float serveTimer = 0.0f;
	public static boolean ballLost;
	/**
	 * Drives the camera field-of-view pulse while a boost starts and after it ends.
	 */
	private static float pulseTimer;
	/**
	 * onSpeedHit compares impact speeds strictly against these. A super smash is checked first.
	 */
	private static float ssmashThreshold, smashThreshold;
	private static float minSpeed;
	private static int ssmashScore, smashScore;
	/**
	 * Seconds of time penalty. serve shows it as given and passes it to Level.addTime multiplied
	 * by 1000.
	 */
	private static int losePenalty;
	/**
	 * Force magnitude added per call by pushForward and pushBackward.
	 */
	private static float kickForce = 8000.0f;
	/**
	 * Counts spinning frames so the orientation axis is renormalized every 100 of them.
	 */
	private static int rotationTick;
	
	/**
	 * App.instance must already exist. Any GameError passes through, and every other Throwable is
	 * rewrapped as a RuntimeException by the outer catch blocks.
	 */
	public static final void load(final String assetName, final Texture2D shadowTexture) throws GameError
	{
		try
		{
			ballLost = false;
			Group root = null;
			
			try
			{
				// Any failure here, including a first object that is not a World, is swallowed and
				// leaves root null, which produces the "Failed to load" GameError below.
				root = (World)AssetLoader.loadModels(assetName)[0];
			}
			
			catch (Exception e)
			{
			}
			
			if (root != null)
			{
				ballMesh = null;
				
				// Only the first direct Mesh child is taken. The loop condition stops the search
				// as soon as one is found.
				for (int i = 0; i < root.getChildCount() && ballMesh == null; i++)
				{
					Node child;
					
					if ((child = root.getChild(i)) instanceof Mesh)
						ballMesh = (Mesh) child;
				}
				
				if (ballMesh != null)
				{
					// In M3G a node can have only one parent, so the mesh is detached from the
					// loaded world before it can be placed elsewhere.
					root.removeChild(ballMesh);
					
					for (int i = 0; i < ballMesh.getSubmeshCount(); i++)
					{
						Appearance appearance;
						
						if ((appearance = ballMesh.getAppearance(i)) != null)
						{
							// Layer 20 matches the shadow's layer. REPLACE blending with depth and
							// alpha writes draws the ball opaque.
							appearance.setLayer(20);

							CompositingMode mode;
							(mode = appearance.getCompositingMode()).setBlending(CompositingMode.REPLACE);
							mode.setDepthWriteEnable(true);
							mode.setAlphaWriteEnable(true);
						}
					}
					
					// An angle of zero clears any rotation stored in the file, so spinning starts
					// from the identity.
					ballMesh.setOrientation(0f, 0f, 0f, 0f);
					ballMesh.setPickingEnable(false);
					
					boostEnergy = 1.0f;
					
					// These locals hide the static fields of the same names. The statics are
					// filled from the constructed body after it is built.
					float bodyRadius, bodyMass, bodyRestitution; 
					
					try
					{
						final App gameApp = App.instance;
	
						// A missing property reaches the parser as null, which throws
						// NullPointerException rather than NumberFormatException and so ends in
						// the RuntimeException branch instead of the GameError below.
						boostCost = Float.parseFloat(gameApp.getAppProperty("semc-smb-avatar-boost-cost"));
						boostDuration = Float.parseFloat(gameApp.getAppProperty("semc-smb-avatar-boost-dur"));
						boostForce = Float.parseFloat(gameApp.getAppProperty("semc-smb-avatar-boost-force"));
						boostImpulse = Float.parseFloat(gameApp.getAppProperty("semc-smb-avatar-boost-impulse"));
						boostRefill = Float.parseFloat(gameApp.getAppProperty("semc-smb-avatar-boost-refill"));
						
						ssmashThreshold = Float.parseFloat(gameApp.getAppProperty("semc-smb-scoring-ssmashthreshold"));
						smashThreshold = Float.parseFloat(gameApp.getAppProperty("semc-smb-scoring-smashthreshold"));
						// Fixed value, not read from the properties.
						minSpeed = 10.0f;
						ssmashScore = Integer.parseInt(gameApp.getAppProperty("semc-smb-scoring-ssmashscore"));
						smashScore = Integer.parseInt(gameApp.getAppProperty("semc-smb-scoring-smashscore"));
						
						bodyRadius = Float.parseFloat(gameApp.getAppProperty("semc-smb-avatar-radius"));
						bodyMass = Float.parseFloat(gameApp.getAppProperty("semc-smb-avatar-mass"));
						bodyRestitution = Float.parseFloat(gameApp.getAppProperty("semc-smb-avatar-bounciness"));
						losePenalty = Integer.parseInt(gameApp.getAppProperty("semc-smb-avatar-loseball-timepenalty"));
					}
					
					catch (final NumberFormatException e)
					{
						throw new GameError("Avatar.init(): Failed loading data from manifest file");
					}
					
					body = new RigidBody(bodyMass, bodyRadius, bodyRestitution);
					Avatar.bodyMass = body.mass;
					Avatar.bodyRestitution = body.restitution;
	
					Avatar listener = getInstance();
					// The body reports impacts to onSpeedHit on this singleton.
					body.listener = listener;
					
					// A fresh pair of empty slots on each load, so items from earlier play are
					// dropped.
					powers = new ItemBase[2];
					powerCount = 0;
					boostTime = 0.0f;
					
					// The shadow is built last. If it fails, the GameError propagates after the
					// body already exists.
					createShadow(shadowTexture);
				}
				
				else
					throw new GameError("Avatar.init(): Failed to acquire mesh object from \"" + assetName + "\"");
			}
			
			else
				throw new GameError("Avatar.init(): Failed to load \"" + assetName + "\"");
		}
		
		catch (final GameError error) { throw error; }
		catch (final Throwable error) { throw new RuntimeException("Avatar.init(): Caught Throwable \"" + error + "\""); }
	}

	private static void createShadow(final Texture2D shadowTexture) throws GameError
	{
		try
		{
			// A quad in the XZ plane at y = 0 with corners at ±2. The 0.5 position scale below
			// turns that into a 2 by 2 unit square centred on the origin.
			final short[] positions = {
				-2, 0, 2,  
				2, 0, 2,  
				2, 0, -2, 
				-2, 0, -2
			};
			
			final int[] triangleLengths = {4};
			// The strip 3,0,2,1 produces triangles (3,0,2) and (0,2,1), which together cover the
			// quad.
			final int[] triangleIndices = {
				3, 0, 2, 1
			};
			
			// Each corner maps to a texture corner, in the same order as the positions.
			final short textureCoordinates[] = {
				0, 0, 1, 0, 1, 1, 0, 1
			};
			
			final int vertexCount = positions.length / 3;
			
			final VertexArray vertexArray;
			
			(vertexArray = new VertexArray(vertexCount, 3, 2)).set(0, vertexCount, positions);
			
			final VertexArray texcoordArray;
			
			(texcoordArray = new VertexArray(vertexCount, 2, 2)).set(0, vertexCount, textureCoordinates);
			
			final VertexBuffer vertexBuffer;
			
			(vertexBuffer = new VertexBuffer()).setDefaultColor(0xffffffff);
			// Final positions are 0.5 times the stored shorts with no bias, so ±2 becomes ±1.
			vertexBuffer.setPositions(vertexArray, 0.5f, null);
			vertexBuffer.setTexCoords(0, texcoordArray, 1f, null);
			
			final TriangleStripArray triangleArray = new TriangleStripArray(triangleIndices, triangleLengths);
			
			CompositingMode compositingMode;
			
			(compositingMode = new CompositingMode()).setBlending(CompositingMode.REPLACE);
			// An alpha threshold of 1.0 discards every texel that is not fully opaque, so the
			// texture's alpha cuts out the shadow shape.
			compositingMode.setAlphaThreshold(1.0f);
			// The depth offset pulls the quad toward the viewer so it wins the depth test against
			// the ground it lies on.
			compositingMode.setDepthOffset(-10.0f, -50.0f);
			compositingMode.setAlphaWriteEnable(true);
			
			final Appearance appearance = new Appearance();
			PolygonMode polygonMode;
			
			(polygonMode = new PolygonMode()).setCulling(PolygonMode.CULL_NONE);
			// Culling is off, so the quad shows from either side whatever its orientation.
			polygonMode.setWinding(PolygonMode.WINDING_CCW);
			polygonMode.setPerspectiveCorrectionEnable(true);
			
			appearance.setPolygonMode(polygonMode);
			appearance.setCompositingMode(compositingMode);
			// With no material the quad is unlit and shows the texture over the default white
			// colour.
			appearance.setMaterial(null);
			appearance.setFog(null);
			appearance.setTexture(0, shadowTexture);
			appearance.setLayer(20);
			
			shadowMesh = new Mesh(vertexBuffer, triangleArray, appearance);
		}
		
		catch (final RuntimeException error) { throw new GameError("Avatar.initShadow(): Caught Exception \"" + error + "\""); }
		
		if (shadowMesh == null)
			throw new GameError("Avatar.initShadow(): Failed to create shadow mesh");
		
		if (shadowMesh.getAppearance(0) == null)
			throw new GameError("Avatar.initShadow(): Failed to create appearance for shadow mesh");
	}
	
	/**
	 * Does nothing until load has run and the level has collision data.
	 */
	public static final void update(final float dt)
	{
		if (body == null || ballMesh == null || Level.collisionData == null || shadowMesh == null) return;
		
		// The finally block returns this pool index even if a step below throws.
		final int index = ObjectPool.acquireIndex();
		
		try
		{
			// While a cannon holds the ball, physics is not stepped, but the mesh, shadow and
			// camera still follow the body's current centre.
			if (cannon == null)
				if (body != null) body.step(dt);
			
			// The mesh translation is read before it is overwritten, so meshPosition is last
			// frame's centre and its distance to the new centre is this frame's travel.
			final Vector4 meshPosition = ObjectPool.obtain();
			final float[] shapePosition = body.shape.center.components;
			
			ballMesh.getTranslation(meshPosition.components);
			ballMesh.setTranslation(shapePosition[0], shapePosition[1], shapePosition[2]);
			
			BoneAttachment contactPlane;
			float verticalDistance = Float.POSITIVE_INFINITY;
			Vector4 attachPoint;
			
			// The shadow stays hidden unless a face is found below the ball.
			shadowMesh.setRenderingEnable(false);
			
			if (SweepSolver.overlapsModel(body.shape.center, Level.collisionData) && ((contactPlane = SweepSolver.findClosestFace()) != null))
			{
				/*
				 * Align the shadow with the face below the ball.
				 */
				attachPoint = contactPlane.getPlane(ObjectPool.obtain());
				
				// ax runs along the face's first edge. The plane vector serves as the up axis, and
				// ay = ax × plane completes the basis handed to MatrixUtil.compose.
				final Vector4 ax = ObjectPool.obtain().setDifference(
					contactPlane.getVertex(ObjectPool.obtain(), 0),
					contactPlane.getVertex(ObjectPool.obtain(), 1)
				);
				
				ax.normalize();
				
				final Vector4 ay = ObjectPool.obtain().setCross(ax, attachPoint);
				MatrixUtil.compose(MatrixUtil.scratch, ax, attachPoint, ay, null);
				
				// The orientation is cleared so the composed matrix alone sets the shadow's
				// rotation.
				shadowMesh.setOrientation(0f, 0f, 0f, 0f);
				shadowMesh.setTransform(MatrixUtil.scratch);
				// The extra 0.1 on y lifts the quad just above the face point.
				shadowMesh.setTranslation(
					contactPlane.point.components[0],
					contactPlane.point.components[1] + 0.1f,
					contactPlane.point.components[2]
				);
				
				// The gap between the bottom of the ball and the face point below it.
				verticalDistance = body.shape.center.components[1] - contactPlane.point.components[1] - body.shape.radius;
				shadowMesh.setRenderingEnable(true);
			}
			
			if (verticalDistance != Float.POSITIVE_INFINITY)
			{
				// The gap is clamped to 0..50 and scaled to 0..1, then mapped to a pitch of 10..55
				// degrees. For example, a gap of 25 gives 0.5 and a pitch of 32.5, while a resting
				// ball gets 10.
				verticalDistance = Math.max(0f, Math.min(50.0f, verticalDistance)) / 50.0f;
				verticalDistance = Math.max(0f, Math.min(1.0f, verticalDistance));
				targetCameraPitch = 10.0f + (verticalDistance * 45.0f);
			}
			
			// A lost ball or a finished level always pulls the camera down to 10 degrees.
			if (Avatar.ballLost || Level.finished)
				targetCameraPitch = 10.0f;
			
			// Pitch rises at 50 degrees per second and falls at 20, clamped so it never
			// overshoots. Going from 10 to 55 takes 0.9 s, and the way back takes 2.25 s.
			if (cameraPitch < targetCameraPitch)
			{
				cameraPitch += 50.0f * dt;
				if (cameraPitch > targetCameraPitch) cameraPitch = targetCameraPitch;
			}
			
			else if (cameraPitch > targetCameraPitch)
			{
				cameraPitch -= 20.0f * dt;
				if (cameraPitch < targetCameraPitch) cameraPitch = targetCameraPitch;
			}

			// Angular speed converted to degrees per frame. Below 1 degree the mesh is not rotated
			// at all.
			final float speed = (float)Math.toDegrees(body.angularVelocity.length() * dt);
			
			if (speed > 1f)
			{
				/*
				 * Rolling on the ground: spin by the distance travelled, otherwise keep the last spin.
				 */
				float deltaDegrees = body.grounded
					? (meshPosition.distance(body.shape.center)
					/ (2f * (float)Math.PI * body.shape.radius)) * 360f
					: lastSpin;
				
				body.angularVelocity.clampSmall();
				
				// Rotates by the negated angle about the angular velocity axis. For example, a
				// radius of 1 and 0.5 units travelled give 0.5 / 6.283 × 360 ≈ 28.6 degrees.
				ballMesh.preRotate(-deltaDegrees,
					body.angularVelocity.components[0],
					body.angularVelocity.components[1],
					body.angularVelocity.components[2]
				);
				
				lastSpin = deltaDegrees;
	
				/*
				 * Every 100 rotations renormalize the orientation axis.
				 */
				if (++rotationTick % 0x64 == 0)
				{
					// Repeated preRotate calls let the stored axis drift from unit length. The
					// axis is copied with w = 0, normalized and written back with the same angle.
					final Vector4 orientation = ObjectPool.obtain();
					final Vector4 rotated = ObjectPool.obtain();
					
					ballMesh.getOrientation(orientation.components);
					rotated.components[0] = orientation.components[1];
					rotated.components[1] = orientation.components[2];
					rotated.components[2] = orientation.components[3];
					rotated.components[3] = 0f;
					rotated.normalize();
					ballMesh.setOrientation(
						orientation.components[0],
						rotated.components[0],
						rotated.components[1],
						rotated.components[2]
					);
					
					rotationTick = 0;
				}
			}
			
			// The negated camera facing is treated as forward here, as in pushForward, and the
			// boost force is added on every frame of the boost.
			if (boostTime > 0f)
			{
				if (body != null)
					body.force.addScaled(App.instance.gameCamera.facing, -boostForce);
				
				if (pulseTimer > 0f)
				{
					pulseTimer -= dt;
					
					if (pulseTimer < 0f)
						pulseTimer = 0f;
					
					// boost sets pulseTimer to 0.5, so the field of view widens from 80 (timer
					// 0.5) to 120 (timer 0) over half a second.
					Level.gameCamera.setFovy(80f + (1f - pulseTimer * 2f) * 40f);
				}
			}
			
			else
			{
				// Energy refills only between boosts and is capped at 1.
				boostEnergy += boostRefill * dt;
				
				if (boostEnergy > 1f)
					boostEnergy = 1f;
				
				if (boostPending)
				{
					boostPending = false;
					// The pulse back runs 80 + 20 × timer, so it starts at 120 (timer 2) and
					// returns to 80 over two seconds, following on from the end of the widening
					// pulse.
					pulseTimer = 2f;
				}
				
				if (pulseTimer > 0f)
				{
					pulseTimer -= dt;
					if (pulseTimer < 0f) pulseTimer = 0f;
					Level.gameCamera.setFovy(80f + 0.5f * pulseTimer * 40f);
				}
			}
			
			// Subtracted on every frame, so boostTime keeps falling below zero between boosts.
			boostTime -= dt;
			
			// After serve, the ball respawns once 3.15 s have passed. If the level's time has run
			// out instead, the game ends and no respawn happens.
			if (ballLost && serveTimer > 0f)
			{
				serveTimer -= dt;
				
				if (serveTimer <= 0f)
				{
					serveTimer = 0f;
					
					if (Level.getTimeRemaining() <= 0)
					{
						Level.finished = true;
						App.instance.endGame();
					}
					
					if (!Level.finished)
						Level.placeAtSpawn();
				}
			}
		}
		
		finally
		{
			ObjectPool.releaseIndex(index);
		}
	}

	/**
	 * Resets the avatar body and moves it to a specified location (resetPosition)
	 */
	public static final void reset(final float x, final float y, final float z)
	{
		// Any RuntimeException skips every remaining step and is swallowed. Score and
		// goalsCollected are left unchanged.
		try
		{
			if (body != null)
			{
				body.force.set(0f, 0f, 0f);
				body.velocity.set(0f, 0f, 0f);
				body.angularVelocity.set(0f, 0f, 0f);
				body.angularMomentum.set(0f, 0f, 0f);
				body.shape.center.set(x, y, z);
			}
			
			if (ballMesh != null)
			{
				// The angle is set to zero, so the spin stays cleared.
				ballMesh.setOrientation(0f, 0f, 0f, 0f);
				ballMesh.setRenderingEnable(true);
			}

			scoreMultiplier = 1;
			cameraPitch = 55.0f;
			ballLost = false;

			for (int i = 0; i < powerCount; i++)
				powers[i] = null;
			
			powerCount = 0;
			boostPending = false;
			// Restores the normal field of view that the boost pulses change.
			Level.gameCamera.setFovy(80f);
			
			boostEnergy = 1f;
			boostTime = 0f;
		}
		
		catch (RuntimeException error) { }
	}

	/**
	 * Called when the ball is lost. body must be non-null. Controls stay off until the next impact
	 * in onSpeedHit turns them back on.
	 */
	public static final void serve()
	{
		UserInterface.showHudMessageAt(Messages.timePenaltyMessage, losePenalty);
		Level.addTime(-(losePenalty * 1000));
		App.instance.setInGameControlsEnable(false);
		scoreMultiplier = 1;
		ballLost = true;
		serveTimer = 3.15f;
		ballAnchor.components[0] = body.shape.center.components[0];
		ballAnchor.components[1] = Level.getDeadHeight();
		ballAnchor.components[2] = body.shape.center.components[2];
	}

	/**
	 * Releases the avatar's body, meshes and powers
	 */
	public static final void dispose()
	{
		// Detaches the listener so the old body no longer calls onSpeedHit. load has to run again
		// before update does anything.
		if (body != null) body.listener = null;
		
		body = null;
		Level.removeNode(ballMesh);
		ballMesh = null;
		powers = null;
		shadowMesh = null;
		cannon = null;
	}

	/**
	 * Associates an item with us
	 */
	public static final boolean addPower(ItemBase power)
	{
		// Returns false when both slots are full or the item is null. powers is non-null only
		// between load and dispose.
		if (powerCount < powers.length && power != null)
		{
			powers[powerCount++] = power;
			return true;
		}

		return false;
	}

	public static final void useFirstPower()
	{
		// Applies the front item, then shifts the rest left. For example, [A, B] becomes [B, null]
		// and powerCount drops from 2 to 1.
		if (powers[0] != null)
		{
			powers[0].apply();
			powers[0].running = true;
			powers[0].setRemaining(powers[0].getDuration());
			
			for (int index = 1; index < powers.length; index++) powers[index - 1] = powers[index];
			powers[powers.length - 1] = null;
			powerCount--;
		}
	}
	
	public static final boolean boost()
	{
		// A boost needs the ball in play, no boost running and enough energy. It gives an
		// immediate velocity impulse, and update then adds force for boostDuration seconds.
		if (!ballLost && boostTime <= 0f && boostEnergy >= boostCost)
		{
			boostTime = boostDuration;
			body.velocity.addScaled(App.instance.gameCamera.facing, -boostImpulse);
			boostEnergy -= boostCost;
			pulseTimer = 0.5f;
			boostPending = true;
			UserInterface.showHudMessage(Messages.boostMessage);
			return true;
		}
		
		return false;
	}

	public static final void stopBody()
	{
		if (body != null)
		{
			body.reset();
			body.clearForce();
		}
		
		// Setting the time to zero ends the boost force. Any pending flag remains, so the next
		// update still starts the pulse back.
		boostTime = 0f;
	}
	
	/**
	 * Returns 0 for an empty slot or an unknown type, and 1 to 3 for the listed item types. The
	 * index must be 0 or 1.
	 */
	private final int powerType(int index)
	{
		ItemBase power;
		
		if ((power = Avatar.powers[index]) == null) return 0;
		if (power instanceof BouncePowerup) return 1;
		if (power instanceof BoostItem) return 2;
		if (power instanceof BackOption) return 3;
		
		return 0;
	}
	
	public final int combine(int opcode, int arg0)
	{
		switch (opcode)
		{
			case 0:
				return getScore();
				
			case 1:
				return scoreMultiplier;
				
			case 2:
				// Energy in thousandths, rounded. For example, 0.7 gives 700.
				return (int)(boostEnergy * 1000 + 0.5f);
				
			case 3:
				return Level.getTimeRemaining();
				
			case 4:
				return powerType(arg0);
				
			case 5:
				return goalsCollected;
				
			case 6:
				// Cannon power in thousandths, truncated, or 0 with no cannon. Unknown opcodes
				// also return 0.
				return (cannon == null ? 0 : (int)(cannon.power * 1000f));
		}
		
		return 0;
	}
	
	public static final void pushForward(CameraRig rig)
	{
		if (body != null)
		{
			// Like boost, this adds force along the negated camera facing. pushBackward uses the
			// opposite sign.
			Vector4 facing = rig.facing;

			body.force.components[0] += -1f * kickForce * facing.components[0];
			body.force.components[1] += -1f * kickForce * facing.components[1];
			body.force.components[2] += -1f * kickForce * facing.components[2];
		}
	}
	
	public static final void pushBackward(CameraRig rig)
	{
		if (body != null)
		{
			Vector4 facing = rig.facing;

			body.force.components[0] += 1f * kickForce * facing.components[0];
			body.force.components[1] += 1f * kickForce * facing.components[1];
			body.force.components[2] += 1f * kickForce * facing.components[2];
		}
	}
	
	public static final int getScore()
	{
		return score;
	}
	
	public static final void setScore(int newValue)
	{
		// Clamps to 0..999999999. For example, -5 becomes 0.
		score = Math.max(newValue < 0x3b9ac9ff ? newValue : 0x3b9ac9ff, 0x00000000);
	}
	
	public static final void addScore(int amount)
	{
		score += amount;
		
		if (score > 0x3b9ac9ff) // Score is capped at 999999999
			score = 0x3b9ac9ff;
	}
	
	/**
	 * Called by the body on impact. The first positive-speed hit while controls are off only
	 * re-enables them, with no scoring. Speeds exactly at a threshold score nothing. For example,
	 * a multiplier of 2 with a smash score of 100 adds 200.
	 */
	public final void onSpeedHit(float speed)
	{
		if (Level.finished)
			return;

		if (!App.instance.inGameControlsEnabled && speed > 0.0f)
		{
			App.instance.setInGameControlsEnable(true);
			UserInterface.showHudMessage(Messages.startMessage);
			return;
		}
		
		if (speed > ssmashThreshold)
		{
			int points = scoreMultiplier * ssmashScore;	
			Avatar.addScore(points);
			UserInterface.showHudMessageAt(Messages.superSmashMessage, points);
		}
		
		else if (speed > smashThreshold)
		{
			int points = scoreMultiplier * smashScore;
			Avatar.addScore(points);
			UserInterface.showHudMessageAt(Messages.smashMessage, points);
		}
	}
}
