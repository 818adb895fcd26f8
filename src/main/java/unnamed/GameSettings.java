package unnamed;

import com.quanoro.pba.application.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Persistent game settings, stored in the record store and defaulted from the application properties.
 */
public final class GameSettings {
	/**
	 * Class constructor is private, this class cannot be instantiated and only static methods can be used.
	 */
	private GameSettings() {
		return;
	}

	/*
	 * Private static persistence helpers.
	 */
	private static RecordStore store;
	private static String[] locales;

	/**
	 * Input sensitivity setting.
	 */
	public static int sensitivity = 6;
	
	/**
	 * Sensitivity value as read from the application properties.
	 */
	public static int savedSensitivity = GameSettings.sensitivity;

	/**
	 * Sound volume setting.
	 */
	public static int sound = 100;

	/**
	 * Current locale as a string, i.e. "en-GB".
	 */
	public static StringBuffer language = new StringBuffer(5);

	/*
	 * Additional values stored with the settings record.
	 */
	private static String region = "";
	private static String platform = "";
	/**
	 * Packed name as used by HighScoreTable; saved and loaded as a raw int, never decoded here.
	 */
	private static int lastName = 0x245C8590;

	/**
	 * Loads persistent settings from RMS data, falls back on default settings if load fails.
	 * @return Non-zero if successfully loaded persistent data, false otherwise.
	 */
	public static final boolean init() {
		boolean success;

		// Load built-in locales.
		loadLocales();

		// Initialize and load the settings data.
		success = true;
		// Properties are read first so any field the stored record does not overwrite keeps its
		// packaged default.
		readAppProperties();
		// A failed load can leave fields half-overwritten (sensitivity read before an IOException,
		// for example), so the packaged defaults are read again. Language is refilled only if the
		// partial read left it empty.
		if (loadFromStore() == false) {
			success = false;
			readAppProperties();
		}

		return success;
	}

	/**
	 * Saves settings data back to the record store, replacing any existing settings record.
	 * @return Non-zero if successful, zero otherwise.
	 */
	public static final boolean save() {
		ByteArrayOutputStream byteStream;
		DataOutputStream dataStream;
		byte[] data;
		boolean success;

		try {
			// Delete the current store, if present.
			try {
				// The store is recreated rather than updated so it holds exactly one record;
				// loadFromStore reads only the first enumerated record.
				RecordStore.deleteRecordStore("settings_europe");
			} catch(RecordStoreNotFoundException e) {
				// Ignore, not present, expected result.
			}

			// Open new store.
			try {
				store = RecordStore.openRecordStore("settings_europe", true);
			} catch(RecordStoreException e) {
				return false;
			}

			// Serialize the data structure.
			byteStream = new ByteArrayOutputStream();
			dataStream = new DataOutputStream(byteStream);

			// Write serialization version.
			success = false;
			try {
				// The version tag and field order must match the reads in loadFromStore, which
				// rejects any record whose first int is not 4097.
				dataStream.writeInt(4097);
				dataStream.writeInt(sensitivity);
				dataStream.writeInt(sound);
				dataStream.writeUTF(language.toString());
				dataStream.writeUTF(region);
				dataStream.writeUTF(platform);
				dataStream.writeInt(lastName);

				// Write serialized data to the record store.
				data = byteStream.toByteArray();
				// loadFromStore passes the record through AssetLoader.unmaskBytes before parsing,
				// so this call and that one must stay paired.
				AssetLoader.xorBytes(data, 0, data.length);
				store.addRecord(data, 0, data.length);
				success = true;
			} catch(RecordStoreException e) {
				success = false;
			} catch(IOException e) {
				success = false;
			}
		} catch(RecordStoreException e) {
			success = false;
		} catch(RuntimeException e) {
			success = false;
		} finally {
			// Runs on every exit, including the early return when the store cannot be opened.
			closeStore();
		}

		return success;
	}

	/*
	 * Private persistence helpers.
	 */
	private static void closeStore() {
		// Wraps the record store disposal in an exception handler.
		try {
			if (store != null) {
				store.closeRecordStore();
				store = null;
			}
		} catch(Exception e) {
			// Ignore close failures.
		}

		return;
	}

	private static boolean loadFromStore() {
		boolean success;
		RecordEnumeration enumeration;
		byte[] data;
		ByteArrayInputStream byteStream;
		DataInputStream dataStream;
		int version;

		try {
			// Open record store.
			try {
				// With createIfNecessary false, a missing store throws
				// RecordStoreNotFoundException, a RecordStoreException, which ends as a false
				// return below.
				store = RecordStore.openRecordStore("settings_europe", false);
			} catch(IllegalArgumentException e) {
				return false;
			}
	
			// Enumerate settings record.
			enumeration = store.enumerateRecords(null, null, false);
			// An empty store makes nextRecord throw InvalidRecordIDException, also a
			// RecordStoreException; a record with no data returns null.
			data = enumeration.nextRecord();
			if (data != null) {
				// De-serialize the data structure.
				AssetLoader.unmaskBytes(data, 0, data.length);
				byteStream = new ByteArrayInputStream(data);
				dataStream = new DataInputStream(byteStream);

				// Read serialized data format.
				success = false;
				try {
					// Read game settings data.
version_check:
					{
						version = dataStream.readInt();
						// Rejected before any field is touched, so the current settings stay
						// intact.
						if (version != 4097) {
							// Invalid settings data, do not use.
							break version_check;
						}
						sensitivity = dataStream.readInt();
						sound = dataStream.readInt();
						// Cleared before the read; if readUTF fails the buffer stays empty, which
						// lets init refill it from the properties.
						language.delete(0, language.length());
						language.append(dataStream.readUTF());
						region = dataStream.readUTF();
						platform = dataStream.readUTF();
						lastName = dataStream.readInt();
						success = true;
					}
				} catch(IOException e) {
					success = false;
				}
			} else {
				success = false;
			}
		} catch(RecordStoreException e) {
			success = false;
		} finally {
			closeStore();
		}

		return success;
	}

	/**
	 * Reads the default settings from the application properties of the jad/jar package.
	 * @return Non-zero if successful, zero otherwise.
	 */
	public static final boolean readAppProperties() {
		MIDlet midlet;
		boolean result;

		try {
			result = true;
		
			// Read application properties from the jad/jar file.
			midlet = App.instance;
			// A missing or non-numeric property throws NumberFormatException, caught below; fields
			// after the failing one keep their previous values. abs turns a value such as -4 into
			// 4.
			sensitivity = Math.abs(Integer.parseInt(midlet.getAppProperty("semc-smb-setting-sensitivity")));
			// Only this method sets savedSensitivity; loading from the store leaves it at the
			// property value.
			savedSensitivity = sensitivity;
			sound = Math.abs(Integer.parseInt(midlet.getAppProperty("semc-smb-setting-sound")));
			// Language is taken from the properties only while empty, so a loaded or chosen locale
			// is never replaced here.
			if (language.length() == 0) {
				language.delete(0, language.length());
				language.append(midlet.getAppProperty("semc-smb-setting-lang"));
			}
		} catch(RuntimeException e) {
			result = false;
		}

		return result;
	}

	/*
	 * Private locale helpers.
	 */

	/**
	 * Fetches the list of supported locales, parsed from a comma-separated list in the app properties.
	 * @return The number of locales returned.
	 */
	private static int loadLocales() {
		// Must run before getLanguageIndex, which reads locales without a null check.
		locales = ConfigTokenizer.split(App.instance.getAppProperty("semc-smb-locales"), ",");
		return locales.length;
	}

	/**
	 * Returns the number of locales supported, loadLocales() must have been called for valid results.
	 * @return Number of locales supported.
	 */
	public static final int getLocaleCount() {
		if (locales == null) {
			return 0;
		}

		return locales.length;
	}

	/**
	 * Returns the id of the specified locale.
	 * @param index Locale index, should be within the range returned by getLocaleCount().
	 * @return The unique identifier of the selected locale, or a blank string if out of range.
	 */
	public static final String getLocale(int index) {
		try {
			// An out-of-range index, or locales still null, yields an empty string instead.
			return locales[index];
		} catch(Exception e) {
			// Suppress exceptions...
		}

		return new String();
	}

	/**
	 * Updates the name of the locale used for localization look-ups.  This should be called after init() or loadLocales().
	 * @param index Index of the settings locale, should be in the range 0..getLocaleCount()-1.
	 */
	public static final void setLanguage(int index) {
		language.delete(0, language.length());
		// An invalid index leaves language empty.
		language.append(GameSettings.getLocale(index));
		return;
	}

	/**
	 * Returns the current language index, for updating select lists.
	 * @return Current index of active language, if found.
	 */
	public static final int getLanguageIndex() {
		String string;
		int count;
		int i;

		// Find currently selected locale in the list.
		count = locales.length;
		string = language.toString();
		for (i = 0; i < count; i++) {
			// Case-insensitive, so a stored "en-gb" matches a listed "en-GB".
			if (locales[i].equalsIgnoreCase(string) == true) {
				return i;
			}
		}

		// Not found, default to first locale.
		return 0;
	}

	/**
	 * Returns the last name entered for a high score, packed as in HighScoreTable.
	 * @return Current packed name.
	 */
	public static final int getLastName() {
		return lastName;
	}

	/**
	 * Records the last name entered and immediately saves the settings.
	 * @param value Packed name to store.
	 */
	public static final void setLastName(int value) {
		lastName = value;
		// Every call rewrites the whole settings store with all current values.
		save();
		return;
	}
}
