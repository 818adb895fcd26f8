/*
 * Advances one sphere-shaped body per step against Level.collisionData. Each step adds gravity to
 * force, tests the move with SweepSolver and reflects velocity off a blocking face using
 * restitution. It then slides the sphere along faces for up to ten iterations, applies friction
 * and caps the speed. Force is cleared within each step, so callers add forces between steps.
 * gravity and friction are static and shared by all bodies; setGravity changes both together.
 */
package unnamed;

/**
 * Physics state for a sphere-shaped rigid body: mass, velocity integration, force accumulation and world-collision response.
 */
public final class RigidBody {
    
    /**
     * Copied into gravity when the class initializes; later changes reach the physics only through
     * setGravity.
     */
    public static float defaultGravity = 20.0f;
    
    public float mass;
    public float invMass;
    public float restitution;
    public float inverseInertia;
    public BoundingSphere shape;
    public boolean grounded;
    public Vector4 velocity;
    public Vector4 angularVelocity;
    public Vector4 force;
    public Vector4 angularMomentum;
    public float maxSpeed;
    public Avatar listener;

    private static float gravity =  defaultGravity; 
    /**
     * Kept at 0.714286 of gravity; with 20 this is about 14.29.
     */
    private static float friction = 0.714286f * gravity;
    
    /**
     * A larger frame time is clamped so that a long frame cannot move the body far enough to skip
     * past faces.
     */
    private static final float FRAME_DT_MAX = 0.1f;
    private static final float MAX_PLAYER_SPEED = 110.0f;
    private static final int   MAX_COLLISION_ITERATIONS = 10;
    /**
     * Extra gap left between the sphere and a face after it is pushed out.
     */
    private static final float SURFACE_BIAS = 0.01f;
    
    public RigidBody(final float mass, final float radius, final float restitution) {
        this.shape = new BoundingSphere();
        this.grounded = false;
        this.velocity = new Vector4();
        this.angularVelocity = new Vector4();
        this.force = new Vector4();
        this.angularMomentum = new Vector4();
        this.shape.setRadius(radius);
        this.restitution = restitution;
        this.mass = mass;
        // Inverse of the solid-sphere moment of inertia, 2/5 * m * r squared; zero mass or radius
        // gives 0, so no spin results.
        this.inverseInertia = ((mass == 0.0f || radius == 0.0f) ? 0.0f : (1.0f / (0.40000002f * mass * this.shape.radiusSquared)));
        // Zero mass gives 0, so forces leave velocity unchanged.
        this.invMass = ((mass == 0.0f) ? 0.0f : (1.0f / mass));
        // Example: radius 0.5 gives maxSpeed 100.
        this.computeLimit();
    }
    
    public final void clearForce() {
        this.force.components[3] = 0.0f;
        this.force.components[0] = this.force.components[1] = this.force.components[2] = 0.0f;
    }
    
    public final void step(float dt) {
        // Without collision data, the body is not moved at all.
        if (Level.collisionData == null) {
            return;
        }

        Vector4 nextPosition = null;
        Vector4 normal = null;
        Vector4 contactPoint = null;
        Vector4 savedVelocity = null;
        int scratchIndex = -1;

        if (dt > FRAME_DT_MAX) {
            dt = FRAME_DT_MAX;
        }
        try {

            // Scratch vectors obtained below are released through this index in the finally block,
            // however the step exits.
            scratchIndex = ObjectPool.acquireIndex();

            nextPosition = ObjectPool.obtain();
            normal       = ObjectPool.obtain();
            contactPoint = ObjectPool.obtain();

            int firstIteration = 1;
            this.grounded = false;
            float frictionMagnitude = 0.0f;
            savedVelocity = ObjectPool.obtain();
            // Velocity is advanced only to compute a trial displacement for the collision test,
            // then restored from this copy.
            savedVelocity.copyFrom(this.velocity);

            // Apply external forces
            this.force.components[1] += -1.0f * gravity * this.mass;
            // Gravity was added above as a force of -g * m on y, so after multiplying by invMass
            // the acceleration is -g for any nonzero mass.
            this.velocity.addScaled(this.force, this.invMass * dt);
            nextPosition.setScaled(this.velocity, dt);
            this.velocity.copyFrom(savedVelocity);

            // Check for face collision
            Level.collisionData.sweepTest(this, nextPosition);
            // Fills normal and contactPoint, and returns null when the trial move is clear.
            BoneAttachment surface = SweepSolver.findBlockingFace(this.shape, nextPosition, normal, contactPoint, null);

            if (
                    surface != null) {
                this.grounded = true;

                // Bounce off the surface
                float velocityNormal = -(1.0f + this.restitution) * this.velocity.dot(normal);
                // Reflects the normal part of velocity: v - (1 + e)(v . n) n. Example: with v . n
                // = -10 and e = 0.5, velocityNormal is 15 and the normal component becomes +5.
                this.velocity.setScaledSum(this.velocity, normal, velocityNormal);
                if (this.listener != null) {
                    this.listener.onSpeedHit(velocityNormal);
                }

                Vector4 r = ObjectPool.obtain();
                r.setDifference(contactPoint, this.shape.center);
                Vector4 momentum = ObjectPool.obtain();
                momentum.setScaled(this.velocity, this.mass);
                // Replaces, rather than adds to, angular momentum with r x m v about the centre.
                this.angularMomentum.setCross(r, momentum);
            }

            // This is the real velocity update, applied after any bounce; force is then cleared
            // for the next step.
            this.velocity.addScaled(this.force, this.invMass * dt);
            this.clearForce();
            nextPosition.setScaled(this.velocity, dt);

            surface = SweepSolver.findBlockingFace(this.shape, nextPosition, normal, contactPoint, null);

            if (surface != null) {
                this.grounded = true;
                Vector4 scaledNextPos = ObjectPool.obtain();
                // nextPosition is scaled by its w component to give the part applied now; the
                // remainder is kept in oldNextPos.
                scaledNextPos.setScaled(nextPosition, nextPosition.components[3]);
                Vector4 oldNextPos = ObjectPool.obtain();

                for (int i = 0; i < MAX_COLLISION_ITERATIONS && surface != null; ++i) {
                    this.shape.center.add(scaledNextPos);
                    oldNextPos.setDifference(nextPosition, scaledNextPos);

                    float distSq = Vector4.distanceSquared(contactPoint, this.shape.center);
                    if (distSq <= (this.shape.radius + SURFACE_BIAS) * (this.shape.radius + SURFACE_BIAS)) {
                        // Pushes the centre out along the normal until it sits radius + bias from
                        // the contact. Example: radius 1 and distance 0.9 give a push of 0.11.
                        this.shape.center.addScaled(normal, this.shape.radius - (float) Math.sqrt(distSq) + SURFACE_BIAS);
                    }

                    // Friction and spin are set only on the first contact iteration.
                    if (firstIteration != 0) {
                        Vector4 normalVelocity = ObjectPool.obtain();
                        normalVelocity.setScaled(normal, this.velocity.dot(normal));
                        Vector4 tangentVelocity = ObjectPool.obtain();
                        tangentVelocity.setDifference(this.velocity, normalVelocity);
                        if (tangentVelocity.lengthSquared() > 0.0f) {
                            // Example: a flat floor with n.y = 1, mass 2 and gravity 20 gives 8.
                            frictionMagnitude = 0.2f * this.mass * gravity * Math.abs(normal.components[1]);
                        }

                        Vector4 frictionForce = ObjectPool.obtain();
                        // Builds (nx*ny, ny^2 - 1, nz*ny), the downward direction minus its part
                        // along the normal, which points down the slope; scaled by friction *
                        // |nx|, it is zero on a flat floor.
                        frictionForce.setScaled(normal, -normal.components[1]);
                        frictionForce.components[0] = -frictionForce.components[0];
                        frictionForce.components[1] = -1.0f - frictionForce.components[1];
                        frictionForce.components[2] = -frictionForce.components[2];
                        frictionForce.scale(friction * Math.abs(normal.components[0]));

                        this.force.addScaled(frictionForce, this.mass);

                        Vector4 arm = ObjectPool.obtain();
                        arm.setDifference(contactPoint, this.shape.center);
                        Vector4 linearMomentum = ObjectPool.obtain();
                        linearMomentum.setScaled(this.velocity, this.mass);
                        this.angularMomentum.setCross(arm, linearMomentum);
                    }

                    Vector4 projected = ObjectPool.obtain();
                    projected.setScaled(normal, normal.dot(oldNextPos));
                    // Removing the normal part of the remainder makes the sphere slide along the
                    // face.
                    nextPosition.setDifference(oldNextPos, projected);

                    surface = SweepSolver.findBlockingFace(this.shape, nextPosition, normal, contactPoint, surface);
                    if (surface != null) {
                        scaledNextPos.setScaled(nextPosition, nextPosition.components[3]);
                    } else {
                        // Once the path is clear, the whole remaining move is applied.
                        this.shape.center.add(nextPosition);
                    }

                    firstIteration = 0;
                }
            } else {
                this.shape.center.add(nextPosition);
            }

            this.angularVelocity.setScaled(this.angularMomentum, this.inverseInertia);

            float speed = this.velocity.length();

            if (speed > 0.0f && frictionMagnitude > 0.0f) {
                // The reduction is capped at the current speed, so friction stops the body but
                // never reverses it. Example: 8 * 0.5 * 0.05 = 0.2.
                float frictionAmount = frictionMagnitude * this.invMass * dt;
                if (frictionAmount > speed) {
                    frictionAmount = speed;
                }
                speed -= frictionAmount;
                this.velocity.normalize();
                this.velocity.scale(speed);
            }

            // Example: a speed of 220 is scaled by 0.5 down to 110.
            if (speed > MAX_PLAYER_SPEED) {
                this.velocity.scale((1.0f / speed) * MAX_PLAYER_SPEED);
            }

        } catch ( RuntimeException exception) {
        } finally {
            
            ObjectPool.releaseIndex(scratchIndex);

        }
    }
    
    private void computeLimit() {
        this.maxSpeed = 2.0f * this.shape.radius * 100.0f;
    }
    
    public final void reset() {
        this.velocity.set(0.0f, 0.0f, 0.0f, 0.0f);
        this.angularVelocity.set(0.0f, 0.0f, 0.0f, 0.0f);
        this.force.set(0.0f, 0.0f, 0.0f, 0.0f);
        this.angularMomentum.set(0.0f, 0.0f, 0.0f, 0.0f);
    }
    
    public static final void setGravity(final float gravity) {
        RigidBody.gravity = gravity;
        // Friction is recomputed so that it stays proportional to the new gravity.
        RigidBody.friction = 0.714286f * gravity; 
    }
}
