/*
 * Read-only view over a Bouncy Castle X500Name that pulls attribute values out of a distinguished
 * name by attribute OID. Single-value getters go through firstOrNull and return null when the
 * attribute is absent. Multi-value getters go through allItems and return an immutable, possibly
 * empty, list. Serial-number values are wrapped in PersonalUniqueSerial, which splits them into
 * type, country and number. DefaultSymbols is a public table from attribute OIDs to short text
 * labels.
 */
package com.brisarex.dortara.x509;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStrictStyle;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class Name {

	private final X500Name x500Name;

	/**
	 * Kept as a local constant, used both by getOrganizationIdentifiers and by the DefaultSymbols
	 * entry.
	 */
	private static final ASN1ObjectIdentifier OrganizationIdentifier = new ASN1ObjectIdentifier("2.5.4.97");

	/**
	 * Raw, public and mutable Hashtable keyed by ASN1ObjectIdentifier with String labels, filled
	 * once in the static block.
	 */
	public static final Hashtable DefaultSymbols;

	static {
		DefaultSymbols = new Hashtable();
		DefaultSymbols.put(BCStyle.C, "C");
		DefaultSymbols.put(BCStyle.O, "O");
		DefaultSymbols.put(BCStyle.T, "T");
		DefaultSymbols.put(BCStyle.OU, "OU");
		DefaultSymbols.put(BCStyle.CN, "CN");
		DefaultSymbols.put(BCStyle.L, "L");
		DefaultSymbols.put(BCStyle.ST, "ST");
		DefaultSymbols.put(BCStyle.SN, "SERIALNUMBER");
		DefaultSymbols.put(BCStyle.EmailAddress, "E");
		DefaultSymbols.put(BCStyle.DC, "DC");
		DefaultSymbols.put(BCStyle.UID, "UID");
		DefaultSymbols.put(BCStyle.STREET, "STREET");
		DefaultSymbols.put(BCStyle.SURNAME, "SURNAME");
		DefaultSymbols.put(BCStyle.GIVENNAME, "GIVENNAME");
		DefaultSymbols.put(BCStyle.INITIALS, "INITIALS");
		DefaultSymbols.put(BCStyle.GENERATION, "GENERATION");
		DefaultSymbols.put(BCStyle.UnstructuredAddress, "unstructuredAddress");
		DefaultSymbols.put(BCStyle.UnstructuredName, "unstructuredName");
		DefaultSymbols.put(BCStyle.UNIQUE_IDENTIFIER, "UniqueIdentifier");
		DefaultSymbols.put(BCStyle.DN_QUALIFIER, "DN");
		DefaultSymbols.put(BCStyle.PSEUDONYM, "Pseudonym");
		DefaultSymbols.put(BCStyle.POSTAL_ADDRESS, "PostalAddress");
		DefaultSymbols.put(BCStyle.NAME_AT_BIRTH, "NameAtBirth");
		DefaultSymbols.put(BCStyle.COUNTRY_OF_CITIZENSHIP, "CountryOfCitizenship");
		DefaultSymbols.put(BCStyle.COUNTRY_OF_RESIDENCE, "CountryOfResidence");
		DefaultSymbols.put(BCStyle.GENDER, "Gender");
		DefaultSymbols.put(BCStyle.PLACE_OF_BIRTH, "PlaceOfBirth");
		DefaultSymbols.put(BCStyle.DATE_OF_BIRTH, "DateOfBirth");
		DefaultSymbols.put(BCStyle.POSTAL_CODE, "PostalCode");
		DefaultSymbols.put(BCStyle.BUSINESS_CATEGORY, "BusinessCategory");
		DefaultSymbols.put(BCStyle.TELEPHONE_NUMBER, "TelephoneNumber");
		DefaultSymbols.put(BCStyle.NAME, "Name");
		DefaultSymbols.put(OrganizationIdentifier, "OrganizationIdentifier");
	}

	public Name(X500Name x500Name) {
		this.x500Name = x500Name;
	}

	public String getCountryCode() {
		return firstOrNull(BCStyle.C);
	}

	public String getCommonName() {
		return firstOrNull(BCStyle.CN);
	}

	public List<String> getAllCommonNames() {
		return allItems(BCStyle.CN);
	}

	public String getCountryOfCitizenship() {
		return firstOrNull(BCStyle.COUNTRY_OF_CITIZENSHIP);
	}

	public String getCountryOfResidence() {
		return firstOrNull(BCStyle.COUNTRY_OF_RESIDENCE);
	}

	public String getDateOfBirth() {
		return firstOrNull(BCStyle.DATE_OF_BIRTH);
	}

	public String getDistinguishedName() {
		// Formats through X500Name.toString, which applies the name's own style, whereas
		// toStrictString always uses BCStrictStyle.
		return x500Name.toString();
	}

	public String getEmail() {
		return firstOrNull(BCStyle.EmailAddress);
	}

	public String getGender() {
		return firstOrNull(BCStyle.GENDER);
	}

	public String getGivenName() {
		return firstOrNull(BCStyle.GIVENNAME);
	}

	public List<String> getAllGivenNames() {
		return allItems(BCStyle.GIVENNAME);
	}

	public String getUniqueIdentifier() {
		return firstOrNull(BCStyle.UNIQUE_IDENTIFIER);
	}

	public String getLocalityName() {
		return firstOrNull(BCStyle.L);
	}

	public String getOrganizationName() {
		return firstOrNull(BCStyle.O);
	}

	public List<String> getOrganizationIdentifiers() {
		return allItems(OrganizationIdentifier);
	}

	public List<String> getAllOrganizationNames() {
		return allItems(BCStyle.O);
	}

	public String getOrganizationUnit() {
		return firstOrNull(BCStyle.OU);
	}

	public String getPlaceOfBirth() {
		return firstOrNull(BCStyle.PLACE_OF_BIRTH);
	}

	public String getPseudonym() {
		return firstOrNull(BCStyle.PSEUDONYM);
	}

	public PersonalUniqueSerial getSerialNumber() {
		// Returns null when there is no serial-number attribute; otherwise only the first value is
		// parsed.
		String serial = firstOrNull(BCStyle.SERIALNUMBER);
		if (serial == null) {
			return null;
		}
		return new PersonalUniqueSerial(serial);
	}

	public List<PersonalUniqueSerial> getAllSerialNumbers() {
		// Each serial-number value is wrapped separately. FluentIterable.toList returns an
		// immutable list, which is empty when there are no such attributes.
		return FluentIterable.from(allItems(BCStyle.SERIALNUMBER)).transform(new Function<String, PersonalUniqueSerial>() {
			@Override
			public PersonalUniqueSerial apply(String input) {
				return new PersonalUniqueSerial(input);
			}
		}).toList();
	}

	public String getStreet() {
		return firstOrNull(BCStyle.STREET);
	}

	public String getState() {
		return firstOrNull(BCStyle.ST);
	}

	public String getSurname() {
		return firstOrNull(BCStyle.SURNAME);
	}

	public List<String> getAllSurnames() {
		return allItems(BCStyle.SURNAME);
	}

	public String getTitle() {
		return firstOrNull(BCStyle.T);
	}

	public String getTelephoneNumber() {
		return firstOrNull(BCStyle.TELEPHONE_NUMBER);
	}

	private String firstOrNull(ASN1ObjectIdentifier asn1Oid) {
		// Takes the first RDN carrying the attribute, and from a multi-valued RDN only its first
		// type/value pair. Example: for CN=A,CN=B the result is "A". The value is rendered with
		// its ASN.1 object's toString.
		RDN[] rdns = x500Name.getRDNs(asn1Oid);
		if (rdns == null || rdns.length == 0) {
			return null;
		}
		return rdns[0].getFirst().getValue().toString();
	}

	private List<String> allItems(ASN1ObjectIdentifier oid) {
		// Values follow the RDN order of the name. Both the empty and the filled cases return
		// immutable lists, so callers cannot add to them.
		RDN[] rdns = x500Name.getRDNs(oid);
		if (rdns == null || rdns.length == 0) {
			return ImmutableList.of();
		}
		List<String> resultList = new LinkedList<>();
		for (RDN r : rdns) {
			resultList.add(r.getFirst().getValue().toString());
		}
		return ImmutableList.copyOf(resultList);
	}

	public RDN[] getRDNs() {
		return x500Name.getRDNs();
	}

	public String toStrictString() {
		// A new style object is created on each call.
		BCStrictStyle style = new BCStrictStyle();
		return style.toString(x500Name);
	}

	public X500Name toX500Name() {
		return x500Name;
	}
}
