/*
 * Parses a personal serial-number value of the form type-plus-country then whitespace then number.
 * For example, "PASCZ 123456" gives type PAS, country CZ and serial 123456. Any other text keeps
 * the whole input as the serial value, with null type and country. toString always returns the raw
 * input.
 */
package com.brisarex.dortara.x509;

public class PersonalUniqueSerial {

	public static final String SERIAL_PAS = "PAS"; // passport
	public static final String SERIAL_IDENTITY_CARD = "IDC"; // identity card
	public static final String SERIAL_BIRTH_NUMBER = "INO"; // individual identification number

	private final String rawValue;

	private final String type;
	private final String countryCode;
	private final String serialNumber;

	public PersonalUniqueSerial(String serialNumber) {
		rawValue = serialNumber;
		// Splits on runs of whitespace. Leading whitespace produces an empty first part, which
		// then fails the format check.
		String[] parts = serialNumber.split("\\s+");

		if (!isKnownFormat(parts)) {
			// cannot parse
			this.serialNumber = serialNumber;
			this.type = null;
			this.countryCode = null;
			return;
		}

		this.type = parts[0].substring(0, 3);
		this.countryCode = parts[0].substring(3, 5);
		this.serialNumber = parts[1];
	}

	private boolean isKnownFormat(String[] parts) {
		if (parts.length != 2) {
			return false;
		}
		// The length-5 check guarantees that substring(0, 3) and substring(3, 5) in the
		// constructor stay in range.
		if (parts[0].length() != 5) {
			return false;
		}
		return parts[0].startsWith(SERIAL_PAS) || parts[0].startsWith(SERIAL_IDENTITY_CARD) || parts[0].startsWith(SERIAL_BIRTH_NUMBER);
	}

	@Override
	public String toString() {
		return rawValue;
	}

	public String getType() {
		return type;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getSerialValue() {
		return serialNumber;
	}
}
