package unnamed;

/* collision triangle lists for blocks / geometry */

/*
  a collision mesh with its vertices, faces, face planes and bounding box
*/
public final class CollisionMesh
{
    public float[] vertices; /* vertex coordinates (three components per vertex) */
    public int faceCount = 0; /* number of faces */
    public char[] faceIndices; /* face vertex indices (three per face) */
    public float[] planes; /* planes the faces are on (four plane equation factors per face) */

    /* bounds */
    private float minX, minY, minZ, maxX, maxY, maxZ;

    /* reads the collision mesh from the given byte-stream */
    public final boolean load(ByteReader reader /* includes the data to read */)
    {
        // Any read past the data ends in ArrayIndexOutOfBoundsException and a false return,
        // leaving the fields partly filled.
        try // skip unknown stuff
        {
            // The layout is 24 skipped bytes, then min x/y/z plus 4 bytes, max x/y/z plus 4 bytes,
            // the vertex count, the vertex floats, the face count, and finally 28 bytes per face.
            reader.skip(24);
        
            minX=reader.readFloat();
            minY=reader.readFloat();
            minZ=reader.readFloat();
            reader.skip(4);
            maxX=reader.readFloat();
            maxY=reader.readFloat();
            maxZ=reader.readFloat();
            reader.skip(4);
        
            /* load vertices */
            int count=reader.readInt()*3;

            // count holds three floats per vertex.
            vertices=new float[count];
            for(int index=0; index<count; index++)
                vertices[index]=reader.readFloat();

            /* get faces */
            faceCount=reader.readInt();
            faceIndices=new char[faceCount*3];
            // There are four floats per face: normal x, y, z and the offset d used by
            // planeDistance.
            planes=new float[faceCount<<2];

            for(int face=0; face<faceCount; face++)
                {
                    int vi=face*3;
                    // Indices are stored times three so they point straight at a vertex's x in
                    // vertices. After scaling they must fit a char, so the vertex index can be at
                    // most 21845.
                    faceIndices[vi++]=(char)(reader.readInt()*3);
                    faceIndices[vi++]=(char)(reader.readInt()*3);
                    faceIndices[vi]=(char)(reader.readInt()*3);

                    int pi=face<<2;
                    planes[pi++]=reader.readFloat();
                    planes[pi++]=reader.readFloat();
                    planes[pi++]=reader.readFloat();
                    planes[pi]=reader.readFloat();
                }

            return true;
        }
        catch ( ArrayIndexOutOfBoundsException err )
            { return false; }
    }

    /**
     * index is the pre-scaled offset into vertices, and w=1 marks a point.
     */
    private Vector4 loadVertex(Vector4 out, int index) { out.set(vertices[index++], vertices[index++], vertices[index], 1); return out; }

    /* fetches the given vertex in the given face (edges) */
    public final Vector4 getFaceVertex(Vector4 out, int face, int corner) { return loadVertex(out, (int)faceIndices[(face*3)+corner]); }

    /* fetches the plane vector of the given face */
    public final Vector4 getPlane(Vector4 out, int face)
    {
        face<<=2;
        out.set(planes[face++], planes[face++], planes[face++], planes[face]);
        return out;
    }

    /* returns the predominant axis of the plane normals of the given face (3 to 5 for negative directions) */
    public final int getDominantAxis(int face)
    {
        // Picks the normal component with the largest magnitude; ties go to x, then y. A zero or
        // negative component gives 3 to 5, so (0,-0.8,0.6) gives 4.
        int axis;
        face<<=2;
        float ax=Math.abs(planes[face]),
              ay=Math.abs(planes[face+1]),
              az=Math.abs(planes[face+2]);

        if(ax>=ay&&ax>=az) // x
            {
                if(planes[face]>0) axis=0; else axis=3;
            }
        else if(ay>=ax&&ay>=az) // y
            {
                if(planes[face+1]>0) axis=1; else axis=4;
            }
        else // z
            {
                if(planes[face+2]>0) axis=2; else axis=5;
            }

        return axis;
    }

    /* calculates the distance of the given point to the given face */
    public final float planeDistance(Vector4 p, int face) // distance to plane
    {
        face<<=2;
        // This is n·p - d. It is a true distance only when the stored normal has unit length.
        return (planes[face]*p.components[0])+(planes[face+1]*p.components[1])+(planes[face+2]*p.components[2])-planes[face+3];
    }

    /* returns whether the given proximity sphere intersects with the given face */
    public final boolean collidesWithFace(BoundingSphere sphere, int face)
    {
        float dist; // distance

        // The cheapest test comes first: a sphere farther from the plane than its radius cannot
        // touch the face.
        if(Math.abs(dist=planeDistance(sphere.center, face))>sphere.radius) // if farther away than sphere then can't intersect
            { return false; }

        // find 2D point on face plane
        face<<=2;
        // face now holds index*4, so >>2 recovers the face index.
        int axis=getDominantAxis(face>>2), // obtain predominant plane axis // coord indices used for linear tests
            axis1=0, axis2=1; // second and third component (non-dominant axis coords)

        // Drops the dominant axis and keeps the other two in cyclic order, (y,z), (z,x) or (x,y),
        // so the 2D view keeps the same handedness for each axis.
        switch(axis) // use axis shuffling to determine coords (note: algorithm only works if all axis have same winding! else invert axis swap)
            {
            case 0:
            case 3: axis1=1; axis2=2; break;
            case 1:
            case 4: axis1=2; axis2=0; break;
            case 2:
            case 5: axis1=0; axis2=1; break;
            }

        // Projects the center onto the plane along the normal, keeping only the two 2D
        // coordinates.
        float a=sphere.center.components[axis1]-planes[face+axis1]*dist, // get plane intersection
              b=sphere.center.components[axis2]-planes[face+axis2]*dist;

        // test 2D point in 2D triangle using the three line equations of triangle
        face*=0.75f; // get face vector offset

        // face held index*4, and the *0.75 above turns it into index*3. For face 5, 20 becomes 15,
        // which is exact because the value is a multiple of 4.
        int v0=(int)faceIndices[face++], v1=(int)faceIndices[face++], v2=(int)faceIndices[face];
        float x0, y0, dx0, dy0, x1, y1, dx1, dy1, x2, y2, dx2, dy2;

        // create line equation
        if(axis<3)
            {
                // For a positive dominant axis the edges run v1→v0, v2→v1, v0→v2. The negative
                // branch reverses them so that the same sign means outside when the face is seen
                // from the other side.
                x0 =vertices[v0+axis1]; y0 =vertices[v0+axis2];
                dx0=vertices[v0+axis1]-vertices[v1+axis1]; dy0=vertices[v0+axis2]-vertices[v1+axis2];

                x1 =vertices[v1+axis1]; y1 =vertices[v1+axis2];
                dx1=vertices[v1+axis1]-vertices[v2+axis1]; dy1=vertices[v1+axis2]-vertices[v2+axis2];

                x2 =vertices[v2+axis1]; y2 =vertices[v2+axis2];
                dx2=vertices[v2+axis1]-vertices[v0+axis1]; dy2=vertices[v2+axis2]-vertices[v0+axis2];
            }
        else
            {
                x0 =vertices[v0+axis1]; y0 =vertices[v0+axis2];
                dx0=vertices[v1+axis1]-vertices[v0+axis1]; dy0=vertices[v1+axis2]-vertices[v0+axis2];

                x1 =vertices[v1+axis1]; y1 =vertices[v1+axis2];
                dx1=vertices[v2+axis1]-vertices[v1+axis1]; dy1=vertices[v2+axis2]-vertices[v1+axis2];

                x2 =vertices[v2+axis1]; y2 =vertices[v2+axis2];
                dx2=vertices[v0+axis1]-vertices[v2+axis1]; dy2=vertices[v0+axis2]-vertices[v2+axis2];
            }

        // shift lines, get vector length and line intersect distance of 2D point
        /* the first method determines the point-line distance and the second
           checks whether the distance is larger than the sphere radius */
        float dy, len2=0, dist2;

        // first line
        dy=dx0; dx0=-dy0; dy0=dy;
        // Swapping and negating turns the edge into its 2D normal. dist2 is the signed distance
        // scaled by the edge length and is positive outside. len2*r² < 1 means dist2/|edge| > r.
        // For example, with edge length 2, dist2 6 and r 2, 4/36*4 = 0.44, so the face is missed.
        // Being outside an edge by less than the radius still counts as a hit.
        if((dist2=dx0*(a-x0)+dy0*(b-y0))>0.0f&& // greater than 0 means on right side (if axis have same winding, else is smaller)
           (len2=(dx0*dx0+dy0*dy0)/(dist2*dist2))*
           sphere.radiusSquared<1.0f)
            { return false; }

        // second line
        dy=dx1; dx1=-dy1; dy1=dy;
        if((dist2=dx1*(a-x1)+dy1*(b-y1))>0.0f&&
           (len2=(dx1*dx1+dy1*dy1)/(dist2*dist2))*sphere.radiusSquared<1.0f)
            { return false; }

        // third line
        dy=dx2; dx2=-dy2; dy2=dy;
        if((dist2=dx2*(a-x2)+dy2*(b-y2))>0.0f&&
           (len2=(dx2*dx2+dy2*dy2)/(dist2*dist2))*sphere.radiusSquared<1.0f)
            { return false; }

        // The center's projection is inside, or within the radius of, every edge line.
        return true;
    }

    /* calculates the intersection point of a ray defined by points a and b on the given plane */
    public final float clipEdgeToPlane(Vector4 out, /* where the intersection point is stored */
            Vector4 a, Vector4 b, // line points
            int face) // plane index (plane to check a and b against)
    {
        // Returns a finite t only when a is on or in front of the plane and b is on or behind it.
        // Every other case returns positive infinity, so any real hit compares smaller.
        float ad, bd; // distances to plane
        // a
        if((ad=planeDistance(a, face))<0) return Float.POSITIVE_INFINITY;
        // b
        if((bd=planeDistance(b, face))>0) return Float.POSITIVE_INFINITY;

        // line intersection
        float t=ad/(ad-bd), t2=1-t; // calculate the plane intersection time (factor)
        // t = ad/(ad-bd). For example, ad 3 and bd -1 give 0.75, three quarters of the way from a
        // to b.
        out.components[0]=a.components[0]*t2+b.components[0]*t;
        out.components[1]=a.components[1]*t2+b.components[1]*t;
        out.components[2]=a.components[2]*t2+b.components[2]*t;
        out.components[3]=1;

        // point might not be within triangle even if two ends lie outside of two different triangle lines
        // then it would need to be clipped on both planes, thus include a check
        if(classifyPoint(out, face)!=0)
            return Float.POSITIVE_INFINITY; // then report no intersection

        // This is reached only when the point also lies inside the triangle.
        return t;
    }

    /**
     * classifyPoint returns the first edge that fails, checked in this order.
     */
    static final int COLLISION_INSIDE=0, // point is inside the face
        COLLISION_OUTSIDE1=1, // point lies outside of the first edge
        COLLISION_OUTSIDE2=2, // point lies outside of the second edge
        COLLISION_OUTSIDE3=3; // point lies outside of the third edge

    /* returns whether the given point is in the polygon (face) given by the given face index */
    public final int classifyPoint(Vector4 p, int face)
    {
        float dy, dist;

        int axis=getDominantAxis(face),
            axis1=0, axis2=1; // second and third component
        switch(axis) // use axis shuffling to determine coords (note: algorithm only works if all axis have same winding! else invert axis swap)
            {
            case 0:
            case 3: axis1=1; axis2=2; break;
            case 1:
            case 4: axis1=2; axis2=0; break;
            case 2:
            case 5: axis1=0; axis2=1; break;
            }

        // The point is projected by dropping the dominant coordinate, so it should already lie on
        // the plane, as the point from clipEdgeToPlane does.
        float a=p.components[axis1], b=p.components[axis2]; // get 2D point

        // test point in triangle using the three line equations of the triangle
        face*=3; // get face vector offset

        int v0=(int)faceIndices[face++], v1=(int)faceIndices[face++], v2=(int)faceIndices[face];
        float x0, y0, dx0, dy0, x1, y1, dx1, dy1, x2, y2, dx2, dy2;
        // create line equation
        if(axis<3)
            {
                x0 =vertices[v0+axis1]; y0 =vertices[v0+axis2];
                dx0=vertices[v0+axis1]-vertices[v1+axis1]; dy0=vertices[v0+axis2]-vertices[v1+axis2];

                x1 =vertices[v1+axis1]; y1 =vertices[v1+axis2];
                dx1=vertices[v1+axis1]-vertices[v2+axis1]; dy1=vertices[v1+axis2]-vertices[v2+axis2];

                x2 =vertices[v2+axis1]; y2 =vertices[v2+axis2];
                dx2=vertices[v2+axis1]-vertices[v0+axis1]; dy2=vertices[v2+axis2]-vertices[v0+axis2];
            }
        else
            {
                x0 =vertices[v0+axis1]; y0 =vertices[v0+axis2];
                dx0=vertices[v1+axis1]-vertices[v0+axis1]; dy0=vertices[v1+axis2]-vertices[v0+axis2];

                x1 =vertices[v1+axis1]; y1 =vertices[v1+axis2];
                dx1=vertices[v2+axis1]-vertices[v1+axis1]; dy1=vertices[v2+axis2]-vertices[v1+axis2];

                x2 =vertices[v2+axis1]; y2 =vertices[v2+axis2];
                dx2=vertices[v0+axis1]-vertices[v2+axis1]; dy2=vertices[v0+axis2]-vertices[v2+axis2];
            }

        // get line distances
        // shift lines
        dy=dx0; dx0=-dy0; dy0=dy;
        // The comparison is strict, so a point exactly on an edge counts as inside.
        if((dist=dx0*(a-x0)+dy0*(b-y0))>0) return COLLISION_OUTSIDE1;

        // secondly, shift the segment lines and get vector
        dy=dx1; dx1=-dy1; dy1=dy;
        if((dist=dx1*(a-x1)+dy1*(b-y1))>0) return COLLISION_OUTSIDE2;

        // thirdly shift the third line
        dy=dx2; dx2=-dy2; dy2=dy;
        if((dist=dx2*(a-x2)+dy2*(b-y2))>0) return COLLISION_OUTSIDE3;

        return COLLISION_INSIDE;
    }


    /* checks whether the given sphere's bounding box overlaps the AABB */
    public final boolean overlapsBounds(BoundingSphere sphere)
    {
        // Tests the box against the cube around the sphere, so it can report overlap near box
        // corners that the sphere doesn't reach. Exact touching counts as no overlap.
        if(minX<sphere.center.components[0]+sphere.radius&&
           maxX>sphere.center.components[0]-sphere.radius&&
           minY<sphere.center.components[1]+sphere.radius&&
           maxY>sphere.center.components[1]-sphere.radius&&
           minZ<sphere.center.components[2]+sphere.radius&&
           maxZ>sphere.center.components[2]-sphere.radius)
            { return true; }
        else return false;
    }

    /* tests whether the segment, defined by two points, intersects the AABB */
    public final boolean intersectsSegment(Vector4 origin, Vector4 dest)
    {
        // Releasing in finally returns both pooled vectors on every exit, including the early
        // returns.
        int index=ObjectPool.acquireIndex();
        try
            {
                /* get box-to-point-vector-inverses */
                Vector4 a=ObjectPool.obtain().setDifference(dest, origin);

                // A zero direction component yields an infinite inverse instead of an exception.
                Vector4 b=ObjectPool.obtain().set(1/a.components[0], // inverse of direction to avoid a divide per axis
                                                  1/a.components[1],
                                                  1/a.components[2],
                                                  0);

                // round point coordinates to get 0 or 1 values to index box corner coordinates
                int bx=b.components[0]<0?1:0, by=b.components[1]<0?1:0, bz=b.components[2]<0?1:0;
                // calculate distances to the three planes in the bounding box
                float dx1, dx2, dy1, dy2, dz1, dz2;
                float maxx=0, maxy=0, maxz=0;

                // x planes
                dx1=(((bx==0)?
                       minX:
                       maxX) // transform origin to index either the minimal coordinates for zero, or maximum for one
                     -origin.components[0])
                    *b.components[0]; // multiply with the inverse direction (avoids a division)

                // The far plane is the opposite of the near one. For example, with origin x 0,
                // dest x 10 and a box from 2 to 4, the inverse is 0.1, entry t is 0.2 and exit t
                // is 0.4.
                maxx=((1-bx==0)?
                       minX:
                       maxX);
                dx2=(maxx-origin.components[0])
                    *b.components[0];

                // y planes
                dy1=(((by==0)?
                       minY:
                       maxY)
                     -origin.components[1])
                    *b.components[1];

                maxy=((1-by==0)?
                       minY:
                       maxY);
                dy2=(maxy-origin.components[1])
                    *b.components[1];

                // exit plane
                if((dx1>dy2)||(dy1>dx2))
                    { return false; }
                // The entry becomes the latest slab entry and the exit the earliest slab exit. The
                // early return above fires when the x and y intervals don't overlap.
                if(dy1>dx1) dx1=dy1;
                if(dy2<dx2) dx2=dy2;

                // z planes (calculate after early exit)
                dz1=(((bz==0)?
                       minZ:
                       maxZ)
                     -origin.components[2])
                    *b.components[2];

                maxz=(1-bz==0?
                       minZ:
                       maxZ);
                dz2=(maxz-origin.components[2]) // far point (more means 1)
                    *b.components[2];

                // exit plane
                if(dx1>dz2||dz1>dx2)
                    { return false; }

                // get point if it is in range
                if(dz1>dx1) // if near value intersects
                    { dx1=dz1; }
                // After this the hit interval must overlap t in [0,1]. A segment that starts
                // inside the box has a negative entry and still counts.
                if(dz2<dx2) // if far value intersects
                    { dx2=dz2; }

                // check whether intersection lies within the segment (between source and destination point)
                return dx1<1&&dx2>0;
            }
        finally
            { ObjectPool.releaseIndex(index); }
    }


    /* tests whether the given point lies within the AABB's X and Z extent and above its minimum Y */
    public final boolean containsPoint(Vector4 point)
    {
        // X and Z bounds are strict, and the top of the box is never checked, so points above it
        // count as contained.
        float x=point.components[0]; if(!(minX<x&&maxX>x)) return false;
        float z=point.components[2]; if(!(minZ<z&&maxZ>z)) return false;
        if(!(minY<point.components[1])) return false; /* only test minimum height */
        return true;
    }
}
