package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CollisionWorld
{
    public CollisionMesh[] shapes;
    private BoundingSphere sweepBox = new BoundingSphere();
    public boolean loading;
    private static final byte[] HEADER = new byte[]
    {
        (byte)0xAB, 0x53, 0x4D, 0x42, 0x43, 0x44, (byte)0xBB, 0x0D, 0x0A, 0x1A, 0x0A, 0x00, 
    };

    /**
     * Shared by all instances: holds the 12 header bytes plus the 4-byte object count, then is
     * reused for each record's 4-byte size and checksum.
     */
    private static byte[] buffer = new byte[16];

    public final boolean loadCollisionData(final InputStream in)
        throws GameError
    {
        // Cleared only after a complete read; stays true when this returns false or throws.
        loading = true;

        if (in == null)
        {
            return false;
        }

        int objectCount = 0;
        int ref = 0;
        DataInputStream dataStream = new DataInputStream(in);

        try
        {
            dataStream.readFully(buffer);

            for (int i = 0; i < 12; i++)
            {
                if (buffer[i] != HEADER[i])
                {
                    return false;
                }
            }

            objectCount = ByteReader.readIntAt(buffer, 12, ByteReader.LITTLE_ENDIAN);
            shapes = new CollisionMesh[objectCount];

            byte[] bytes = null;
            ByteStore store = new ByteStore(8192);
            ByteReader reader = new ByteReader(ByteReader.LITTLE_ENDIAN);

            // Each record is a little-endian size, then that many payload bytes, then a
            // little-endian checksum that must equal reader.adler32 over the payload.
            for (int i = 0; i < objectCount; i++)
            {
                int size = 0;
                dataStream.readFully(buffer, 0, 4);
                size = ByteReader.readIntAt(buffer, 0, ByteReader.LITTLE_ENDIAN);
                store.resize(size);
                bytes = store.data;
                dataStream.readFully(bytes, 0, size);
                reader.setData(bytes);
                dataStream.readFully(buffer, 0, 4);
                ref = ByteReader.readIntAt(buffer, 0, ByteReader.LITTLE_ENDIAN);
                int calculated = reader.adler32(0, size);

                if (calculated != ref)
                {
                    throw new GameError("CollisionWorld.loadCollisionData()");
                }

                CollisionMesh mesh = new CollisionMesh();

                // A mesh whose load fails leaves a null slot, and the next record goes to the next
                // index.
                if (mesh.load(reader))
                {
                    shapes[i] = mesh;
                }
            }

            reader.setData(null);
        }
        catch (Exception ex)
        {
            throw new GameError("CollisionWorld.loadCollisionData()");
        }
        catch (OutOfMemoryError ex)
        {
            throw new GameError("CollisionWorld.loadCollisionData()");
        }
        catch (GameError ex)
        {
            // The checksum GameError passes through unchanged; every other failure is wrapped in a
            // new GameError with the same message.
            throw ex;
        }
        catch (Throwable ex)
        {
            throw new GameError("CollisionWorld.loadCollisionData()");
        }
        finally
        {
            // Once past the null check, the stream is closed on every outcome; close errors are
            // ignored.
            try
            {
                in.close();
            }
            catch (IOException ex) {}
        }

        loading = false;
        return true;
    }

    public final void release()
    {
        if (shapes == null)
        {
            return;
        }

        for (int i = 0; i < shapes.length; i++)
        {
            shapes[i] = null;
        }

        shapes = null;
    }

    /**
     * Returns true when the final castCapsule pass leaves anything in the SweepSolver pool. A
     * sweep whose squared length exceeds body.maxSpeed is first traced as a segment from the
     * body's center, and the sphere is then tested at the closest face. Shorter sweeps test one
     * sphere that covers the whole move. A RuntimeException ends the tests early, but the pool
     * count still decides the result.
     */
    public final boolean sweepTest(final RigidBody body, final Vector4 sweep)
    {
        int stackIndex = ObjectPool.acquireIndex();
        boolean hit;

        try
        {
            Vector4 end = ObjectPool.obtain();
            SweepSolver.resetPool();

            if (sweep.lengthSquared() > body.maxSpeed)
            {
                end.setSum(body.shape.center, sweep);

                for (int i = 0; i < shapes.length; i++)
                {
                    CollisionMesh mesh = shapes[i];
                    SweepSolver.sweepSegment(body.shape.center, end, mesh, 0);
                }

                final BoneAttachment contact = SweepSolver.findClosestFace();

                if (contact == null)
                {
                    return false;
                }

                this.sweepBox.center.copyFrom(contact.point);
                this.sweepBox.radius = body.shape.radius;
                this.sweepBox.radiusSquared = body.shape.radiusSquared;
                // Cleared so the final count reflects only the castCapsule pass, not the segment
                // hits.
                SweepSolver.resetPool();
            }
            else
            {
                this.sweepBox.center.copyFrom(body.shape.center);
                // The radius covers the full sweep plus a small margin: a sweep length of 0.5 and
                // a body radius of 1 give 1.5001.
                this.sweepBox.setRadius((sweep.length() + body.shape.radius) + 1.0E-4F);
            }

            for (int i = 0; i < shapes.length; i++)
            {
                CollisionMesh mesh = shapes[i];
                SweepSolver.castCapsule(this.sweepBox, mesh, 0);
            }
        }
        catch (RuntimeException ex) {}
        finally
        {
            // The pool frame is released on every path, including the early false return.
            ObjectPool.releaseIndex(stackIndex);
        }

        if (SweepSolver.getPoolCount() > 0)
        {
            hit = true;
        }
        else
        {
            hit = false;
        }

        return hit;
    }
}
