package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

/**
 * Cannon that captures the avatar's ball and fires it. Its state goes 0 to 1 on capture, 1 to 2 on
 * the next update, and back to 0 when fired.
 */
public final class ModelActor extends GameObject {

    // Current state: 0 waiting, 1 ball captured, 2 aiming.
            private int state = 0;

    // State entered on the next update.
            private int pendingState = state;

    // Accumulated yaw in degrees.
    public float yaw;

    // Launch power, oscillating between 0 and 1 while aiming.
    public float power;

    // Ground contact point found when the actor is placed.
            private Vector4 groundPoint = new Vector4(0.0f, 0.0f, 0.0f, 1.0f);

    // World position of the first child node; the ball is placed here.
    private Vector4 ballSeat = new Vector4(0.0f, 0.0f, 0.0f, 1.0f);

    // World position of the second child node; start of the ground sweep.
            private Vector4 basePosition = new Vector4(0.0f, 0.0f, 0.0f, 1.0f);

    // This actor's copy of the model.
    private Node instance;

    // First child node, pitched by bend().
            private Node arm;

    // Second child node, yawed by rotate().
            private Node turret;

    // Accumulated pitch of arm, kept within 0..70 degrees.
            private float armAngle = 0.0f;

    // Model prepared by load() and duplicated for each actor.
    public static Node cachedModel;

            private boolean launched;

            private float direction = 1.0f;  // Direction in which power moves (1 up, -1 down)


    public ModelActor() {
        
    }

    
    public final boolean init() {
        // The first three tokens are the position, so fewer than three means nothing can be
        // placed.
        if(!ConfigTokenizer.hasTokens(3)) {
            return false;
        }

        // The pool mark is released in finally, so vectors from ObjectPool.obtain are returned on
        // every exit, including the early false returns.
        int poolMark = ObjectPool.acquireIndex();
        Group instance;

        try {
            // Make this actor's copy of the cached model.
            instance = (Group) ModelActor.cachedModel.duplicate();

            // Place the copy at the configured position.
            Vector4 cursorPos = ConfigTokenizer.nextVector();
            float[] cursor = cursorPos.components;
            instance.setTranslation(cursor[0], cursor[1], cursor[2]);
            this.instance = instance;

            float initialYaw  = 0.0f;
            float initialPitch  = 0.0f;

            // Optional initial yaw.
            if(ConfigTokenizer.tokenCount() >= 4) {
                // The remainder keeps the angle within -360..360, so 450 becomes 90 and -450
                // becomes -90.
                initialYaw = ConfigTokenizer.nextFloat() % 360.0f;
            }

            // Optional initial pitch.
            if(ConfigTokenizer.tokenCount() >= 5) {
                // bend() later clamps this to 0..70.
                initialPitch = ConfigTokenizer.nextFloat() % 360.0f;
            }

            // The model needs at least two children; getChild throws otherwise and init returns
            // false.
            this.arm = instance.getChild(0);
            this.turret = instance.getChild(1);

            // Compute the world positions of both parts.
            Transform transform = new Transform();
            instance.getCompositeTransform(transform);

            // The vectors start with w = 1 and only x, y and z are written, so the composite
            // transform applies its translation and gives world positions.
            this.arm.getTranslation(this.ballSeat.components);
            this.turret.getTranslation(this.basePosition.components);
            transform.transform(this.ballSeat.components);
            transform.transform(this.basePosition.components);

            // The first part's Z axis follows the second part, so yaw carries over to it.
            this.arm.setAlignment(this.turret, Node.Z_AXIS, null, Node.NONE);
            this.arm.align(this.turret);


            // Sweep downward from the second part to find the floor.
            boolean hit = SweepSolver.canSweepModel(this.basePosition, ObjectPool.obtain()
                .set(0.0f, -1.0f, 0.0f, 0.0f), Level.collisionData, 0);

            // Without a floor below, the actor is never added to the level.
            if(!hit) return false;

            BoneAttachment floor = SweepSolver.findClosestFace();

            if(floor == null) return false;

            this.groundPoint.copyFrom(floor.point);
            this.setPosition(floor.point.components[0], 
            floor.point.components[1], 
            floor.point.components[2], 2.0F);

            // Apply the initial yaw and pitch to the parts.
            this.rotate(initialYaw);
            this.bend(initialPitch);

            // Register with the level for rendering.
            Level.addNode(instance);

            return true;
        }
        catch (RuntimeException e) {
            return false;
        }
        finally {
            ObjectPool.releaseIndex(poolMark);
        }
    }

    // Yaws the second part and realigns the first part to it, keeping the pitch.
    public final void rotate(float angle) {
        // align() replaces the first part's orientation, so its pitch has to be applied again
        // afterwards or it would be lost.
        this.turret.postRotate(angle, 0.0F, 1.0F, 0.0F);
        this.arm.align(this.turret);
        this.arm.postRotate(this.armAngle, 1.0F, 0.0F, 0.0F);
        this.yaw += angle;
    }

    // Pitches the first part; past the 0..70 degree range the angle is clamped and only the step up to the limit is applied.
    public final void bend(float dAngle) {
        // The rotation is applied as a step. From 65 with a step of 10, the angle clamps to 70 and
        // only 5 is applied.
        this.armAngle += dAngle;
        if(this.armAngle <= 70.0F && this.armAngle >= 0.0F) {
                this.arm.postRotate(dAngle, 1.0F, 0.0F, 0.0F);
            }
        else {
            float previous = this.armAngle - dAngle;
            if(this.armAngle < 0.0F) {
                this.armAngle = 0.0F;
            }
            else if(this.armAngle > 70.0F) {
                this.armAngle = 70.0F;
            }
            this.arm.postRotate(this.armAngle - previous, 1.0F, 0.0F, 0.0F);
        }
    }
    

    public final void update(float dt) {
        int poolMark = ObjectPool.acquireIndex();
     
        // A change made to pendingState during one update or fire() takes effect only on the next
        // update.
        this.state = this.pendingState;
        try {
        switch(this.state) {

            case 0:
            {

                if (Level.finished) {
                    break;
                }

                // Only one cannon can hold the ball at a time.
                if (Avatar.cannon != null) {
                    break;
                }

                // Only capture a body that touches this actor.
                if (!collidesWith(Avatar.body.shape)) {
                    break;
                }

                // Only capture a slow enough body.
                if (Avatar.body.velocity.lengthSquared() > 225.0f) {
                    break;
                }

                this.pendingState = 1;

                // Take over the ball.
                Avatar.cannon = this;
                
                Avatar.body.reset();
                // Align the camera with this actor's yaw.
                Level.gameCamera.setRotation(0.0f, this.yaw, 0.0f);

                UserInterface.setInsideCannon(true);

                break;
            }
            // This state lasts exactly one update and arms the shot, so fire() works as soon as
            // the aiming state begins.
            case 1: 
            {
                // Move the ball into the first part.
                Avatar.body.shape.center.copyFrom(this.ballSeat);
              
                this.pendingState = 2;  
                this.launched = true;
    
                break;
            }
            case 2: 
            {
                // Let the launch power swing between 0 and 1.
                if ( this.launched) {
                // At 0.5 per second, a full swing from 0 to 1 takes 2 seconds.
                this.power += this.direction * (dt * 0.5f);
                    // On overshoot the direction flips and power is clamped, so it always stays
                    // within 0..1.
                    if (this.power < 0.0f || this.power > 1.0f) {
                    this.direction = -this.direction;
                      if (this.power > 1.0f) {
                        this.power = 1.0f;         
                      }
                      else if (this.power < 0.0f) {
                        this.power = 0.0f;
                      }
                    }
                }
                break;
            } 

        }
        }
        finally {
            ObjectPool.releaseIndex(poolMark);
        }
    }

    
    // While aiming, fires the ball along the first part with a speed depending on the power.
    public final void fire() {
        int poolMark = ObjectPool.acquireIndex();
       
        try {
            // Presses outside aiming are ignored. When not armed, a press only arms the shot.
            if(this.state != 2) {
                return;
            }
            if(!this.launched) {
                this.launched = true;
                return;
            }

            // Release the ball.
            Avatar.cannon = null;

            // Row 2 of the first part's composite transform is scaled by -(40 + 120 * power). That
            // gives 40 at zero power, 160 at full power and 100 at 0.5.
            this.arm.getCompositeTransform(MatrixUtil.scratch);
            Vector4 position = ObjectPool.obtain();
            MatrixUtil.extractRow(2, position, MatrixUtil.scratch);
            Avatar.body.velocity.addScaled(position, -(40.0F + 120.0F * this.power));
            this.pendingState = 0;
            this.launched = false;
            this.power = 0.0F;

            UserInterface.setInsideCannon(false);
        }
        catch (RuntimeException e) {
            return;
        }
        finally {
            ObjectPool.releaseIndex(poolMark);
        }

    }

    // Loads the model and prepares it as the shared template for all actors.
    public static final boolean load(String fileName) {
        if (fileName == null) {
            return false;
        }

        // Cleared first, so a failed load leaves no template and later init calls return false.
        ModelActor.cachedModel = null;

        try {
            Group group = new Group();

            World world;

            // Only the first loaded object is used. If it is not a World, the cast throws and load
            // returns false.
            if ((world = (World) AssetLoader.loadModels(fileName)[0]) == null) {
                return false;
            }


            // Children are gathered before removal, because removing them shifts the child
            // indices.
            Node[] children = new Node[world.getChildCount()];
            for (int i = 0; i < world.getChildCount(); i++) {
                children[i] = world.getChild(i);
            
                // Fixed offsets for the first two children.
                if (i == 0) {
                    // These fixed offsets replace the translations stored in the file.
                    children[i].setTranslation(0.0f, 4.82f, 0.0f);
                } else if (i == 1) {
                    children[i].setTranslation(0.0f, 2.333f, 0.0f);
                }
            }


            // Move all children from the loaded world into the new group.
            for (int j = 0; j < children.length; j++) {
                world.removeChild(children[j]);
                group.addChild(children[j]);
            }

            
            float[] translation = new float[]{0, 0, 0};
            world.getTranslation(translation);


            // Carry over the world's translation.
            group.setTranslation(translation[0], translation[1], translation[2]);
            group.setPickingEnable(false);


            ModelActor.cachedModel = group;

            return true;
        }
        catch (RuntimeException e) {

            return false;
        }
    }

   

    /**
     * Before a successful init there is no node, so only the base state changes.
     */
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (this.instance != null) {
            this.instance.setRenderingEnable(enabled);
        }
    }


    public final void resetState() {
        this.state = 0;
        this.launched = false;
        this.power = 0.0f;
    }

    public final Node getNode() {
        return this.instance;
    }
}
