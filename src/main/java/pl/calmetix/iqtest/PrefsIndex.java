/*
 * Manages numbered entries in the static SharedPreferences, whose keys are a prefix followed by an
 * integer, such as "score3"; prefs must be set before open, countEntries or clear runs. Unless
 * creation is allowed, open refuses a prefix that has no numbered keys. When the key "MAXINDEX_"
 * plus the prefix is absent, the constructor stores under it the highest number found. Static
 * helpers count and clear entries and convert between comma-separated text and bytes.
 */
package pl.calmetix.iqtest;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.io.ByteArrayOutputStream;
import java.util.Set;

public final class PrefsIndex {
	public String prefix;
	public String maxIndexKey;
	public static SharedPreferences prefs;
	private PrefsIndex(String prefix) { 
		this.prefix = prefix;
		maxIndexKey = "MAXINDEX_" + prefix;
		// An existing maximum is kept as is; with no positive numbers the stored value is 0.
		if (!prefs.contains(maxIndexKey)){
			Set<String> keys = prefs.getAll().keySet();
			int maxIndex = 0;
			for (String key: keys){
				if (isIndexedKey(key, this.prefix)){
					int index = parseIndex(key);
					if (index != -1 && index > maxIndex){
						maxIndex = index;
					}
				}
			}
			Editor editor = prefs.edit();
			editor.putInt(maxIndexKey, maxIndex);
			editor.commit();
		}
	}
	
	private int parseIndex(String key) {
		int result = -1;
		try {
			result = Integer.parseInt(key.substring(prefix.length()));
		} catch (NumberFormatException e) {
		}
		return result;
	}

	private static boolean isIndexedKey(String key, String prefix) {
		boolean result = false;
		if (key.startsWith(prefix)) {
			try {
				// With prefix "score", the keys "score12" and "score-3" count, while "score" and
				// "scoreX" do not.
				Integer.parseInt(key.substring(prefix.length()));
				result = true;
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}

	public final void close() throws NotOpenException {
		// A null prefix marks a closed index, so closing twice throws.
		if (prefix == null) {
			throw new NotOpenException();
		}
		prefix = null;
	}
	
	public static PrefsIndex open(String prefix, boolean createIfDoesntExist) throws MissingIndexException {
		if (!createIfDoesntExist) {
			if (countEntries(prefix) == 0){
				throw new MissingIndexException();
			}
		}
		return new PrefsIndex(prefix);
	}
	
	public static int countEntries(String prefix) {
		Set<String> keySet = prefs.getAll().keySet();
		int result = 0;
		for (String key: keySet){
			if (isIndexedKey(key, prefix)) {
				result++;
			}
		}
		return result;
	}

	public static void clear(String prefix) {
		Editor editor = prefs.edit();
		Set<String> keySet = prefs.getAll().keySet();
		for (String key: keySet){
			if (isIndexedKey(key, prefix)) {
				editor.remove(key);
			}
		}
		if (prefs.contains("MAXINDEX_" + prefix)) {
			editor.remove("MAXINDEX_" + prefix);
		}
		editor.commit();
	}

	public static byte[] csvToBytes(String string) {
		String[] elems = string.split(",");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = 0; i<elems.length; i++) {
			if (elems[i] != null && elems[i].length() != 0) {
				// Parses -128..127 or throws NumberFormatException; "1,-2,,3" gives {1,-2,3}.
				baos.write(new Byte(elems[i]).byteValue());
			}
		}
		return baos.toByteArray();
	}

	public static String bytesToString(byte[] buff, int read) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i<read; i++) {
			// {1,-2} gives "1,-2,", which csvToBytes reads back because split drops the trailing
			// empty piece.
			stringBuffer.append(buff[i]);
			stringBuffer.append(',');
		}
		return stringBuffer.toString();
	}

}
