/*
 * Parses the signed text of the SK trusted list into policy entries, all inside the constructor.
 * The bytes are decoded as UTF-8, lowercased and split into lines, and each record takes three
 * lines: a "file" line with the URL and file name, a digest line and a validity line. Records
 * whose file name marks a signature policy become OidPolicyEntry objects in a map keyed by OID.
 * All others become SignaturePolicyEntry objects in a list. Structural errors surface as
 * exceptions from the constructor, so no partly built parser is returned.
 */
package com.brisarex.crypto.trustedList;

import com.google.common.collect.ImmutableMap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class PolicyListParser {

	/**
	 * Keys are lowercase OIDs because the whole input is lowercased first; a later record with the
	 * same OID replaces the earlier one.
	 */
	private Map<String, OidPolicyEntry> policiesByOid;
	private LinkedList<SignaturePolicyEntry> fileEntries;
	private final byte[] rawBytes;

	public PolicyListParser(byte[] rawBytes) throws Exception {
		this.rawBytes = rawBytes;
		parse();
	}

	private void parse() throws Exception {
		policiesByOid = new HashMap<String, OidPolicyEntry>();
		fileEntries = new LinkedList<SignaturePolicyEntry>();
		// Lowercasing makes every marker match below case-insensitive, but it also lowercases the
		// URLs, file names and OIDs stored in the entries.
		String str = new String(rawBytes, "UTF-8").toLowerCase();
		byte[] crlf = {(byte)0x0D, (byte)0x0A};
		// StringTokenizer treats CR and LF each as a delimiter and skips empty tokens, so CRLF, a
		// lone LF and blank lines all separate lines alike.
		StringTokenizer tokenizer = new StringTokenizer(str, new String(crlf, "UTF-8"));
		while (tokenizer.hasMoreTokens()) {
			String line1 = tokenizer.nextToken();

			if (!line1.startsWith("file")) {
				throw new Exception("invalid format for trusted list");
			}

			String url = extractUrl(line1);
			String fileName = extractFileName(line1);

			// Names containing "signaturepolicy", or containing "polic" and ending in ".der", are
			// taken as policy records whose third line carries an OID.
			if (fileName.contains("signaturepolicy") || (fileName.contains("polic") && fileName.endsWith(".der"))) {
				// The file name must begin with a 14-digit yyyyMMddHHmmss timestamp; a shorter
				// name throws StringIndexOutOfBoundsException.
				Date issueDate = parseDate(fileName.substring(0, 14));
				String line2 = tokenizer.nextToken();
				String digestAlgorithm = extractDigestAlgorithm(line2);
				byte[] digestValue = extractDigest(line2);
				String line3 = tokenizer.nextToken();
				int index = line3.lastIndexOf("z notafter");
				Date notAfterDate = parseDate(line3.substring(index - 14, index));
				index = line3.lastIndexOf("oid=");
				int index2 = line3.lastIndexOf(", fieldof");
				// The OID is the text between the last "oid=" and the last ", fieldof"; for "...
				// oid=1.2.3, fieldof ..." it is "1.2.3".
				String OIDString = line3.substring(index + 4, index2);
				OidPolicyEntry policyEntry = new OidPolicyEntry(url, fileName, issueDate, notAfterDate,
						digestAlgorithm, digestValue, OIDString);

				policiesByOid.put(OIDString, policyEntry);
			} else {
				// Here the issue timestamp is everything before the first "z" in the file name,
				// which parseDate accepts in 12- or 14-digit form.
				Date issueDate = parseDate(fileName.substring(0, fileName.indexOf("z")));
				String line2 = tokenizer.nextToken();
				String digestAlgorithm = extractDigestAlgorithm(line2);
				byte[] digestValue = extractDigest(line2);
				String line3 = tokenizer.nextToken();
				int index = line3.lastIndexOf("z notafter");
				Date notAfterDate = parseDate(line3.substring(index - 14, index));
				SignaturePolicyEntry policyEntry = new SignaturePolicyEntry(url, fileName, issueDate,
						notAfterDate, digestAlgorithm, digestValue);
				fileEntries.add(policyEntry);
			}
		}
	}

	public Map<String, OidPolicyEntry> getPoliciesByOid() {
		return ImmutableMap.copyOf(policiesByOid);
	}

	private String extractUrl(String line) {
		// Drops the first five characters, the "file" marker and one separator, and returns the
		// rest as the URL only when it contains "http"; otherwise it returns null.
		line = line.substring(5);
		if (line.toLowerCase().contains("http")) {
			return line;
		}
		return null;
	}

	private String extractFileName(String line) {
		// Returns the last "/"-separated segment after the prefix, so "file x/y/name.der" gives
		// "name.der"; with no slash the whole remainder is returned.
		line = line.substring(5);
		StringTokenizer tokenizer = new StringTokenizer(line, "/");
		String result = line;
		while (tokenizer.hasMoreTokens()) {
			result = tokenizer.nextToken();
		}
		return result;
	}

	private String extractDigestAlgorithm(String line) {
		// The algorithm sits between the last ":" and the last ")=", with spaces turned into dots:
		// "hash:1 2 3)=0a0b" gives "1.2.3".
		int i = line.lastIndexOf(":");
		int j = line.lastIndexOf(")=");
		String digestAlgorithmWithSpaces = line.substring(i + 1, j);
		return digestAlgorithmWithSpaces.replaceAll(" ", ".");
	}

	private static byte[] hexToBytes(String s) {
		int len = s.length();
		// Each pair of hex digits becomes one byte, high digit first: "0a1f" gives {0x0A, 0x1F};
		// an odd length throws on the final pair.
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	private byte[] extractDigest(String line) {
		int i = line.lastIndexOf(")=");
		String digestString = line.substring(i + 2, line.length());
		return hexToBytes(digestString);
	}

	private Date parseDate(String str) throws ParseException {
		String input = str.trim();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// two-digit years are completed with "20"
		if (input.length() == 12) {
			input = "20" + input;
		}
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.parse(input);
	}
}
