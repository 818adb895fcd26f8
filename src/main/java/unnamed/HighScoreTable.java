package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Holds a high-score table of up to 10 entries.
 * Names are packed as 5-bit characters (see {@link #alphabet}),
 * entries are kept sorted by score.
 */
public final class HighScoreTable {

	/** Alphabet of legal characters **/
	public static final char[] alphabet = { 0,
														'A', 'B', 'C', 'D', 'E', 'F',
														'G', 'H', 'I', 'J', 'K', 'L',
														'M', 'N', 'O', 'P', 'Q', 'R',
														'S', 'T', 'U', 'V', 'W', 'X',
														'Y', 'Z', '-', ' ' };

	/** key & value array **/
	private int[] entries;
	public int count;

	private String storeName;
	private long savedTime;
	private long modifiedTime;

	/** bit mask of slots filled by newly added entries **/
	private int slotMask;


	public HighScoreTable(String storeName) {
		this.storeName = storeName;
		if(!load()) {
			entries = new int[20];
			count = 0;
			resetDefaults(this);
		}
	}


	/**
	 * Are there any unsaved changes?
	 */
	public final boolean isModified() {
		return modifiedTime > savedTime && count > 0;
	}


	/**
	 * Insert a score into the table
	 * @param encodedKey
	 * @param score
	 * @return		-1 if not added, else slot index where entry was inserted
	 */
	public final int addScore(int encodedKey, int score) {
		if(encodedKey == 0) {
			return -1;
		}
		// fall back to the stored default when the trimmed name is empty
		int key;
		if((key = trimName(encodedKey)) == 0) {
			key = GameSettings.getLastName();
		}

		int inserted = -1;

		// special case: no records at all
		if(count == 0) {
			entries[count] = key;
			entries[10+count] = score;
			inserted = count++;
		}
		else {
			// locate index to insert into
			int iInsert = -1;
			for(int i=0;i<count && i<10;++i) {
				if(iInsert == -1 && score > entries[10+i]) {
					iInsert = i;
				}
			}

			// fill empty space?
			if(iInsert == -1 && count < 10) {
				entries[count] = key;
				entries[10+count] = score;
				inserted = count++;
			}
			// push other entries down; insert at index
			else if(iInsert != -1 && iInsert < count) {
				for(int i=9;i>iInsert;--i) {
					entries[i] = entries[i-1];
					entries[10+i] = entries[10+i-1];
				}
				// shift slot bits from the insertion index upward
				int mask = 0;
				for(int i=0;i<10;++i) {
					mask |= 1 << i;
				}
				slotMask = (((((slotMask>>iInsert)<<1 | 1) << iInsert) & mask) |
										(((slotMask<<(10-iInsert)) & mask)>>(10-iInsert))) & mask;
				entries[iInsert] = key;
				entries[10+iInsert] = score;
				if(count < 10) {
					++count;
				}
				inserted = iInsert;
			}
		}

		if(inserted != -1) {
			modifiedTime = System.currentTimeMillis();

			// remember the name as the latest
			GameSettings.setLastName(key);
			slotMask |= 1<<inserted;
		}

		return inserted;
	}


	/**
	 * Get packed name key at index {@code i}
	 * @param i
	 */
	public final int getEntryKey(int i) {
		if(i < 0 || i >= count) {
			return 0;
		}
		else {
			return entries[i];
		}
	}


	/**
	 * Get score for index {@code i} as numeric value
	 */
	public final int getScore(int i) {
		if(i < 0 || i >= count) {
			return -1;
		}
		else {
			return entries[10+i];
		}
	}


	/**
	 * Drop all entries
	 *
	 */
	public final void clear() {
		entries = new int[20];
		count = 0;
	}


	/**
	 * Save to record store.
	 * <p>General structure:<br/>
	 * <ul>
	 * <li>first record - masked {@code int version | int count | long saveTime | long modTime | int mask | while(items) {int(key), int(score)}}</li>
	 * <li>second record - checksum of the unmasked first record</li>
	 * </ul>
	 * </p>
	 */
	public final boolean save() {
		if(storeName == null || storeName.length() == 0) {
			return false;
		}

		boolean success = false;

		// persist table & store insertion slot
		DataOutputStream output;
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		output = new DataOutputStream(byteOutput);

		try {
			output.writeInt(4097);
			output.writeInt(count);
			output.writeLong(savedTime);
			output.writeLong(modifiedTime);
			output.writeInt(slotMask);

			// pairs of packed name & score
			for(int i=0;i<count && i<10;++i) {
				output.writeInt(entries[i]);
				output.writeInt(entries[10+i]);
			}
			// success once the table is committed to byte stream
			success = true;
		}
		catch (IOException e) {
			success = false;
		}

		if(success == true) {
			byte[] buffer = byteOutput.toByteArray();
			byte[] checksum = null;

			success = false;
			ByteArrayOutputStream sumOutput = new ByteArrayOutputStream(4);
			DataOutputStream sumStream = new DataOutputStream(sumOutput);
			int sum = AssetLoader.adler32(buffer, 0, buffer.length);
			try {
				sumStream.writeInt(sum);
				checksum = sumOutput.toByteArray();
			}
			catch (IOException e) {
				return false;
			}

			AssetLoader.xorBytes(buffer, 0, buffer.length);

			RecordStore rs = null;
			try {
				try {
					RecordStore.deleteRecordStore(storeName);
				}
				catch (RecordStoreNotFoundException e) {
					// nothing to delete
				}

				rs = RecordStore.openRecordStore(storeName, true);
				rs.addRecord(buffer, 0, buffer.length);
				rs.addRecord(checksum, 0, checksum.length);
				success = true;
			}
			catch (RecordStoreException e) {
				success = false;
			}
			finally {
				try {
					if(rs != null) {
						rs.closeRecordStore();
					}
				}
				catch (RecordStoreException e) {
					// ignore
				}
			}
		}

		return success;
	}


	/**
	 * Load high score table from record store
	 *
	 */
	public final boolean load() {
		if(storeName == null) {
			return false;
		}

		RecordStore rs = null;
		boolean success = false;
		try {
			rs = RecordStore.openRecordStore(storeName, false, RecordStore.AUTHMODE_PRIVATE, false);
			if(rs.getNumRecords() < 2) {
				return false;
			}

			// one record is the table, the other the 4-byte checksum of it; the enumeration order is the platform's
			RecordEnumeration rEnum = rs.enumerateRecords(null, null, false);
			byte[] checksum = rEnum.nextRecord();
			byte[] record = rEnum.nextRecord();
			if(checksum != null && checksum.length != 4) {
				byte[] table = checksum;
				checksum = record;
				record = table;
			}

			if(null == checksum || checksum.length != 4) {
				return false;
			}
			DataInputStream sumInput = new DataInputStream(new ByteArrayInputStream(checksum));
			int savedSum = sumInput.readInt();

			if(record == null) {
				return false;
			}

			AssetLoader.unmaskBytes(record, 0, record.length);

			int sum = AssetLoader.adler32(record, 0, record.length);
			if(sum != savedSum) {
				return false;
			}
			ByteArrayInputStream input = new ByteArrayInputStream(record);
			DataInputStream buffer = new DataInputStream(input);
			try {
				// clear current entries, if any
				clear();

				int version = buffer.readInt();
				// version MUST be known!
				if(version != 4097) {
					return false;
				}

				count = buffer.readInt();
				savedTime = buffer.readLong();
				modifiedTime = buffer.readLong();
				slotMask = buffer.readInt();

				if(modifiedTime < savedTime) {
					modifiedTime = savedTime;
				}

				entries = null;
				entries = new int[20];

				int i=0;
				try {
					while(i < count && i<10) {
						int key = buffer.readInt();
						int score = buffer.readInt();
						entries[i] = key;
						entries[10+i] = score;
						++i;
					}
				}
				catch (EOFException e) {
					// ignore
				}
				// every announced entry must have been read
				success = i==count;
			}
			catch (IOException e) {
				return false;
			}
		}
		catch (RecordStoreException e) {
			return false;
		}
		catch (Exception e) {
			// something else went boom; treat as not found
			return false;
		}
		finally {
			try {
				if(rs != null) {
					rs.closeRecordStore();
				}
			}
			catch (RecordStoreNotOpenException e) {
				// ignore
			}
			catch (RecordStoreException e) {
				// ignore
			}
		}
		return success;
	}


	/**
	 * Encode a name of up to 6 letters packed with 5-bit characters
	 * <br>
	 * SEE {@link #alphabet}
	 * @param chars
	 */
	public static final int encodeName(char[] chars) {
		if(chars == null) {
			return 0;
		}

		int encoded = 0;
		char fill = alphabet[alphabet.length-1];
		for(int i=0;i<chars.length && i<6;++i) {
			char c = Character.toUpperCase(chars[i]);
			if((c -'A'<0 || c-'A' > 'Z'-'A') && c!='-') {
				c = fill;
			}
			int index = indexOfChar(c) & 31;
			encoded |= index << (5*i);
		}
		return encoded;
	}


	/**
	 * Decode a packed name key
	 * @param encoded		packed name key
	 * @param chars
	 * @return					number of non null characters in {@code chars}
	 */
	public static final int decodeName(int encoded, char[] chars) {
		if(chars == null) {
			return 0;
		}
		int count = 0;
		for(int i=0;i<6 && i<chars.length;++i) {
			int index = (int)((encoded>>>(5*i)) & 31);
			if(index < 0 || index >= alphabet.length) {
				index = alphabet.length - 1;
			}
			char c = alphabet[index];
			chars[i] = c;
			if(index != 0) {
				++count;
			}
		}
		return count;
	}


	/**
	 * Find index of a character
	 * @param c
	 * @return		-1 if invalid char, else zero-based index in {@link #alphabet}
	 */
	public static final int indexOfChar(char c) {
		int index = -1;
		for(int i=0;i<alphabet.length;++i) {
			if(alphabet[i] == c) {
				index = i;
				break;
			}
		}
		return index;
	}


	/**
	 * Get char for index
	 * @param index
	 * @return		alphabet[index] if index in range,
	 * 						else alphabet[0] if OOR
	 */
	public static final char charForIndex(int index) {
		if(index < 0 || index >= alphabet.length) {
			return alphabet[0];
		}
		else {
			return alphabet[index];
		}
	}


	/**
	 * Count the number of recognized characters in a key
	 * @param key
	 */
	public static final int countLetters(int key) {
		int count = 0;
		for(int i=0;i<6;++i) {
			int value = (int)((key>>>(5*i)) & 31);
			if(value == 0) {
				break;
			}
			if(value > 0 && value < alphabet.length) {
				++count;
			}
		}
		return count;
	}


	/**
	 * Trim a key to remove end-spaces
	 * @param key
	 */
	public static final int trimName(int key) {
		int trimmed = 0;
		boolean nonLeadSeen = false;
		boolean nonTrailSeen = false;

		int leadSpaces = 0;
		int trailSpaces = 0;
		int outChars = 0;
		for(int i=0;i<6;++i) {
			int value = (int)((key>>>(5*i)) & 31);
			int rev = (int)((key>>>(5*(5-i))) & 31);
			// ignore leading spaces
			if(value == alphabet.length - 1 && nonLeadSeen == false) {
				++leadSpaces;
			}
			else {
				trimmed |= value << (5*(outChars++));
				nonLeadSeen = true;
			}
			if(rev == alphabet.length - 1 && nonTrailSeen == false) {
				++trailSpaces;
			}
			else if(rev != alphabet.length - 1 && rev != 0) {
				nonTrailSeen = true;
			}
		}
		if(trailSpaces > 0) {
			trimmed &= 0xFFFFFFFF >>> (5*(trailSpaces + leadSpaces)+2 + 5*(6-countLetters(key)));
		}
		return trimmed;
	}


	private static void resetDefaults(HighScoreTable table) {
		if(table == null || table.entries == null) {
			return;
		}

		table.count = 0;
		int score = 250000;
		for(int i=0;i<10;++i) {
			table.entries[i] = 610043280; // packed "PLAYER"
			table.entries[10+i] = score;
			++table.count;
			score -= 25000;
		}
		return;
	}


	public final boolean isFull() {
		return false;
	}
}
