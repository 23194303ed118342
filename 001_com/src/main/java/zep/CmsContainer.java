package zep;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A ZEP archive: CMS signatures (entries named *.p7s or *.p7m) and the data files they sign. The
 * external data of a signature "name.ext.p7s" is the entry "name.ext".
 */
public class CmsContainer {
	private final Map<String, byte[]> entries = new LinkedHashMap<>();
	private final List<String> signatureNames = new ArrayList<>();

	public void addEntry(String name, byte[] data) {
		entries.put(name, data);
		if (isSignatureName(name) && !signatureNames.contains(name)) {
			signatureNames.add(name);
		}
	}

	private static boolean isSignatureName(String name) {
		String lower = name.toLowerCase();
		return lower.endsWith(".p7s") || lower.endsWith(".p7m");
	}

	/**
	 * A valid archive holds at least one signature and no empty entry.
	 */
	public boolean isValid() {
		if (signatureNames.isEmpty()) {
			return false;
		}
		for (byte[] data : entries.values()) {
			if (data == null || data.length == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Number of signatures in the archive.
	 */
	public int getCount() {
		return signatureNames.size();
	}

	public byte[] getSignature(int index) {
		return entries.get(signatureNames.get(index));
	}

	/**
	 * The signed data file of the signature at index, or null when the archive does not hold it.
	 */
	public byte[] getExternalData(int index) {
		String name = signatureNames.get(index);
		return entries.get(name.substring(0, name.length() - 4));
	}
}
