/*
 * Drives the running game's menus with key presses through Phone. It checks the first-start
 * language choice and its reuse on the next start, each main-menu item, the options with restore
 * defaults and saving, a save that fails, the instruction pages, and the high-score tables. Each
 * test starts its own phone and the @After method stops it, so a test that restarts must leave the
 * new phone in the field. Screens are identified by the names of UserInterface's fields.
 */
package com.quanoro.pba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/** The menus, texts and settings of the running game. */
public class MenuTest {
    /**
     * Assigned by each test and stopped by stop(), including a phone started after a restart.
     */
    private Phone phone;

    @After
    public void stop() throws Exception {
        phone.stop();
    }

    private Object ui(String field) throws Exception {
        return phone.get("unnamed.UserInterface", field);
    }

    /** The text of the focused item of a screen. */
    private String focusedText(String screen) throws Exception {
        // Follows the screen's focused item to its label text, so a menu's language shows in its
        // words.
        return (String) phone.get("unnamed.UserInterface", screen, "focused", "label", "text");
    }

    /** Moves the main menu's focus down n items and selects. */
    private void choose(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
    }

    @Test
    public void theChosenLanguageIsSavedAndUsedOnTheNextStart() throws Exception {
        // start(true) opens on the language screen; the second language gives the German menu
        // text.
        phone = Phone.start(true);
        phone.showing("languageScreen");
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.showing("mainMenuScreen");
        assertEquals("Spiel starten", focusedText("mainMenuScreen"));
        phone.stop();

        phone = Phone.start(false);
        phone.showing("mainMenuScreen");
        // On the second start the language screen is never built, and the saved de-DE language is
        // used.
        assertNull(ui("languageScreen"));
        assertEquals("de-DE", phone.get("unnamed.GameSettings", "language").toString());
        assertEquals("Spiel starten", focusedText("mainMenuScreen"));
    }

    @Test
    public void eachMainMenuItemOpensItsScreenAndBackReturns() throws Exception {
        phone = Phone.startAtMainMenu();
        assertEquals("Start game", focusedText("mainMenuScreen"));
        String[] screens = { "levelSelectScreen", "instructionsScreen", "highscoreScreen", "optionsScreen" };
        for (int i = 0; i < screens.length; i++) {
            // Back leaves the focus on the item last chosen, so one DOWN reaches the next item
            // each time round.
            choose(i == 0 ? 0 : 1);
            phone.showing(screens[i]);
            phone.press(Phone.BACK);
            phone.showing("mainMenuScreen");
        }
        // The item after the options, the fifth, ends the game.
        choose(1);
        phone.ended();
    }

    @Test
    public void backOnTheMainMenuEndsTheGame() throws Exception {
        phone = Phone.startAtMainMenu();
        phone.press(Phone.BACK);
        phone.ended();
    }

    @Test
    public void optionsSwitchLanguageChangeSettingsRestoreDefaultsAndSaveOnLeaving() throws Exception {
        phone = Phone.startAtMainMenu();
        choose(3);
        phone.showing("optionsScreen");
        // RIGHT switches the language item to German and FIRE applies it; the main menu's labels
        // change with it.
        phone.press(Phone.RIGHT);
        phone.press(Phone.FIRE);
        phone.showing("optionsScreen");
        assertEquals("Spiel starten", focusedText("mainMenuScreen"));
        assertEquals("Welttour", phone.get("unnamed.Messages", "menuWorldTourText"));

        // Sensitivity goes from its default 6 to 8 on one RIGHT, and sound from 80 to 60 on one
        // LEFT.
        phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT);
        assertEquals(8, phone.get("unnamed.GameSettings", "sensitivity"));
        phone.press(Phone.DOWN);
        phone.press(Phone.LEFT);
        assertEquals(60, phone.get("unnamed.GameSettings", "sound"));

        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        Object dialog = ui("currentScreen");
        assertTrue(dialog != ui("optionsScreen"));
        // FIRE answers with the focused choice, no, so the changed settings stay.
        phone.press(Phone.FIRE);
        phone.showing("optionsScreen");
        assertEquals("answering no keeps the settings", 8, phone.get("unnamed.GameSettings", "sensitivity"));
        phone.press(Phone.FIRE);
        // LEFT moves the question's focus to yes, and the defaults 6 and 80 return while the
        // language stays German.
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        phone.showing("optionsScreen");
        assertEquals(6, phone.get("unnamed.GameSettings", "sensitivity"));
        assertEquals(80, phone.get("unnamed.GameSettings", "sound"));

        phone.press(Phone.DOWN);
        // This lowers sensitivity to 4, as the reload shows; Back then leaves the options and
        // saves them.
        phone.press(Phone.LEFT);
        phone.press(Phone.BACK);
        phone.showing("mainMenuScreen");
        // Overwriting the value in memory with 2 means the reload proves the options were written
        // when leaving.
        phone.type("unnamed.GameSettings").getField("sensitivity").set(null, 2);
        assertEquals(true, phone.call("unnamed.GameSettings", "loadFromStore"));
        assertEquals(4, phone.get("unnamed.GameSettings", "sensitivity"));
        assertEquals("de-DE", phone.get("unnamed.GameSettings", "language").toString());
    }

    @Test
    public void aFailedSaveOfTheOptionsShowsItsDialog() throws Exception {
        phone = Phone.startAtMainMenu();
        // The settings store's file is replaced by a directory of the same name, so writing it
        // fails.
        File store = new File(Phone.RECORDS, "settings_europe.rs");
        assertTrue(store.delete());
        assertTrue(new File(store, "blocked").mkdirs());
        choose(3);
        phone.showing("optionsScreen");
        phone.press(Phone.BACK);
        Object dialog = phone.get("unnamed.UserInterface", "screenList", "items");
        int index = (Integer) ui("saveOptionsFailedMsg");
        // The current screen must be the dialog found at saveOptionsFailedMsg's index in the
        // screen list.
        assertSame(((Object[]) dialog)[index], ui("currentScreen"));
        phone.press(Phone.FIRE);
        phone.showing("mainMenuScreen");
    }

    @Test
    public void instructionsPageWithLeftAndRightAndFireReturns() throws Exception {
        phone = Phone.startAtMainMenu();
        choose(1);
        phone.showing("instructionsScreen");
        java.util.Vector<?> pages = (java.util.Vector<?>) ui("instructionItems");
        // Nine pages with the first showing; LEFT on the first page keeps it shown, and FIRE
        // returns to the main menu.
        assertEquals(9, pages.size());
        assertTrue(visible(pages.get(0)));
        phone.press(Phone.RIGHT);
        assertFalse(visible(pages.get(0)));
        assertTrue(visible(pages.get(1)));
        phone.press(Phone.LEFT);
        phone.press(Phone.LEFT);
        assertTrue("the first page stays at the start", visible(pages.get(0)));
        phone.press(Phone.FIRE);
        phone.showing("mainMenuScreen");
    }

    private static boolean visible(Object node) throws Exception {
        return (Boolean) Phone.field(node, "visible");
    }

    @Test
    public void highScoresShowEachLevelsTableCountingUp() throws Exception {
        phone = Phone.startAtMainMenu();
        choose(2);
        phone.showing("highscoreScreen");
        Object[] rows = (Object[]) ui("levelEntries");
        assertEquals(10, rows.length);
        // The high scores open on World Tour's table with the default rows, 250000 down by 25000,
        // each named PLAYER.
        assertEquals("World Tour", Phone.call(levels(), "getCurrentName"));
        char[] name = new char[6];
        for (int i = 0; i < 10; i++) {
            assertEquals(250000 - 25000 * i, Phone.call(levels(), "combine", 1, i));
            int letters = (Integer) phone.call("unnamed.HighScoreTable", "decodeName", Phone.call(levels(), "combine", 0, i), name);
            assertEquals("PLAYER", new String(name, 0, letters));
        }
        // the score beside the first name counts up to its value
        final Object firstScore = ((Object[]) Phone.field(Phone.field(Phone.field(rows[0], "parent"), "children"), "items"))[1];
        assertTrue((Integer) Phone.field(firstScore, "displayValue") < 250000);
        phone.waitUntil("the first score has counted up", new Phone.Check() {
            public boolean ok(Phone p) throws Exception {
                return Phone.field(firstScore, "displayValue").equals(250000);
            }
        });
        // RIGHT moves to the meadow; two LEFTs go back to World Tour and then wrap to the canyon,
        // the last level.
        phone.press(Phone.RIGHT);
        assertEquals("GREEN MEADOW", Phone.call(levels(), "getCurrentName"));
        phone.press(Phone.LEFT);
        phone.press(Phone.LEFT);
        assertEquals("wraps round to the last level", "RED CANYON", Phone.call(levels(), "getCurrentName"));
        phone.press(Phone.FIRE);
        phone.showing("mainMenuScreen");
    }

    private Object levels() throws Exception {
        return phone.get("com.quanoro.pba.application.App", "levelList");
    }
}
