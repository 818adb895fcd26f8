/*
 * Checks the rules the level data rests on directly against the game's classes, with no phone
 * running. The shipped .pba files must equal what LevelFiles builds from the scripts. The tests
 * cover AssetLoader's entry container, ConfigTokenizer's line splitting, LineReader's separators,
 * CollisionWorld's loading, RigidBody on the generated floors, and Level's command parsing.
 * ConfigTokenizer, Level and ObjectPool keep static state, so each test sets what it reads just
 * before asserting.
 */
package com.quanoro.pba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import unnamed.AssetLoader;
import unnamed.BouncePowerup;
import unnamed.CameraRig;
import unnamed.CollisionWorld;
import unnamed.ConfigTokenizer;
import unnamed.GameError;
import unnamed.Level;
import unnamed.LineReader;
import unnamed.ObjectPool;
import unnamed.RigidBody;

/** The rules the levels rest on, run on the game's classes directly. */
public class LevelRulesTest {
    /**
     * Concatenates entries exactly as LevelFiles.level does for a whole file.
     */
    private static byte[] container(byte[]... entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] entry : entries) {
            out.write(entry, 0, entry.length);
        }
        return out.toByteArray();
    }

    /** A stream that delivers at most five bytes a read, as one that arrives in pieces does. */
    private static InputStream chunked(byte[] data) {
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Only bulk reads are capped; a reader that assumes one read fills its buffer gets
                // short data from this stream.
                return super.read(b, off, Math.min(len, 5));
            }
        };
    }

    @Test
    public void theShippedLevelsAreWhatTheWriterMakesOfTheScripts() throws Exception {
        // The data files are compared byte for byte, so they must be regenerated with
        // LevelFiles.main whenever a script or the writer changes.
        assertArrayEquals(LevelFiles.level("meadow", LevelFiles.MEADOW, LevelFiles.midi(60)),
            Files.readAllBytes(new File("src/main/resources/data/meadow.pba").toPath()));
        assertArrayEquals(LevelFiles.level("canyon", LevelFiles.CANYON, null),
            Files.readAllBytes(new File("src/main/resources/data/canyon.pba").toPath()));
    }

    @Test
    public void anEntryIsFoundByTypeCheckedAndOnlyTheScriptUnmasked() {
        byte[] script = "Time 5000".getBytes(StandardCharsets.UTF_8);
        byte[] masked = script.clone();
        // Only the script entry is stored masked; readEntryFromStream unmasks type 1 and returns
        // the world entry as stored.
        AssetLoader.xorBytes(masked, 0, masked.length);
        byte[] world = LevelFiles.M3G;
        byte[] file = container(LevelFiles.entry(1, masked), LevelFiles.entry(2, world));
        assertArrayEquals(script, AssetLoader.readEntryFromStream(new ByteArrayInputStream(file), 1));
        assertArrayEquals(world, AssetLoader.readEntryFromStream(new ByteArrayInputStream(file), 2));
        assertArrayEquals("read in pieces", world, AssetLoader.readEntryFromStream(chunked(file), 2));
        // Type 4 is a real entry type, music, but this file has none; type 5 is not a type at all.
        assertNull("no such entry", AssetLoader.readEntryFromStream(new ByteArrayInputStream(file), 4));
        assertNull("no such type", AssetLoader.readEntryFromStream(new ByteArrayInputStream(file), 5));
        // The last byte belongs to the world entry, so its stored Adler-32 no longer matches and
        // the entry is refused.
        file[file.length - 1] ^= 1;
        assertNull("checksum mismatch", AssetLoader.readEntryFromStream(new ByteArrayInputStream(file), 2));
    }

    @Test
    public void aLineSplitsIntoCommandAndTokensWithoutItsComment() {
        // Leading and repeated spaces are skipped and the // comment dropped, leaving the command
        // and two tokens.
        assertTrue(ConfigTokenizer.load("  Scale   goalpickup  1.5 // bigger goals"));
        assertEquals("Scale", ConfigTokenizer.command);
        assertEquals(2, ConfigTokenizer.tokenCount());
        assertEquals("goalpickup", ConfigTokenizer.nextToken());
        assertEquals(1.5f, ConfigTokenizer.nextFloat(), 0);
        assertEquals("past the last token", 0.0f, ConfigTokenizer.nextFloat(), 0);
        // A line that is only a comment loads nothing and returns false.
        assertFalse(ConfigTokenizer.load("// a comment only"));
        assertTrue(ConfigTokenizer.load("BackgroundGradient 0x3060C0 90c8ff 123 zz"));
        // An optional 0x prefix is accepted; six hex digits get the opaque alpha FF.
        assertEquals("six digits are opaque", 0xFF3060C0, ConfigTokenizer.nextColor());
        assertEquals(0xFF90C8FF, ConfigTokenizer.nextColor());
        // "123" is taken as is, with no alpha added, and "zz" gives 0.
        assertEquals("fewer digits keep their alpha", 0x123, ConfigTokenizer.nextColor());
        assertEquals("not a colour", 0, ConfigTokenizer.nextColor());
        assertTrue(ConfigTokenizer.load("WaterColor 80102030"));
        assertEquals("eight digits keep their alpha", 0x80102030, ConfigTokenizer.nextColor());
        assertTrue(ConfigTokenizer.load("Time"));
        assertEquals("a command without arguments", "", ConfigTokenizer.nextToken());
        // Each piece keeps the separator that ended it: "a b/c" splits into "a ", "b/" and "c".
        assertArrayEquals(new String[] { "a ", "b/", "c" }, ConfigTokenizer.splitAny("a b/c", " /"));
    }

    @Test
    public void linesEndAtAnyOfTheThreeSeparatorsAndSpanTheReadBuffer() throws Exception {
        // Longer than 64 characters, so the line cannot come from a single read of the buffer.
        String longLine = "AddSprite whitediode 30 2 30 1 1 and more words to pass sixty-four characters";
        String[] separators = { "\r\n", "\n", "\r" };
        for (String separator : separators) {
            // Each text has an empty line between the long line and the last, which must come back
            // as "".
            String text = "Name en-US Meadow" + separator + longLine + separator + separator + "Time 5";
            LineReader reader = new LineReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), null, 0, "UTF-8");
            assertEquals("Name en-US Meadow", reader.readLine());
            assertEquals(longLine, reader.readLine());
            assertEquals("", reader.readLine());
            assertEquals("Time 5", reader.readLine());
            assertFalse(reader.ready);
        }
        // a lone CR in the last place of the first read, before the separator is known
        String first = longLine.substring(0, 63);
        LineReader reader = new LineReader(new ByteArrayInputStream((first + "\rTime 5").getBytes(StandardCharsets.UTF_8)), null, 0, "UTF-8");
        assertEquals(first, reader.readLine());
        assertEquals("Time 5", reader.readLine());
        assertFalse(reader.ready);
    }

    @Test
    public void collisionDataNeedsItsHeaderAndChecksum() {
        byte[] data = LevelFiles.collision(LevelFiles.MEADOW);
        CollisionWorld world = new CollisionWorld();
        assertTrue(world.loadCollisionData(new ByteArrayInputStream(data)));
        // The meadow floor is one mesh made of two triangles.
        assertEquals(1, world.shapes.length);
        assertEquals(2, world.shapes[0].faceCount);
        // loading is cleared only when the data loaded; a bad header leaves it set.
        assertFalse(world.loading);
        assertTrue("read in pieces", new CollisionWorld().loadCollisionData(chunked(data)));

        byte[] header = data.clone();
        // Changing any header byte makes loadCollisionData return false without throwing.
        header[1] = 'X';
        CollisionWorld bad = new CollisionWorld();
        assertFalse(bad.loadCollisionData(new ByteArrayInputStream(header)));
        assertTrue("left unusable", bad.loading);

        byte[] sum = data.clone();
        // The last byte is part of the mesh's Adler-32; unlike a bad header, a mismatch throws
        // GameError.
        sum[sum.length - 1] ^= 1;
        try {
            new CollisionWorld().loadCollisionData(new ByteArrayInputStream(sum));
            fail("a checksum mismatch is an error");
        } catch (GameError expected) {
            // the level is not loaded
        }
    }

    private static RigidBody drop(float[][] floor, float x, float z, float dt, int steps) {
        // The pool is allocated before the body is built, and Level.collisionData is replaced so
        // the body collides with this floor and no earlier one.
        ObjectPool.allocate(50);
        Level.collisionData = new CollisionWorld();
        Level.collisionData.loadCollisionData(new ByteArrayInputStream(LevelFiles.collision(floor)));
        RigidBody body = new RigidBody(400, 1, 0.3f);
        // The ball starts at height 3 above the chosen point and falls under the given frame step.
        body.shape.center.set(x, 3, z);
        for (int i = 0; i < steps; i++) {
            body.step(dt);
        }
        return body;
    }

    @Test
    public void aDroppedBallComesToRestOnTheFloorOrFallsThroughAGap() {
        // z 20 lies on the canyon's near plateau; 200 steps of 0.02 s give it 4 s to settle.
        RigidBody body = drop(LevelFiles.CANYON, 0, 20, 0.02f, 200);
        assertEquals("rests at its radius", 1.0f, body.shape.center.components[1], 0.02f);
        assertTrue("no more than one step of gravity", body.velocity.length() < 0.5f);
        assertTrue(body.grounded);
        // z -5 is inside the gap between z 0 and z -10, so the ball must fall below -20.
        RigidBody falling = drop(LevelFiles.CANYON, 0, -5, 0.02f, 200);
        assertTrue(falling.shape.center.components[1] < -20);
    }

    @Test
    public void aBallPushedFromTheEdgeTwoFloorFacesShareRollsOnAtAnyFrameStep() {
        // the meadow's spawn point lies on the diagonal its two triangles share
        for (float dt : new float[] { 0.025f, 0.005f }) {
            // Both frame steps get 2 s to settle, 80 steps at 0.025 and 400 at 0.005, then 1 s of
            // push along -z.
            RigidBody body = drop(LevelFiles.MEADOW, 0, 0, dt, (int) (2 / dt));
            for (int i = 0; i < (int) (1 / dt); i++) {
                body.force.components[2] += -8000;
                body.step(dt);
            }
            assertTrue("step " + dt + ": rolled to z " + body.shape.center.components[2], body.shape.center.components[2] < -5);
        }
    }

    private static void rejected(String command) {
        try {
            // Bad arguments must raise GameError; only unknown commands return false.
            Level.processCommand(command);
            fail(command + " is accepted");
        } catch (GameError expected) {
            // the line is reported and skipped
        }
    }

    @Test
    public void levelCommandsTakeWhatTheyAcceptAndFailOnTheRest() {
        // Level.init with a fresh CameraRig comes before any command.
        Level.init(new CameraRig());
        assertTrue(Level.processCommand("Time 5000"));
        assertEquals(5000, Level.getTimeLimit());
        assertTrue(Level.processCommand("SpawnPoint 1 2 3"));
        assertEquals(3.0f, Level.spawnPoint.components[2], 0);
        assertTrue(Level.processCommand("Scale bouncepowerup 2"));
        assertEquals(2.0f, BouncePowerup.size, 0);
        int goals = Level.getGoalCount();
        assertTrue(Level.processCommand("GoalPickup 0 1 -8"));
        assertEquals(goals + 1, Level.getGoalCount());
        // A comment line counts as handled and returns true.
        assertTrue("a comment", Level.processCommand("// Time 1"));
        assertFalse("not a level command", Level.processCommand("Jump 3"));
        // A missing time, an unknown scale target, a goal with two coordinates, and a model that
        // isn't there each throw.
        rejected("Time");
        rejected("Scale nothing 2");
        rejected("GoalPickup 0 1");
        rejected("LoadCannon no_such_model.m3g");
    }
}
