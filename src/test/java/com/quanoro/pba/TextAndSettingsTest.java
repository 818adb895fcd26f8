/*
 * Calls the game's own text and settings code through one Phone that the whole class shares.
 * Message look-up and formatting go through Localizer, and font files go through RichText.
 * TextEntry and WrappedText measure with a font built from a glyph file held in a record store.
 * GameSettings saves and loads through a record store. Because the game is shared, tests that
 * change language or settings put them back.
 */
package com.quanoro.pba;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the menus rest on: message look-up, fonts and the saved settings, run in the game's own classes. */
public class TextAndSettingsTest {
    private static Phone phone;

    /**
     * One game serves every test here, so static state carries over from one test to the next.
     */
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
        // German has a messages file. For fr-FR, which has none, setLanguage still returns true
        // and the default English texts apply.
        assertEquals(true, localizer("setLanguage", "de-DE"));
        assertEquals("Ja", localizer("getMessage", "ui_yes"));
        assertEquals("no file for fr-FR: the default texts", true, localizer("setLanguage", "fr-FR"));
        assertEquals("Yes", localizer("getMessage", "ui_yes"));
        // An unknown key gives "???" rather than null.
        assertEquals("???", localizer("getMessage", "no_such_message"));
        phone.call("unnamed.Localizer", "loadProperties",
            new ByteArrayInputStream("joined=one \\\r\n  two\r\nnext=three\r\n".getBytes("UTF-8")));
        assertEquals("a value continued on the next line of a CR LF file", "one two", localizer("getMessage", "joined"));
        assertEquals("three", localizer("getMessage", "next"));
        // Puts back the language the other tests expect.
        localizer("setLanguage", "en-US");
    }

    @Test
    public void placeholdersAreFilledFromTheArguments() throws Exception {
        assertEquals("L and R turn the camera, U and D roll the ball.",
            localizer("formatMessage", "ui_instruction_controls", new Object[] { "L", "R", "U", "D" }));
        assertEquals("Press ??? to boost. Boosting uses energy, which refills over time.",
            localizer("formatMessage", "ui_instruction_boost", null));
    }

    /**
     * The name of a record store, which the game reads in place of a resource of that name.
     */
    private static final String GLYPHS = "/data/glyphs.fnt";

    /** A bitmap font of the glyphs A and B, 6 and 7 pixels wide, from the record store that stands in for its resource. */
    private static Object glyphFont() throws Exception {
        RecordStore store = RecordStore.openRecordStore(GLYPHS, true);
        // The store lives on between calls, so the glyph file is written only once. It goes
        // through AssetLoader.xorBytes first, as the settings record below does.
        if (store.getNumRecords() == 0) {
            byte[] file = "bitmap /data/ui_bullets.png\nheight 10\nA 6\nB 7\n".getBytes("UTF-8");
            phone.call("unnamed.AssetLoader", "xorBytes", file, 0, file.length);
            store.addRecord(file, 0, file.length);
        }
        store.closeRecordStore();
        Object font = phone.type("unnamed.RichText").newInstance();
        // A fresh RichText must parse the file; the caller gets the loaded font.
        assertEquals(true, Phone.call(font, "parse", GLYPHS));
        return font;
    }

    @Test
    public void aFontFileNamesASystemFontOrFailsToParse() throws Exception {
        Object font = phone.type("unnamed.RichText").newInstance();
        assertEquals(true, Phone.call(font, "parse", "/data/font_big.fnt"));
        // A face line takes its line height from the matching system font, here bold, large and
        // proportional.
        assertEquals(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE).getHeight(), Phone.field(font, "lineHeight"));
        Phone.call(font, "setCharacterSpacing", 5);
        // The requested spacing of 5 does not apply to a system font, which stays at 0.
        assertEquals("a system font keeps its spacing", 0, Phone.field(font, "characterSpacing"));
        glyphFont();
        assertEquals(true, Phone.call(font, "parse", GLYPHS));
        // The same object parsed again: A at 6 and B at 7 give 13 with no spacing.
        assertEquals("a glyph file parsed next measures with its glyphs", 13, Phone.call(font, "stringWidth", "AB"));
        assertEquals(false, Phone.call(font, "parse", "/data/no_such_font.fnt"));
        // A file with no face or bitmap line fails to parse.
        assertEquals("a file with neither face nor bitmap", false, Phone.call(font, "parse", "/data/lang/messages.properties"));
    }

    @Test
    public void aTextEntryMeasuresWithItsOwnSpacingAndLeavesTheSharedFontsAsItIs() throws Exception {
        Object font = glyphFont();
        Object entry = phone.type("unnamed.TextEntry").getConstructor(String.class, font.getClass()).newInstance("AB", font);
        Phone.call(entry, "setSpacing", 3);
        // Spacing 3 adds one gap between the two glyphs: 6 + 3 + 7 = 16. The font itself still
        // measures 13.
        assertEquals(16, Phone.field(entry, "width"));
        assertEquals("the shared font's spacing", 13, Phone.call(font, "stringWidth", "AB"));
        // A null text gives a width of 0.
        Phone.call(entry, "setText", (Object) null);
        assertEquals("no text", 0, Phone.field(entry, "width"));
    }

    /**
     * The timeout makes the test fail after 20 s instead of hanging if building the wrapped text
     * does not return.
     */
    @Test(timeout = 20000)
    public void chineseTextBreaksAWordThatAnEmptyLineCannotHold() throws Exception {
        Object font = glyphFont();
        StringBuffer language = (StringBuffer) phone.get("unnamed.GameSettings", "language");
        String chosen = language.toString();
        // The language is edited in place and put back in finally, since the other tests share the
        // game.
        language.replace(0, language.length(), "ZH_CN");
        try {
            Class<?> wrapped = phone.type("unnamed.WrappedText");
            Object text = wrapped.getConstructor(String.class, font.getClass(), int.class).newInstance("AB", font, 4);
            assertEquals("a glyph wider than the line", "AB", new String((char[]) Phone.field(text, "chars")));
            text = wrapped.getConstructor(String.class, font.getClass(), int.class).newInstance("AB\uFF0C", font, 10);
            assertEquals("a glyph before punctuation", "AB\uFF0C", new String((char[]) Phone.field(text, "chars")));
        } finally {
            language.replace(0, language.length(), chosen);
        }
    }

    @Test
    public void settingsSurviveASaveAndALoadOfTheSameVersionOnly() throws Exception {
        Class<?> settings = phone.type("unnamed.GameSettings");
        // Values set, saved, then overwritten; loading must bring back 4 and 20.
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
