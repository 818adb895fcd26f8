package com.quanoro.pba;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.AssetLoader;

/**
 * Writes the shipped level files: each level script of src/test/resources/levels with its placeholder world,
 * its collision floor and its music, in AssetLoader.readEntryFromStream's container.
 * Run it with: mvn -q test-compile && java -cp "target/test-classes:target/classes:target/lib/*" com.quanoro.pba.LevelFiles
 */
public final class LevelFiles {
    /** The 12-byte M3G file identifier: all the M3G stand-in's Loader needs of a world. */
    static final byte[] M3G = { (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A };
    static final byte[] COLLISION_HEADER = { (byte) 0xAB, 0x53, 0x4D, 0x42, 0x43, 0x44, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A, 0x00 };

    /** Meadow: one square field, drop-off on all sides. */
    static final float[][] MEADOW = quad(-40, -40, 40, 40, 0);
    /** Canyon: two plateaus with a gap between z = 0 and z = -10. */
    static final float[][] CANYON = concat(quad(-30, 0, 30, 40, 0), quad(-30, -60, 30, -10, 0));

    public static void main(String[] args) throws IOException {
        File data = new File("src/main/resources/data");
        // The meadow carries its music as entry 4; the canyon has none and its tune is written as
        // a separate MIDI file.
        write(new File(data, "meadow.pba"), level("meadow", MEADOW, midi(60)));
        write(new File(data, "canyon.pba"), level("canyon", CANYON, null));
        new File(data, "audio").mkdirs();
        write(new File(data, "audio/canyon.mid"), midi(57));
    }

    static byte[] level(String name, float[][] floor, byte[] music) throws IOException {
        byte[] script = Files.readAllBytes(new File("src/test/resources/levels/" + name + ".txt").toPath());
        // Only the script is masked; the other entries are stored as they are.
        AssetLoader.xorBytes(script, 0, script.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Entry types: 1 script, 2 world, 3 collision, 4 music, written in that order.
        out.write(entry(1, script));
        out.write(entry(2, M3G));
        out.write(entry(3, collision(floor)));
        if (music != null) {
            out.write(entry(4, music));
        }
        return out.toByteArray();
    }

    /** One entry: type, Adler-32 of the stored bytes, size, then the bytes. */
    static byte[] entry(int type, byte[] stored) {
        Le out = new Le();
        out.i(type).i(AssetLoader.adler32(stored, 0, stored.length)).i(stored.length).bytes(stored);
        return out.toByteArray();
    }

    /** CollisionWorld's format with one CollisionMesh of the given triangles (3 vertices each). */
    static byte[] collision(float[][] triangles) {
        // The bounds grow by 1 on every side of the vertices: for the meadow, x and z run -41 to
        // 41 and y -1 to 1.
        float[] min = { Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE };
        float[] max = { -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
        for (float[] t : triangles) {
            for (int i = 0; i < 9; i++) {
                min[i % 3] = Math.min(min[i % 3], t[i] - 1);
                max[i % 3] = Math.max(max[i % 3], t[i] + 1);
            }
        }
        Le mesh = new Le();
        // Each corner of the bounds is written as four floats, the fourth always 0.
        mesh.bytes(new byte[24]).f(min[0]).f(min[1]).f(min[2]).f(0).f(max[0]).f(max[1]).f(max[2]).f(0);
        // Every triangle has its own three vertices, so vertex i belongs to face i / 3.
        mesh.i(triangles.length * 3);
        for (float[] t : triangles) {
            for (float v : t) {
                mesh.f(v);
            }
        }
        mesh.i(triangles.length);
        for (int face = 0; face < triangles.length; face++) {
            float[] t = triangles[face];
            // the normal is (v1 - v0) x (v2 - v0): the winding CollisionMesh.classifyPoint expects
            float ux = t[3] - t[0], uy = t[4] - t[1], uz = t[5] - t[2];
            float vx = t[6] - t[0], vy = t[7] - t[1], vz = t[8] - t[2];
            float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
            float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            nx /= len; ny /= len; nz /= len;
            // The face's plane distance is n · v0. For a meadow triangle n is (0, 1, 0) and the
            // distance is 0, the floor height.
            mesh.i(face * 3).i(face * 3 + 1).i(face * 3 + 2).f(nx).f(ny).f(nz).f(nx * t[0] + ny * t[1] + nz * t[2]);
        }
        byte[] meshBytes = mesh.toByteArray();
        Le out = new Le();
        // One mesh, then its length, its bytes and an Adler-32 of those bytes only; the header is
        // not checksummed.
        out.bytes(COLLISION_HEADER).i(1).i(meshBytes.length).bytes(meshBytes).i(AssetLoader.adler32(meshBytes, 0, meshBytes.length));
        return out.toByteArray();
    }

    /** A level rectangle at height y, as two upward-facing triangles. */
    static float[][] quad(float x0, float z0, float x1, float z1, float y) {
        // The triangles face up only when x0 < x1 and z0 < z1; swapped corners give downward
        // normals.
        return new float[][] {
            { x0, y, z0, x0, y, z1, x1, y, z1 },
            { x0, y, z0, x1, y, z1, x1, y, z0 },
        };
    }

    static float[][] concat(float[][] a, float[][] b) {
        float[][] all = new float[a.length + b.length][];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** A standard MIDI file: one track playing a short phrase from the given note. */
    static byte[] midi(int note) {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        int[] steps = { 0, 4, 7, 12, 7, 4 };
        for (int step : steps) {
            // Each note starts at delta 0 with velocity 100 and stops 96 ticks later, one quarter
            // note at the header's 96 ticks per quarter.
            track.write(new byte[] { 0, (byte) 0x90, (byte) (note + step), 100 }, 0, 4);
            track.write(new byte[] { 96, (byte) 0x80, (byte) (note + step), 0 }, 0, 4);
        }
        // The end-of-track meta event every MIDI track must close with.
        track.write(new byte[] { 0, (byte) 0xFF, 0x2F, 0 }, 0, 4);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("MThd".getBytes(StandardCharsets.US_ASCII), 0, 4);
        // Header: length 6, format 0, one track, 96 ticks per quarter note.
        out.write(new byte[] { 0, 0, 0, 6, 0, 0, 0, 1, 0, 96 }, 0, 10);
        out.write("MTrk".getBytes(StandardCharsets.US_ASCII), 0, 4);
        int size = track.size();
        // MIDI lengths are big-endian, unlike the little-endian Le writer.
        out.write(new byte[] { (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size }, 0, 4);
        out.write(track.toByteArray(), 0, size);
        return out.toByteArray();
    }

    static void write(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    /** Little-endian writer. */
    static final class Le extends ByteArrayOutputStream {
        Le i(int v) {
            // ByteArrayOutputStream.write(int) keeps only the low eight bits, so these four calls
            // write v low byte first.
            write(v);
            write(v >> 8);
            write(v >> 16);
            write(v >> 24);
            return this;
        }

        Le f(float v) {
            return i(Float.floatToIntBits(v));
        }

        Le bytes(byte[] b) {
            write(b, 0, b.length);
            return this;
        }
    }
}
