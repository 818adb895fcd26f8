/*
 * Checks HighScoreTable's ordering, name packing and saved-record rules, and LevelList's pending
 * result, by calling the game's own classes inside a running phone so the tables use the phone's
 * record stores. One phone serves the whole class and is stopped after the last test. Each table
 * test uses its own store name so saved rows don't leak between tests. GameSettings' last name and
 * the app's level list are still shared, and the tests change both. Names travel as the int key
 * made by encodeName and are read back with decodeName.
 */
package com.quanoro.pba;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** HighScoreTable's and LevelList's rules, run in the game's own classes with the phone's record stores. */
public class HighScoreRulesTest {
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.startAtMainMenu();
    }

    @AfterClass
    public static void stop() throws Exception {
        phone.stop();
    }

    private static Object table(String store) throws Exception {
        // Builds a table through the phone's HighScoreTable class on the named store. A store with
        // nothing valid gives the default rows, 250000 down to 25000 in steps of 25000.
        return phone.type("unnamed.HighScoreTable").getConstructor(String.class).newInstance(store);
    }

    private static int key(String name) throws Exception {
        // The cast to Object passes the char array as one argument rather than spreading it over
        // the varargs.
        return (Integer) phone.call("unnamed.HighScoreTable", "encodeName", (Object) name.toCharArray());
    }

    private static String name(int key) throws Exception {
        char[] chars = new char[6];
        int letters = (Integer) phone.call("unnamed.HighScoreTable", "decodeName", key, chars);
        return new String(chars, 0, letters);
    }

    private static int score(Object table, int row) throws Exception {
        return (Integer) Phone.call(table, "getScore", row);
    }

    @Test
    public void scoresGoInOrderAndTheTableKeepsTen() throws Exception {
        Object table = table("rules-order");
        // 260000 beats the default top score of 250000, so it goes in at row 0.
        assertEquals(0, Phone.call(table, "addScore", key("FIRST"), 260000));
        // After the first insert, 100000 sits at row 7; an equal score is placed after it, at row
        // 8.
        assertEquals("an equal score goes below", 8, Phone.call(table, "addScore", key("EQUAL"), 100000));
        // 10 is below every row of a full table, so it is refused with -1.
        assertEquals(-1, Phone.call(table, "addScore", key("LAST"), 10));
        assertEquals(10, Phone.field(table, "count"));
        assertEquals(260000, score(table, 0));
        assertEquals(250000, score(table, 1));
        assertEquals(100000, score(table, 7));
        assertEquals("EQUAL", name((Integer) Phone.call(table, "getEntryKey", 8)));
        // Two inserts into ten defaults push out 50000 and 25000, leaving 75000 last.
        assertEquals("the lowest drops out", 75000, score(table, 9));
        Phone.call(table, "clear");
        // clear() empties the table, so even a score of 10 takes row 0.
        assertEquals("a cleared table takes scores again", 0, Phone.call(table, "addScore", key("NEW"), 10));
    }

    @Test
    public void namesPackAsSixLettersTrimmedOfSpacesAndABlankNameIsTheLastOne() throws Exception {
        // Letters are upper-cased, the hyphen and spaces are kept, the question mark becomes a
        // space, and the name is padded to six characters.
        assertEquals("letters go upper case, others become spaces", "AB-C  ", name(key("ab-c ?")));
        // trimName drops leading and trailing spaces but keeps the inner one: " A B  " becomes "A
        // B".
        assertEquals("A B", name((Integer) phone.call("unnamed.HighScoreTable", "trimName", key(" A B  "))));
        // An all-space name is stored as GameSettings' last name, so that name is set first.
        phone.call("unnamed.GameSettings", "setLastName", key("LASTNM"));
        Object table = table("rules-blank");
        Phone.call(table, "addScore", key("      "), 300000);
        assertEquals("LASTNM", name((Integer) Phone.call(table, "getEntryKey", 0)));
    }

    @Test
    public void aSavedTableLoadsAgainInEitherRecordOrderUnlessItsVersionOrChecksumIsWrong() throws Exception {
        Object table = table("rules-saved");
        Phone.call(table, "addScore", key("SAVED"), 300000);
        assertEquals(true, Phone.call(table, "save"));
        // A new table on the same store reads back what save() wrote.
        assertEquals("SAVED", name((Integer) Phone.call(table("rules-saved"), "getEntryKey", 0)));

        // save() writes the masked table first, so record 1 holds it; flipping one bit of its last
        // byte breaks the checksum.
        RecordStore store = RecordStore.openRecordStore("rules-saved", false);
        byte[] record = store.getRecord(1);
        record[record.length - 1] ^= 1;
        store.setRecord(1, record, 0, record.length);
        store.closeRecordStore();
        assertEquals("a checksum mismatch gives the defaults", 250000, score(table("rules-saved"), 0));

        // A table in version 4097 loads, as the reversed case shows, while 4096 is refused and the
        // defaults return.
        store("rules-version", 4096, false);
        assertEquals("another version gives the defaults", 250000, score(table("rules-version"), 0));
        store("rules-reversed", 4097, true);
        // The table record is found even when the checksum record comes first in the store.
        assertEquals("the checksum record added first", "OLD", name((Integer) Phone.call(table("rules-reversed"), "getEntryKey", 0)));
    }

    /** Writes a table of one entry as save() does: the masked table, then its checksum, or the two the other way round. */
    private static void store(String name, int version, boolean checksumFirst) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Version, entry count 1, then fields zeroed here, then the one entry's name key and
        // score.
        out.writeInt(version);
        out.writeInt(1);
        out.writeLong(0);
        out.writeLong(0);
        out.writeInt(0);
        out.writeInt(key("OLD"));
        out.writeInt(300000);
        byte[] data = bytes.toByteArray();
        // The Adler-32 sum is taken over the plain bytes before xorBytes masks them, so a loader
        // must unmask before checking.
        int sum = (Integer) phone.call("unnamed.AssetLoader", "adler32", data, 0, data.length);
        phone.call("unnamed.AssetLoader", "xorBytes", data, 0, data.length);
        // The sum is stored big-endian in its own four-byte record.
        byte[] checksum = { (byte) (sum >> 24), (byte) (sum >> 16), (byte) (sum >> 8), (byte) sum };
        RecordStore store = RecordStore.openRecordStore(name, true);
        // Record ids follow the order of addRecord, so checksumFirst decides which of the two
        // becomes record 1.
        store.addRecord(checksumFirst ? checksum : data, 0, checksumFirst ? 4 : data.length);
        store.addRecord(checksumFirst ? data : checksum, 0, checksumFirst ? data.length : 4);
        store.closeRecordStore();
    }

    @Test
    public void theLevelListKeepsTheSlotOfTheLastResultUntilTaken() throws Exception {
        Object levels = phone.get("com.quanoro.pba.application.App", "levelList");
        // Index 2 is the canyon, whose default table puts 240000 at row 1, just under 250000.
        Phone.call(levels, "setCurrentIndex", 2);
        Phone.call(levels, "computeResult", key("CANYON"), 240000);
        // The slot can be taken only once; the second call finds nothing pending.
        assertEquals(1, Phone.call(levels, "takePendingResult"));
        assertEquals(-1, Phone.call(levels, "takePendingResult"));
        Phone.call(levels, "computeResult", key("LOW"), 5);
        assertEquals("not in the table", -1, Phone.call(levels, "takePendingResult"));
        Phone.call(levels, "computeResult", key("AGAIN"), 240000);
        Phone.call(levels, "setCurrentIndex", 1);
        // A result left pending is dropped when another level is chosen.
        assertEquals("choosing a level drops it", -1, Phone.call(levels, "takePendingResult"));
    }
}
