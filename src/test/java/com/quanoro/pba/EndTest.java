/*
 * Drives the running game through Phone to check how a level ends and what follows. It covers the
 * time-up and level-complete screens, entering a new high score and finding it again after a
 * restart, a two-level World Tour that carries its score into its own table, and the pause menu.
 * It also covers the host pausing the MIDlet and Back pressed while the MIDlet is still starting.
 * Each test starts its own phone in the phone field and the @After method stops it, so a test that
 * restarts must leave the new phone there. Goals are taken by moving the ball onto each level's
 * listed coordinates and then calling results() before the end screen is read.
 */
package com.quanoro.pba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import org.microemu.MIDletBridge;

/** Level ends, high scores, World Tour, the pause menu and the MIDlet's life in the running game. */
public class EndTest {
    /**
     * The application class is named as a string because its static fields, levelList and
     * instance, are only reached through Phone.get.
     */
    private static final String APP = "com.quanoro.pba.application.App";
    /**
     * Indices into the level list: World Tour is entry 0 and the meadow entry 1, as currentIndex
     * shows after each mode starts; the canyon follows at 2.
     */
    private static final int WORLD_TOUR = 0, MEADOW = 1;

    /**
     * Each test assigns this, and stop() ends whichever phone it holds, including one started
     * after a restart.
     */
    private Phone phone;

    @After
    public void stop() throws Exception {
        phone.stop();
    }

    /**
     * Follows a chain of fields from UserInterface, for example ui("gameOverTitle", "text") reads
     * the text of the end screen's title.
     */
    private Object ui(String... path) throws Exception {
        return phone.get("unnamed.UserInterface", path);
    }

    private int score() throws Exception {
        return (Integer) phone.call("unnamed.Avatar", "getScore");
    }

    private Object levels() throws Exception {
        return phone.get(APP, "levelList");
    }

    /** Takes the goals of the level being played, one after the other. */
    private void takeGoals(float[][] goals) throws Exception {
        for (float[] goal : goals) {
            phone.moveBall(goal[0], goal[1], goal[2]);
            // Waits 300 ms after each move so that one goal is taken before the ball is sent to
            // the next.
            Thread.sleep(300);
        }
        phone.results();
    }

    /**
     * Coordinates x, y, z in the order takeGoals visits them: y 1 is the ball's radius above the
     * floor at height 0, and every meadow goal lies inside its 80 by 80 field.
     */
    private static final float[][] MEADOW_GOALS = { { 0, 1, -8 }, { 12, 1, 0 }, { -12, 1, 0 } };
    /**
     * Both canyon goals lie on the far plateau, which spans z -10 to -60, beyond the gap from the
     * spawn side.
     */
    private static final float[][] CANYON_GOALS = { { 0, 1, -20 }, { 10, 1, -30 } };

    /**
     * combine(0, row) gives a row's packed name key and combine(1, row) its score; decodeName
     * writes up to six letters into the buffer and returns how many it wrote.
     */
    private String tableName(int row) throws Exception {
        char[] name = new char[6];
        int letters = (Integer) phone.call("unnamed.HighScoreTable", "decodeName", Phone.call(levels(), "combine", 0, row), name);
        return new String(name, 0, letters);
    }

    @Test
    public void timeUpShowsTheScoreAndTheCountdownReturnsToTheTitle() throws Exception {
        phone = Phone.startAtMainMenu();
        phone.play(MEADOW);
        // The clock counts milliseconds, so 200 leaves the level a fifth of a second before time
        // runs out.
        phone.set("unnamed.Level", "timeRemaining", 200);
        phone.results();
        assertEquals("Time up", ui("gameOverTitle", "text"));
        assertEquals(false, ui("highScoreSection", "visible"));
        // The final-score display is wired to the Avatar instance, so it shows that object's
        // score.
        assertSame("the final score shown", phone.call("unnamed.Avatar", "getInstance"), ui("finalScoreValue", "listener"));
        assertSame(ui("retryButton"), ui("gameOverScreen", "focused"));
        // No key is pressed, so reaching the main menu proves the game-over countdown returns
        // there by itself.
        phone.showing("mainMenuScreen");
    }

    @Test
    public void allGoalsCompleteTheLevelWithTheTimeBonus() throws Exception {
        phone = Phone.startAtMainMenu();
        phone.play(MEADOW);
        takeGoals(MEADOW_GOALS);
        assertEquals("Level complete", ui("gameOverTitle", "text"));
        int left = (Integer) phone.call("unnamed.Level", "getTimeRemaining");
        // Remaining milliseconds over 90000, times 500000, times 6; with 45000 ms left that is 0.5
        // × 500000 × 6 = 1,500,000. The float cast keeps the fraction, where integer division
        // would give 0.
        int bonus = (int) ((float) left / 90000 * 500000.0f * 6);
        assertEquals(bonus, ui("timeBonusValue", "displayValue"));
        // The three goals are worth 2000, 4000 and 6000 in the order taken, and the time bonus is
        // added on top.
        assertEquals(2000 + 4000 + 6000 + bonus, score());
    }

    @Test
    public void aNewHighScoreIsNamedInsertedInOrderAndKeptAcrossARestart() throws Exception {
        phone = Phone.startAtMainMenu();
        phone.play(MEADOW);
        takeGoals(MEADOW_GOALS);
        // Focus lands on the name entry only when the score earns a place in the table.
        assertSame(ui("nameEntry"), ui("gameOverScreen", "focused"));
        int total = score();
        // The entry starts with PLAYER: RIGHT moves to the second letter, UP turns L into M, and
        // FIRE confirms PMAYER.
        phone.press(Phone.RIGHT);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        phone.showing("highscoreScreen");
        assertEquals(MEADOW, Phone.field(levels(), "currentIndex"));
        assertEquals("PMAYER", tableName(0));
        assertEquals(total, Phone.call(levels(), "combine", 1, 0));
        // The default table's top score of 250000 is pushed from row 0 to row 1 by the new entry.
        assertEquals("the old first row moves down", 250000, Phone.call(levels(), "combine", 1, 1));
        assertEquals("the new row is highlighted", true, Phone.field(((Object[]) ui("levelEntries"))[0], "useAltDisplay"));
        char[] name = "PMAYER".toCharArray();
        assertEquals("offered next time", phone.call("unnamed.HighScoreTable", "encodeName", (Object) name),
            phone.call("unnamed.GameSettings", "getLastName"));
        phone.stop();

        // This is a second start; the assertions below can only pass if the first run's table and
        // name were stored.
        phone = Phone.start(false);
        phone.showing("mainMenuScreen");
        // Two DOWNs and FIRE pick the third main-menu item, the high scores, which open on World
        // Tour's table; RIGHT then steps to the meadow's.
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.showing("highscoreScreen");
        phone.press(Phone.RIGHT);
        assertEquals("PMAYER", tableName(0));
        assertEquals(total, Phone.call(levels(), "combine", 1, 0));
    }

    @Test
    public void worldTourPlaysTheLevelsInOrderCarryingTheScoreIntoItsOwnTable() throws Exception {
        phone = Phone.startAtMainMenu();
        phone.play(WORLD_TOUR);
        // World Tour begins with the meadow, index 1, not with its own entry.
        assertEquals(MEADOW, Phone.field(levels(), "currentIndex"));
        takeGoals(MEADOW_GOALS);
        // On a tour level the retry button's value is 1, meaning the next level follows instead of
        // a retry.
        assertEquals("the next level follows", 1, ui("retryButton", "value"));
        assertEquals(false, ui("highScoreSection", "visible"));
        final int carried = score();
        // All three conditions must hold: index 2 is the canyon, the Avatar has a body, and its
        // clock has fallen below 60000 ms. Together they mean the new level is live before its
        // goals are taken.
        phone.waitUntil("the next level plays", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                // the canyon's clock (60 s) runs once its ball has landed
                return Phone.field(levels(), "currentIndex").equals(2) && p.get("unnamed.Avatar", "body") != null
                    && (Integer) p.call("unnamed.Level", "getTimeRemaining") < 60000;
            }
        });
        assertEquals(carried, score());
        takeGoals(CANYON_GOALS);
        assertEquals("World Tour complete", ui("gameOverTitle", "text"));
        int total = score();
        assertTrue(total > carried);
        phone.press(Phone.FIRE);
        phone.showing("highscoreScreen");
        // The total is entered under World Tour, index 0, not under the canyon that was played
        // last.
        assertEquals(WORLD_TOUR, Phone.field(levels(), "currentIndex"));
        // Row 0 shows the tour total beat the default top score of 250000.
        assertEquals(total, Phone.call(levels(), "combine", 1, 0));
    }

    @Test
    public void thePauseMenuResumesOpensTheOptionsAndExitsAfterAsking() throws Exception {
        phone = Phone.startAtMainMenu();
        phone.play(MEADOW);
        phone.press(Phone.BACK);
        phone.showing("pauseScreen");
        int time = (Integer) phone.call("unnamed.Level", "getTimeRemaining");
        // A 500 ms wait with an unchanged clock shows pausing stops the countdown.
        Thread.sleep(500);
        assertEquals("the clock stops", time, phone.call("unnamed.Level", "getTimeRemaining"));
        // The first pause item resumes, and the clock must have moved after 300 ms of play.
        phone.press(Phone.FIRE);
        phone.showing("gameHudScreen");
        Thread.sleep(300);
        assertTrue((Integer) phone.call("unnamed.Level", "getTimeRemaining") < time);

        phone.press(Phone.BACK);
        phone.showing("pauseScreen");
        // The second pause item opens the options, and Back from there returns to the pause menu,
        // not the main menu.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.showing("optionsScreen");
        phone.press(Phone.BACK);
        phone.showing("pauseScreen");
        // The third item asks before exiting: the first FIRE opens the question and the second
        // answers with the focused choice, no.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        phone.showing("pauseScreen");
        // The level stays in state 2 after a "no"; after the exit is confirmed it is in state 1.
        assertEquals("answering no stays", 2, phone.call("unnamed.Level", "getState"));
        phone.press(Phone.FIRE);
        // LEFT moves the question's focus to yes before FIRE.
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        phone.showing("mainMenuScreen");
        assertEquals(1, phone.call("unnamed.Level", "getState"));
    }

    @Test
    public void theHostPausingTheMidletPausesTheGameAndItsMusic() throws Exception {
        phone = Phone.startAtMainMenu();
        phone.play(MEADOW);
        // Calls pauseApp the way the host would, from outside the game.
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        assertEquals(true, phone.get(APP, "instance", "gamePaused"));
        assertEquals(false, phone.call("unnamed.SoundPlayer", "isPlaying"));
        // After startApp the game returns to its pause screen rather than straight to play, and
        // the music only restarts once the player resumes.
        MIDletBridge.getMIDletAccess(phone.midlet).startApp();
        phone.waitUntil("the game loop runs again", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                // A non-null refreshTask again shows the game loop has been scheduled after the
                // restart.
                return p.get(APP, "instance", "refreshTask") != null;
            }
        });
        phone.showing("pauseScreen");
        phone.press(Phone.FIRE);
        phone.showing("gameHudScreen");
        assertEquals(true, phone.call("unnamed.SoundPlayer", "isPlaying"));
    }

    @Test
    public void backWhileTheGameLoadsCancelsItsStart() throws Exception {
        // launch(true) returns while the setup thread still runs, as the non-null initThread
        // confirms.
        phone = Phone.launch(true);
        assertNotNull("still setting up", Phone.field(phone.midlet, "initThread"));
        // The key goes straight to the display, so it arrives before any menu exists.
        MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().keyPressed(Phone.BACK);
        phone.ended();
        // Passes if the MIDlet never finished initializing or never scheduled its refresh task,
        // that is, it did not reach a running game.
        assertFalse(Boolean.TRUE.equals(Phone.field(phone.midlet, "initialized")) && Phone.field(phone.midlet, "refreshTask") != null);
    }
}
