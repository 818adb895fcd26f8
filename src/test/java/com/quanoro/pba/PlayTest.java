/*
 * Drives the running game through Phone. Each test starts a fresh game at the main menu, and most
 * then pick a level from the level select. They move the ball by writing into its centre, press or
 * hold keys, and shorten static durations so waits stay short. They check results by reading the
 * game's fields and methods by reflection. Timing rests on sleeps that run beside the game's frame
 * loop, so the checks allow margins.
 */
package com.quanoro.pba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** Playing the levels in the running game. */
public class PlayTest {
    /**
     * The key code of the phone's 9 key. Pressing it uses the stored powerup that shows first; in
     * the pickup test that is the bounce.
     */
    private static final int GAME_D = '9';
    /**
     * Places in the level select list, counted from 0 as play presses DOWN that many times: World
     * Tour is 0, GREEN MEADOW is 1, RED CANYON is 2.
     */
    private static final int MEADOW = 1, CANYON = 2;

    /**
     * Set by each test; stop uses it, so a test that fails before assigning it also fails in stop.
     */
    private Phone phone;

    /**
     * Stopping waits until the emulator has ended the MIDlet's context, because the next test's
     * start needs it gone.
     */
    @After
    public void stop() throws Exception {
        phone.stop();
    }

    private Object avatar(String field) throws Exception {
        // Reads a static field of Avatar; get returns null as soon as any field on the path is
        // null.
        return phone.get("unnamed.Avatar", field);
    }

    private String message() throws Exception {
        // Follows UserInterface.messageBox to its text, giving null while there is no message box.
        return (String) phone.get("unnamed.UserInterface", "messageBox", "text");
    }

    private int timeLeft() throws Exception {
        // The tests treat this as milliseconds: a 1000 ms sleep must take more than 500 off it.
        return (Integer) phone.call("unnamed.Level", "getTimeRemaining");
    }

    private static float length(float[] v) {
        // Euclidean length of the first three components, e.g. (3, 0, 4) gives 5; a fourth
        // component is ignored.
        return (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    @Test
    public void theLevelSelectListsTheLevelsInOrderAndLoadsTheChosenOne() throws Exception {
        phone = Phone.startAtMainMenu();
        // FIRE on the main menu's first item opens the level select.
        phone.press(Phone.FIRE);
        phone.showing("levelSelectScreen");
        Object item = phone.get("unnamed.UserInterface", "levelSelectScreen", "focused");
        String[] names = { "World Tour", "GREEN MEADOW", "RED CANYON" };
        // The items form a list linked through next, so walking three steps and then finding null
        // proves exactly these three, in this order.
        for (String name : names) {
            assertEquals(name, Phone.field(Phone.field(item, "label"), "text"));
            item = Phone.field(item, "next");
        }
        assertNull(item);
        // One DOWN from World Tour focuses GREEN MEADOW.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.showing("gameHudScreen");
        assertEquals(2, phone.call("unnamed.Level", "getState"));
        assertEquals("GREEN MEADOW", phone.get("unnamed.Messages", "levelName"));
        assertEquals(3, phone.call("unnamed.Level", "getGoalCount"));
        assertSame("the sprites show the texture of the level's InitBillboardClass line", phone.get("unnamed.Billboard", "spriteTexture"),
            phone.get("unnamed.Billboard", "frontAppearance", "texture"));
    }

    private static float scale(Object billboard) throws Exception {
        return (Float) Phone.field(Phone.field(billboard, "node"), "sx");
    }

    @Test
    public void aHiddenBillboardStaysHiddenWhenItsMeshIsBuiltOrItIsRescaled() throws Exception {
        phone = Phone.startAtMainMenu();
        phone.call("unnamed.Billboard", "setTexture", phone.call("unnamed.Level", "loadTexture", "/data/mult_sprites.png"));
        Object position = phone.type("unnamed.Vector4").getConstructor(float.class, float.class, float.class, float.class)
            .newInstance(0f, 1f, 0f, 1f);
        // Two billboards at one place: only the one disabled before build is hidden, so the shown
        // one separates hiding from the build itself.
        Object hidden = phone.call("unnamed.Billboard", "create", 0, 0, true, position, 1f, 1f);
        Object shown = phone.call("unnamed.Billboard", "create", 0, 0, true, position, 1f, 1f);
        Phone.call(hidden, "setEnabled", false);
        phone.call("unnamed.Billboard", "build");
        // A hidden billboard is shown with an x scale of 0, so these checks read the node's sx.
        assertEquals("hidden before its mesh was built", 0f, scale(hidden), 0);
        assertEquals(1f, scale(shown), 0);
        Phone.call(shown, "setEnabled", false);
        // Rescaling a hidden billboard must not show it again; the new scale only appears once it
        // is enabled.
        Phone.call(shown, "setScale", 2f, 2f);
        assertEquals("rescaled while hidden", 0f, scale(shown), 0);
        Phone.call(shown, "setEnabled", true);
        assertEquals(2f, scale(shown), 0);
        phone.call("unnamed.Billboard", "reset");
    }

    @Test
    public void theBallLandsOnTheFloorThenTheClockRunsAndTheMusicPlays() throws Exception {
        phone = Phone.startAtMainMenu();
        phone.play(MEADOW);
        assertEquals(phone.get("unnamed.Messages", "startMessage"), message());
        int time = timeLeft();
        Thread.sleep(1000);
        // The floor is taken to be at height 0, so a ball resting on it keeps its centre at its
        // radius, 1, within 0.05.
        assertEquals("resting on the floor at its radius", 1.0f, phone.ball()[1], 0.05f);
        assertTrue(timeLeft() < time - 500);
        assertEquals(true, phone.call("unnamed.SoundPlayer", "isPlaying"));
        // MicroEmulator's VolumeControl keeps no level: the control is there, at the setting's volume
        assertNotNull(phone.get("unnamed.SoundPlayer", "volumeControl"));
        assertEquals(80, phone.get("unnamed.GameSettings", "sound"));
    }

    @Test
    public void theKeysTurnTheCameraRollTheBallAndBoost() throws Exception {
        phone = Phone.startAtMainMenu();
        phone.play(MEADOW);
        // Forward is towards negative z from the spawn point at the origin, so one second of UP
        // must carry the ball past z = -5.
        phone.hold(Phone.UP, 1000);
        assertTrue("rolls forward from the spawn point", phone.ball()[2] < -5);
        phone.hold(Phone.LEFT, 300);
        float yaw = (Float) Phone.call(phone.get("unnamed.Level", "gameCamera"), "getYaw");
        // Yaw is in degrees here, as in the cannon test's atan2 check; 300 ms of LEFT must turn it
        // more than 5.
        assertTrue(yaw > 5);
        phone.hold(Phone.UP, 300);
        float[] v = phone.velocity();
        float[] facing = (float[]) phone.get("unnamed.Level", "gameCamera", "facing", "components");
        // The horizontal dot product is negated, so the velocity must run against the facing
        // vector. With v = (0, 0, -10) and facing = (0, 0, 1) it gives 10, above 0.9 × 10. Any
        // sideways or vertical part lowers the margin.
        assertTrue("rolls along the camera's view", -(v[0] * facing[0] + v[2] * facing[2]) > 0.9f * length(v));
        float speed = length(v);
        phone.press(Phone.RIGHT_SOFT);
        // One boost spends energy down to 0.7 and adds more than 40 to the speed.
        assertEquals(0.7f, (Float) avatar("boostEnergy"), 0.01f);
        assertTrue(length(phone.velocity()) > speed + 40);
        Thread.sleep(3000);
        assertTrue("the energy refills", (Float) avatar("boostEnergy") > 0.7f);
    }

    @Test
    public void pickupsScoreAndPowerupsAreStoredUsedAndRespawn() throws Exception {
        phone = Phone.startAtMainMenu();
        phone.play(MEADOW);
        // Respawn and bounce times are cut to 2 s and 1 s, so the later sleeps can see them end.
        phone.set("unnamed.ItemBase", "respawnDelay", 2.0f);
        phone.set("unnamed.BouncePowerup", "duration", 1.0f);
        // At z = -8 lies a goal: one goal taken doubles the score multiplier, and the score reads
        // 2000.
        phone.moveBall(0, 1, -8);
        Thread.sleep(300);
        assertEquals(1, avatar("goalsCollected"));
        assertEquals(2, avatar("scoreMultiplier"));
        assertEquals(2000, phone.call("unnamed.Avatar", "getScore"));
        // At z = -14 lies a score pickup that brings the score to 3000.
        phone.moveBall(0, 1, -14);
        Thread.sleep(300);
        assertEquals(3000, phone.call("unnamed.Avatar", "getScore"));
        // Visits z = -20, -26 and -32; afterwards two powerups are stored, and the order of the
        // slots is checked through combine.
        for (int z = -20; z >= -32; z -= 6) {
            phone.moveBall(0, 1, z);
            Thread.sleep(300);
        }
        assertEquals("two slots", 2, avatar("powerCount"));
        Object hud = phone.call("unnamed.Avatar", "getInstance");
        assertEquals("bounce shown first", 1, Phone.call(hud, "combine", 4, 0));
        assertEquals("then the rocket", 2, Phone.call(hud, "combine", 4, 1));

        // The ball goes back to the spawn point before the stored powerups are used.
        phone.moveBall(0, 1, 0);
        phone.press(GAME_D);
        // The bounce raises restitution to 1.2 until its 1 s runs out, after which it is back at
        // 0.3.
        assertEquals(1.2f, (Float) phone.get("unnamed.Avatar", "body", "restitution"), 0.001f);
        phone.press(Phone.CLEAR);
        // CLEAR uses the other stored powerup, the rocket, which throws the ball up faster than 20
        // and leaves both slots empty.
        assertTrue("the rocket jumps", phone.velocity()[1] > 20);
        assertEquals(0, avatar("powerCount"));
        Thread.sleep(1500);
        assertEquals("the bounce has ended", 0.3f, (Float) phone.get("unnamed.Avatar", "body", "restitution"), 0.001f);

        // Level.objects holds the items in order: index 0 is the goal, 1 the score pickup, 2 the
        // bounce powerup. The sleeps since the pickup add up to more than the 2 s respawn delay.
        java.util.Vector<?> items = (java.util.Vector<?>) phone.get("unnamed.Level", "objects");
        Thread.sleep(1000);
        assertEquals("the bounce powerup is back", true, Phone.field(items.get(2), "available"));
        assertEquals("the goal stays taken", false, Phone.field(items.get(0), "available"));
        assertEquals("the score pickup stays taken", false, Phone.field(items.get(1), "available"));
    }

    @Test
    public void gravityPinballAndBoostRestoreActAtOnceAndGravityAndPinballEnd() throws Exception {
        phone = Phone.startAtMainMenu();
        phone.play(CANYON);
        assertEquals("the Soundtrack line's music", true, phone.call("unnamed.SoundPlayer", "isPlaying"));
        // Both effects are cut to 1 s so that the 1.5 s sleep below sees them end.
        phone.set("unnamed.Throttle", "duration", 1.0f);
        phone.set("unnamed.SpeedOption", "duration", 1.0f);
        // A boost is spent first, so the boost-restore pickup can be seen filling the energy back
        // to 1.0.
        phone.press(Phone.RIGHT_SOFT);
        // The canyon's pickups lie at z = 12, 6 and 2. Gravity drops from 20 to 10 and the ball's
        // mass from 400 to 200, and both return once their 1 s is over. The restored energy is not
        // checked after the effects end.
        phone.moveBall(0, 1, 12);
        Thread.sleep(200);
        assertEquals(10.0f, (Float) phone.get("unnamed.RigidBody", "gravity"), 0.001f);
        phone.moveBall(0, 1, 6);
        Thread.sleep(200);
        assertEquals(200.0f, (Float) phone.get("unnamed.Avatar", "body", "mass"), 0.001f);
        phone.moveBall(0, 1, 2);
        Thread.sleep(200);
        assertEquals(1.0f, (Float) avatar("boostEnergy"), 0.001f);
        Thread.sleep(1500);
        assertEquals(20.0f, (Float) phone.get("unnamed.RigidBody", "gravity"), 0.001f);
        assertEquals(400.0f, (Float) phone.get("unnamed.Avatar", "body", "mass"), 0.001f);
    }

    @Test
    public void theCannonCatchesTheBallAimsAndFiresItWithTheMetersPower() throws Exception {
        phone = Phone.startAtMainMenu();
        phone.play(MEADOW);
        // Placing the ball at (20, 1, 20) hands it to the cannon, which the test waits for through
        // Avatar.cannon.
        phone.moveBall(20, 1, 20);
        phone.waitUntil("the cannon has the ball", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                return p.get("unnamed.Avatar", "cannon") != null;
            }
        });
        Object cannon = avatar("cannon");
        phone.waitUntil("the ball sits in the barrel", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                // The barrel holds the ball at height 4.82; keys are only sent once it sits there.
                return Math.abs(p.ball()[1] - 4.82f) < 0.01f;
            }
        });
        phone.hold(Phone.LEFT, 300);
        float spin = (Float) Phone.field(cannon, "yaw");
        assertTrue(spin > 5);
        phone.hold(Phone.UP, 300);
        assertTrue((Float) Phone.field(cannon, "armAngle") > 30);
        float phase = (Float) Phone.field(cannon, "power");
        Thread.sleep(300);
        // The meter moves by itself, so two readings 300 ms apart differ.
        assertTrue("the power meter swings", phase != (Float) Phone.field(cannon, "power"));
        phone.press(Phone.FIRE);
        assertNull(avatar("cannon"));
        float[] v = phone.velocity();
        assertTrue("fired up", v[1] > 10);
        // The heading is measured from negative z, like the camera. A velocity of (-1, y, 0) gives
        // atan2(1, 0) = 90°, which must match the cannon's yaw within 3°.
        double heading = Math.toDegrees(Math.atan2(-v[0], -v[2]));
        assertEquals("along the barrel", spin, heading, 3);
    }

    @Test
    public void fallingOffCostsTimeAndServesTheBallAtTheSpawnPoint() throws Exception {
        phone = Phone.startAtMainMenu();
        phone.play(MEADOW);
        int time = timeLeft();
        // z = -45 lies off the level, so the ball falls. Losing it takes at least 5000 from the
        // clock. About 3.5 s later it is served again above the spawn point at x = 0, z = 0.
        phone.moveBall(0, 1, -45);
        phone.waitUntil("the ball is served again", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                return Boolean.TRUE.equals(p.get("unnamed.Avatar", "ballLost"));
            }
        });
        assertTrue(timeLeft() <= time - 5000);
        Thread.sleep(3500);
        float[] ball = phone.ball();
        assertEquals(0, ball[0], 0.01f);
        assertEquals(0, ball[2], 0.01f);
        assertTrue(ball[1] > 0);
    }

    @Test
    public void theClockHurriesThenEndsTheGame() throws Exception {
        phone = Phone.startAtMainMenu();
        phone.play(MEADOW);
        // The clock is set just above 10 s; within 600 ms the hurry message shows.
        phone.set("unnamed.Level", "timeRemaining", 10300);
        Thread.sleep(600);
        assertEquals(phone.get("unnamed.Messages", "hurryMessage"), message());
        // With 300 left the clock runs out, and the results screen says "Time up".
        phone.set("unnamed.Level", "timeRemaining", 300);
        phone.results();
        assertEquals("Time up", phone.get("unnamed.UserInterface", "gameOverTitle", "text"));
    }

    @Test
    public void aDamagedLevelShowsTheLoadingFailedDialogOverTheMainMenu() throws Exception {
        phone = Phone.startAtMainMenu();
        // a record store of a resource's name stands in for the resource (AssetLoader.openResource)
        RecordStore store = RecordStore.openRecordStore("/data/canyon.pba", true);
        // Three bytes that cannot be a level; the canyon is then chosen with two DOWN presses.
        store.addRecord(new byte[] { 1, 2, 3 }, 0, 3);
        store.closeRecordStore();
        phone.press(Phone.FIRE);
        phone.showing("levelSelectScreen");
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        // The dialog is a screen held in screenList.items at the index that loadingFailedMsg
        // holds, so the wait compares identity with that entry.
        final Object dialog = ((Object[]) phone.get("unnamed.UserInterface", "screenList", "items"))[(Integer) phone.get("unnamed.UserInterface", "loadingFailedMsg")];
        phone.waitUntil("the dialog shows", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                return p.get("unnamed.UserInterface", "currentScreen") == dialog;
            }
        });
        // Confirming the dialog returns to the main menu.
        phone.press(Phone.FIRE);
        phone.showing("mainMenuScreen");
    }
}
