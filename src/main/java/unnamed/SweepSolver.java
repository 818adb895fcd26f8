/*
 * Runs collision queries against meshes of three-vertex faces: segment casts, sphere-against-face
 * overlap, a point-in-shape test and a swept-sphere search for the earliest face a moving sphere
 * touches. All state is static and shared by every caller: a pool of 50 reusable hit records and a
 * count of how many are filled. castCapsule, sweepSegment, canSweepModel and overlapsModel fill
 * the pool, and findClosestFace and findBlockingFace read back only the filled part, so the count
 * must be reset before a new query fills it. Temporary vectors come from ObjectPool between an
 * acquireIndex call and a releaseIndex in a finally block.
 */
package unnamed;

public final class SweepSolver {
    // Fixed-size pool of hit records filled by the sweep and overlap queries
    private static BoneAttachment[] pool;
    /**
     * Number of filled records at the front of pool; readers look only at indices below it, and it
     * never exceeds 50.
     */
    private static int poolCount;
    
    static {
        pool = null;
        poolCount = 0;
        new BoundingSphere();
        // The 50 records are allocated once here and overwritten in place by pushHit, so queries
        // create no new records.
        pool = new BoneAttachment[50];
        for (int i = 0; i < 50; ++i) {
            pool[i] = new BoneAttachment();
        }
    }
    
    private SweepSolver() {
    }
    
    /**
     * Once 50 records are filled, further hits are dropped without notice. Callers still count
     * those hits, so a returned hit count can exceed getPoolCount().
     */
    private static void pushHit(final CollisionMesh collisionMesh, final int n, final Vector4 vector4, final float scale) {
        if (poolCount >= 50) {
            return;
        }
        pool[poolCount++].set(collisionMesh, n, vector4, scale);
    }
    
    /**
     * The cheap bounds check rejects the whole mesh before any face is tested. When n is 1, the
     * first touching face returns 1 and nothing is recorded. For any other n, every touching face
     * is recorded with a null point and scale 1.0, and the number of touching faces is returned.
     */
    public static final int castCapsule(final BoundingSphere boundingSphere, final CollisionMesh collisionMesh, final int n) {
        if (!collisionMesh.overlapsBounds(boundingSphere)) {
            return 0;
        }
        int n2 = 0;
        for (int i = 0; i < collisionMesh.faceCount; ++i) {
            if (collisionMesh.collidesWithFace(boundingSphere, i)) {
                if (n == 1) {
                    return 1;
                }
                pushHit(collisionMesh, i, null, 1.0f);
                ++n2;
            }
        }
        return n2;
    }
    
    /**
     * Works like castCapsule but tests the segment from vector4 to vector5 against each face. Mode
     * n equal to 1 stops at the first crossing without recording it; other modes record every
     * crossing.
     */
    public static final int sweepSegment(final Vector4 vector4, final Vector4 vector5, final CollisionMesh collisionMesh, final int n) {
        if (!collisionMesh.intersectsSegment(vector4, vector5)) {
            return 0;
        }
        final int acquireIndex = ObjectPool.acquireIndex();
        int n2 = 0;
        try {
            final Vector4 obtain = ObjectPool.obtain();
            for (int i = 0; i < collisionMesh.faceCount; ++i) {
                final float clipEdgeToPlane;
                // clipEdgeToPlane reports a miss as positive infinity. Any other value becomes the
                // record's scale, stored together with the obtain vector that was passed to it.
                if ((clipEdgeToPlane = collisionMesh.clipEdgeToPlane(obtain, vector4, vector5, i)) != Float.POSITIVE_INFINITY) {
                    if (n == 1) {
                        n2 = 1;
                        break;
                    }
                    pushHit(collisionMesh, i, obtain, clipEdgeToPlane);
                    ++n2;
                }
            }
        }
        catch (RuntimeException ex) {}
        finally {
            // The finally block runs on every exit: normal end, the break, and a swallowed
            // RuntimeException. In the last case the count reached before the exception is
            // returned.
            ObjectPool.releaseIndex(acquireIndex);
        }
        return n2;
    }
    
    // Stores in out the offset from the closest point of segment [start, end] to point
    public static final Vector4 offsetFromSegment(final Vector4 out, final Vector4 point, final Vector4 start, final Vector4 end) {
        // Example: start (0,0,0), end (2,0,0), point (1,1,0) gives segment (2,0,0) and out
        // (1,1,0). The dot product is 2 and the squared length is 4, so out gets segment times
        // -0.5 added, giving (0,1,0).
        final int acquireIndex = ObjectPool.acquireIndex();
        try {
            final Vector4 segment = ObjectPool.obtain().setDifference(end, start);
            out.setDifference(point, start);
            float n;
            // A non-positive dot means the point lies at or before start, so out stays point minus
            // start. This also covers a zero-length segment, whose dot is 0, so there is no
            // division by zero. A dot of at least the squared length means the closest point is
            // end, and subtracting the whole segment leaves point minus end.
            if ((n = segment.dot(out)) > 0.0f) {
                final float n2 = segment.lengthSquared();
                if (n >= n2) {
                    out.subtract(segment);
                }
                else {
                    out.addScaled(segment, -n / n2);
                }
            }
        }
        catch (RuntimeException ex) {}
        finally {
            ObjectPool.releaseIndex(acquireIndex);
        }
        return out;
    }
    
    public static final void resetPool() {
        poolCount = 0;
    }
    
    public static final int getPoolCount() {
        return poolCount;
    }
    
    /**
     * Scans only the filled records and keeps the smallest distance. The strict comparison keeps
     * the earliest record on ties. It returns null when the pool is empty or when no distance is
     * below positive infinity.
     */
    public static final BoneAttachment findClosestFace() {
        BoneAttachment closest = null;
        float scale = Float.POSITIVE_INFINITY;
        for (int i = 0; i < poolCount; ++i) {
            final BoneAttachment candidate;
            if ((candidate = pool[i]).distance < scale) {
                closest = candidate;
                scale = candidate.distance;
            }
        }
        return closest;
    }
    
    /**
     * Finds the fraction range [array[0], array[1]] of the motion vector5 during which the sphere
     * lies within its radius of the plane vector4, clipped to [0,1]. Here n is the plane equation
     * evaluated at the sphere center, and dot is the rate at which that value changes along the
     * motion.
     */
    private static boolean intersectsCapsule(final Vector4 vector4, final BoundingSphere boundingSphere, final Vector4 vector5, final float[] array) {
        final float dot = vector4.dot(vector5);
        final float n = vector4.dot(boundingSphere.center) - vector4.components[3];
        // Motion nearly parallel to the plane: the sphere either stays within radius plus a 0.005
        // margin for the whole move, giving the interval [0,1], or never comes close enough.
        if (Math.abs(dot) <= 0.001f) {
            if (Math.abs(n) > boundingSphere.radius + 0.005f) {
                return false;
            }
            array[0] = 0.0f;
            array[1] = 1.0f;
        }
        else {
            // Example: n = 3, radius 1, dot = -4 gives (1 - 3) / -4 = 0.5 and (-1 - 3) / -4 = 1.0,
            // so the interval is [0.5, 1].
            final float n2 = 1.0f / dot;
            array[0] = (boundingSphere.radius - n) * n2;
            array[1] = (-boundingSphere.radius - n) * n2;
            if (array[0] > array[1]) {
                final float n3 = array[0];
                array[0] = array[1];
                array[1] = n3;
            }
            // An interval that lies entirely outside the move is rejected. Otherwise it is clamped
            // to [0,1].
            if (array[0] > 1.0f || array[1] < 0.0f) {
                return false;
            }
            array[0] = ((array[0] < 0.0f) ? 0.0f : array[0]);
            array[1] = ((array[1] > 1.0f) ? 1.0f : array[1]);
        }
        return true;
    }
    
    /**
     * Tests whether point vector4 is within squared distance n of the face. The point is first
     * projected onto the face's plane; if classifyPoint gives 0 for the projection, the result is
     * true. Otherwise each edge is checked, and the loop stops at the first edge or vertex that is
     * close enough.
     */
    private static boolean checkEdges(final BoneAttachment hit, final Vector4 vector4, final float n) {
        final int acquireIndex = ObjectPool.acquireIndex();
        boolean b = false;
        float n2 = n;
        try {
            final Vector4 plane = ObjectPool.obtain();
            final Vector4 setScaledSum = ObjectPool.obtain();
            hit.getPlane(plane);
            // Subtracting the plane equation value along the plane vector moves the point onto the
            // plane.
            setScaledSum.setScaledSum(vector4, plane, -(vector4.dot(plane) - plane.components[3]));
            if (hit.mesh.classifyPoint(setScaledSum, hit.face) == 0) {
                return true;
            }
            final Vector4 obtain = ObjectPool.obtain();
            final Vector4 obtain2 = ObjectPool.obtain();
            final Vector4 obtain3 = ObjectPool.obtain();
            final Vector4 obtain4 = ObjectPool.obtain();
            final Vector4 obtain5 = ObjectPool.obtain();
            final Vector4 obtain6 = ObjectPool.obtain();
            // n4 trails i, so the edges run from vertex 0 to 2, 1 to 0 and 2 to 1. Each vertex is
            // the start of exactly one edge.
            for (int n4 = 2, i = 0; i < 3 && !b; n4 = i++) {
                hit.getVertex(obtain, i);
                hit.getVertex(obtain2, n4);
                obtain3.setDifference(obtain2, obtain);
                obtain4.setDifference(vector4, obtain);
                float setScaled;
                // A negative projection means the point lies before the edge's start, so the
                // distance to that start vertex is used.
                if ((setScaled = obtain4.dot(obtain3)) < 0.0f) {
                    if ((setScaled = obtain4.lengthSquared()) <= n2) {
                        b = true;
                        n2 = setScaled;
                    }
                }
                else {
                    final float n5 = obtain3.lengthSquared();
                    // A projection past the edge's end is skipped. That end vertex is the start of
                    // another edge, so it is still tested there.
                    if (setScaled <= n5) {
                        obtain5.setScaledSum(obtain, obtain3, setScaled / n5);
                        if ((setScaled = obtain6.setDifference(obtain5, vector4).lengthSquared()) <= n2) {
                            b = true;
                            n2 = setScaled;
                        }
                    }
                }
            }
        }
        catch (RuntimeException ex) {}
        finally {
            ObjectPool.releaseIndex(acquireIndex);
        }
        return b;
    }
    
    // Smallest root of n*t^2 + n2*t + n3 within [0, n4], written to array[0]
    private static boolean solveQuadratic(final float n, final float n2, final float n3, final float n4, final float[] array) {
        final float n5 = n2 * n2 - 4.0f * n * n3;
        if (n5 < 0.0f) {
            return false;
        }
        // Uses the stable form q = -0.5(b + sign(b) * sqrt(disc)) with roots q/a and c/q. Example:
        // a = 1, b = -3, c = 2 gives disc 1, q = 2 and roots 2 and 1. If a is 0 with b nonzero,
        // q/a is infinite and c/q equals -c/b, the root of the linear equation.
        final float n6 = -0.5f * (n2 + ((n2 < 0.0f) ? -1.0f : 1.0f) * (float)Math.sqrt(n5));
        float n7 = n6 / n;
        float n8 = n3 / n6;
        // The roots are sorted so the smaller one is accepted first whenever it lies in [0, n4].
        if (n8 < n7) {
            final float n9 = n8;
            n8 = n7;
            n7 = n9;
        }
        if (n7 >= 0.0f && n7 <= n4) {
            array[0] = n7;
            return true;
        }
        if (n8 >= 0.0f && n8 <= n4) {
            array[0] = n8;
            return true;
        }
        return false;
    }
    
    /**
     * Finds the earliest fraction in [0,1] of motion vector5 at which a sphere centered at vector4
     * touches a face vertex or edge. The caller passes n = 0, n2 = 0 and n3 = radius squared, and
     * the result is written to array[0] only on a hit.
     */
    private static boolean sweepCylinder(final BoneAttachment hit, final Vector4 vector4, final Vector4 vector5, final float n, final float n2, final float n3, final float[] array) {
        final int acquireIndex = ObjectPool.acquireIndex();
        boolean b = false;
        try {
            // n4 is the latest time still accepted. It shrinks to each hit found, so later
            // vertices and edges can only replace it with an earlier time.
            float n4 = 1.0f;
            final Vector4 obtain = ObjectPool.obtain();
            final Vector4 obtain2 = ObjectPool.obtain();
            final Vector4 obtain3 = ObjectPool.obtain();
            final Vector4 obtain4 = ObjectPool.obtain();
            final float[] components = ObjectPool.obtain().set(0.0f, 0.0f, 0.0f, 0.0f).components;
            int n5 = 2;
            for (int i = 0; i < 3; n5 = i++) {
                components[0] = 0.0f;
                hit.getVertex(obtain, i);
                hit.getVertex(obtain2, n5);
                obtain3.setDifference(obtain, vector4);
                // Vertex test: the coefficients are the negated form of |center + t*v - vertex|^2
                // = r^2, giving a = -|v|^2, b = 2 v·(vertex - center) and c = r^2 - |vertex -
                // center|^2.
                final float n6 = n - vector5.lengthSquared();
                final float n7 = n2 + 2.0f * vector5.dot(obtain3);
                final float n8 = n3 - obtain3.lengthSquared();
                if (solveQuadratic(n6, n7, n8, n4, components)) {
                    b = true;
                    n4 = components[0];
                }
                // Edge test against the infinite line through vertex i and vertex n5. The
                // coefficients come from the vertex terms scaled by the edge's squared length,
                // corrected by the edge's dot products with the motion and with the vertex offset.
                obtain4.setDifference(obtain2, obtain);
                final float dot;
                final float n9 = (dot = obtain4.dot(vector5)) * dot;
                final float dot2;
                final float n10 = 2.0f * (dot2 = obtain4.dot(obtain3)) * dot;
                final float n11;
                final float n12 = (n11 = obtain4.lengthSquared()) * n6 + n9;
                final float n13 = n11 * n7 - n10;
                final float n14 = n11 * n8 + dot2 * dot2;
                final float n15;
                // n15 is where the contact falls along the edge, scaled by the edge's squared
                // length. Only values in [0, n11] lie on the segment itself and count as a hit.
                if (solveQuadratic(n12, n13, n14, n4, components) && (n15 = components[0] * dot - dot2) >= 0.0f && n15 <= n11) {
                    b = true;
                    n4 = components[0];
                }
            }
            if (b) {
                array[0] = n4;
            }
        }
        catch (RuntimeException ex) {}
        finally {
            ObjectPool.releaseIndex(acquireIndex);
        }
        return b;
    }
    
    /**
     * Three stages, each cheaper than the next: find the interval during which the sphere is near
     * the face plane; test the sphere at the interval's entry time against the face interior and
     * edges; then fall back to the vertex and edge sweep. A true result leaves the hit fraction in
     * array[0].
     */
    public static final boolean sweepCapsuleFace(final BoneAttachment hit, final BoundingSphere boundingSphere, final Vector4 vector4, final float[] array) {
        final int acquireIndex = ObjectPool.acquireIndex();
        try {
            final float[] components = ObjectPool.obtain().set(0.0f, 0.0f, 0.0f, 0.0f).components;
            final Vector4 obtain;
            hit.getPlane(obtain = ObjectPool.obtain());
            if (!intersectsCapsule(obtain, boundingSphere, vector4, components)) {
                return false;
            }
            // The sphere center at the entry time is tested. If it is over the face or within its
            // radius of an edge, the entry time itself is the hit time.
            if (checkEdges(hit, ObjectPool.obtain().setScaledSum(boundingSphere.center, vector4, components[0]), boundingSphere.radiusSquared)) {
                array[0] = components[0];
                return true;
            }
            // sweepCylinder writes into array itself, and only when it finds a hit.
            if (sweepCylinder(hit, boundingSphere.center, vector4, 0.0f, 0.0f, boundingSphere.radiusSquared, array)) {
                return true;
            }
        }
        catch (RuntimeException ex) {}
        finally {
            ObjectPool.releaseIndex(acquireIndex);
        }
        return false;
    }
    
    /**
     * Sweeps the sphere along vector4 against the faces already in the pool and returns the
     * nearest face hit, or null. On a hit, vector4.components[3] receives the hit fraction,
     * vector6 the contact point on the face and vector5 a unit contact normal; none of the three
     * is written on a miss.
     */
    public static final BoneAttachment findBlockingFace(final BoundingSphere boundingSphere, final Vector4 vector4, final Vector4 vector5, final Vector4 vector6, final BoneAttachment previous) {
        final int acquireIndex = ObjectPool.acquireIndex();
        BoneAttachment nearest = null;
        try {
            boolean hit = false;
            final Vector4 set = ObjectPool.obtain().set(0.0f, 0.0f, 0.0f, 0.0f);
            final Vector4 obtain = ObjectPool.obtain();
            float n = Float.POSITIVE_INFINITY;
            for (int i = 0; i < poolCount; ++i) {
                final BoneAttachment candidate;
                (candidate = pool[i]).getPlane(obtain);
                // Faces whose plane has a positive dot with the motion are skipped, as is the face
                // passed as previous.
                if (!(vector4.dot(obtain) > 0.0f) && candidate != previous && sweepCapsuleFace(candidate, boundingSphere, vector4, set.components)) {
                    hit = true;
                    if (set.components[0] < n) {
                        n = set.components[0];
                        nearest = candidate;
                    }
                }
            }
            if (hit) {
                // The fraction is pulled back by 0.0001 so the sphere stops just short of contact.
                // Fractions below that are kept unchanged so the result cannot go negative.
                vector4.components[3] = ((n >= 1.0E-4f) ? (n - 1.0E-4f) : n);
                final Vector4 setScaledSum = ObjectPool.obtain().setScaledSum(boundingSphere.center, vector4, vector4.components[3]);
                closestEdgePoint(vector6, setScaledSum, nearest);
                final Vector4 obtain2;
                final float n2;
                // The normal points from the contact point toward the stopped center. If the two
                // coincide, the face plane is copied instead.
                if ((n2 = (obtain2 = ObjectPool.obtain()).setDifference(setScaledSum, vector6).length()) > 0.0f) {
                    vector5.setScaled(obtain2, 1.0f / n2);
                    vector5.components[3] = 0.0f;
                }
                else {
                    vector5.copyFrom(nearest.getPlane(obtain));
                }
            }
        }
        catch (RuntimeException ex) {}
        finally {
            ObjectPool.releaseIndex(acquireIndex);
        }
        return nearest;
    }
    
    /**
     * Projects vector5 onto the face plane into vector4. If classifyPoint gives 0 for that
     * projection, it is returned as is; otherwise it is moved to the closest point on the nearest
     * edge. Ties prefer edge 0-1, then edge 1-2.
     */
    public static final Vector4 closestEdgePoint(final Vector4 vector4, final Vector4 vector5, final BoneAttachment hit) {
        final int acquireIndex = ObjectPool.acquireIndex();
        try {
            final Vector4 plane;
            hit.getPlane(plane = ObjectPool.obtain());
            vector4.setScaledSum(vector5, plane, -(vector5.dot(plane) - plane.components[3]));
            final int n;
            if ((n = hit.mesh.classifyPoint(vector4, hit.face)) == 0) {
                return vector4;
            }
            final Vector4 vertex0 = hit.getVertex(ObjectPool.obtain(), 0);
            final Vector4 vertex1 = hit.getVertex(ObjectPool.obtain(), 1);
            final Vector4 vertex2 = hit.getVertex(ObjectPool.obtain(), 2);
            final Vector4 offset0 = offsetFromSegment(ObjectPool.obtain(), vector4, vertex0, vertex1);
            final Vector4 offset1 = offsetFromSegment(ObjectPool.obtain(), vector4, vertex1, vertex2);
            final Vector4 offset2 = offsetFromSegment(ObjectPool.obtain(), vector4, vertex2, vertex0);
            final float lengthSquared = offset0.lengthSquared();
            final float lengthSquared2 = offset1.lengthSquared();
            final float lengthSquared3 = offset2.lengthSquared();
            if (lengthSquared <= lengthSquared2 && lengthSquared <= lengthSquared3) {
                vector4.subtract(offset0);
            }
            else if (lengthSquared2 <= lengthSquared && lengthSquared2 <= lengthSquared3) {
                vector4.subtract(offset1);
            }
            else {
                vector4.subtract(offset2);
            }
        }
        catch (RuntimeException ex) {}
        finally {
            ObjectPool.releaseIndex(acquireIndex);
        }
        return vector4;
    }
    
    /**
     * Clears the pool, then casts the segment from vector4 to vector4 plus 500 times vector5
     * through every shape. With n equal to 1 it stops at the first shape hit and records nothing;
     * otherwise every crossing is recorded.
     */
    public static final boolean canSweepModel(final Vector4 vector4, final Vector4 vector5, final CollisionWorld collisionWorld, final int n) {
        final int acquireIndex = ObjectPool.acquireIndex();
        int n2 = 0;
        try {
            resetPool();
            final Vector4 setScaledSum = ObjectPool.obtain().setScaledSum(vector4, vector5, 500.0f);
            for (int i = 0; i < collisionWorld.shapes.length; ++i) {
                if ((n2 += sweepSegment(vector4, setScaledSum, collisionWorld.shapes[i], n)) > 0 && n == 1) {
                    break;
                }
            }
        }
        catch (RuntimeException ex) {}
        finally {
            ObjectPool.releaseIndex(acquireIndex);
        }
        return n2 > 0;
    }
    
    /**
     * Clears the pool and, for each shape whose containsPoint accepts the point, records every
     * face crossed by a segment from the point 500 units along the negative second axis. The
     * result is true when at least one crossing was found.
     */
    public static final boolean overlapsModel(final Vector4 vector4, final CollisionWorld collisionWorld) {
        final int acquireIndex = ObjectPool.acquireIndex();
        int n = 0;
        try {
            resetPool();
            final Vector4 copyFrom = ObjectPool.obtain().copyFrom(vector4);
            final Vector4 obtain = ObjectPool.obtain();
            copyFrom.components[1] -= 500.0f;
            for (int i = 0; i < collisionWorld.shapes.length; ++i) {
                final CollisionMesh collisionMesh;
                if ((collisionMesh = collisionWorld.shapes[i]).containsPoint(vector4)) {
                    for (int j = 0; j < collisionMesh.faceCount; ++j) {
                        final float clipEdgeToPlane;
                        if ((clipEdgeToPlane = collisionMesh.clipEdgeToPlane(obtain, vector4, copyFrom, j)) != Float.POSITIVE_INFINITY) {
                            pushHit(collisionMesh, j, obtain, clipEdgeToPlane);
                            ++n;
                        }
                    }
                }
            }
        }
        catch (RuntimeException ex) {}
        finally {
            ObjectPool.releaseIndex(acquireIndex);
        }
        return n > 0;
    }
    
    /**
     * Unlike resetPool, which only zeroes the count, this also clears the mesh reference and sets
     * face to -1 in all 50 records.
     */
    public static final void clearPool() {
        if (pool != null) {
            for (int i = 0; i < pool.length; ++i) {
                pool[i].mesh = null;
                pool[i].face = -1;
            }
        }
        poolCount = 0;
    }
}
