package com.quanoro.pba;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the menus rest on: message look-up, fonts and the saved settings, run in the game's own classes. */
public class TextAndSettingsTest {
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.startAtMainMenu();
    }

    @AfterClass
    public static void stop() throws Exception {
        phone.stop();
    }

    private static Object localizer(String method, Object... args) throws Exception {
        return phone.call("unnamed.Localizer", method, args);
    }

    @Test
    public void messagesComeFromTheLanguagesFileOrTheDefaultOne() throws Exception {
        assertEquals(true, localizer("setLanguage", "de-DE"));
        assertEquals("Ja", localizer("getMessage", "ui_yes"));
        assertEquals("no file for fr-FR: the default texts", true, localizer("setLanguage", "fr-FR"));
        assertEquals("Yes", localizer("getMessage", "ui_yes"));
        assertEquals("???", localizer("getMessage", "no_such_message"));
        localizer("setLanguage", "en-US");
    }

    @Test
    public void placeholdersAreFilledFromTheArguments() throws Exception {
        assertEquals("L and R turn the camera, U and D roll the ball.",
            localizer("formatMessage", "ui_instruction_controls", new Object[] { "L", "R", "U", "D" }));
        assertEquals("Press ??? to boost. Boosting uses energy, which refills over time.",
            localizer("formatMessage", "ui_instruction_boost", null));
    }

    @Test
    public void aFontFileNamesASystemFontOrFailsToParse() throws Exception {
        Object font = phone.type("unnamed.RichText").newInstance();
        assertEquals(true, Phone.call(font, "parse", "/data/font_big.fnt"));
        assertEquals(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE).getHeight(), Phone.field(font, "lineHeight"));
        Phone.call(font, "setCharacterSpacing", 5);
        assertEquals("a system font keeps its spacing", 0, Phone.field(font, "characterSpacing"));
        assertEquals(false, Phone.call(font, "parse", "/data/no_such_font.fnt"));
        assertEquals("a file with neither face nor bitmap", false, Phone.call(font, "parse", "/data/lang/messages.properties"));
    }

    @Test
    public void settingsSurviveASaveAndALoadOfTheSameVersionOnly() throws Exception {
        Class<?> settings = phone.type("unnamed.GameSettings");
        settings.getField("sensitivity").set(null, 4);
        settings.getField("sound").set(null, 20);
        assertEquals(true, phone.call("unnamed.GameSettings", "save"));
        settings.getField("sensitivity").set(null, 10);
        settings.getField("sound").set(null, 100);
        assertEquals(true, phone.call("unnamed.GameSettings", "loadFromStore"));
        assertEquals(4, settings.getField("sensitivity").get(null));
        assertEquals(20, settings.getField("sound").get(null));

        // a record of another version is not used
        RecordStore.deleteRecordStore("settings_europe");
        RecordStore store = RecordStore.openRecordStore("settings_europe", true);
        byte[] record = { 0, 0, 0x10, 0x02, 0, 0, 0, 1, 0, 0, 0, 1 };
        phone.call("unnamed.AssetLoader", "xorBytes", record, 0, record.length);
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
        assertEquals(false, phone.call("unnamed.GameSettings", "loadFromStore"));
        assertEquals(4, settings.getField("sensitivity").get(null));
    }
}
