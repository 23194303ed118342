/*
 * Describes one trusted list for XML output: identifier, country code, version, sequence number,
 * whether it is the list of lists, address, issue and next-update dates, and an out-of-date flag.
 * The fields are independent and set one at a time.
 */
package com.brisarex.dortara.web.verify.verifyV5;

import com.brisarex.dortara.web.common.ThreeStateEnum;

import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;

@XmlType(propOrder = { "identifier", "countryCode", "version", "sequenceNumber", "lotl", "address", "issuedOn",
		"nextUpdateOn", "isOutOfDate" })
public class TrustedListInfoV5 {
	private String identifier;
	private String countryCode;
	// version and sequenceNumber are ints, so an unset value reads and serializes as 0, the same
	// as a real 0.
	private int version;
	private int sequenceNumber;
	private boolean lotl;
	private String address;
	private Date issuedOn;
	private Date nextUpdateOn;
	// Starts at UNKNOWN rather than null; its getter name yields the property isOutOfDate, which
	// matches the propOrder entry.
	private ThreeStateEnum isOutOfDate = ThreeStateEnum.UNKNOWN;

	// JAXB uses this no-argument constructor to create instances when unmarshalling.
	public TrustedListInfoV5() {
	}
	
	public String getIdentifier() {
		return identifier;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public int getSequenceNumber() {
		return sequenceNumber;
	}
	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	public boolean isLotl() {
		return lotl;
	}
	public void setLotl(boolean lotl) {
		this.lotl = lotl;
	}

	public ThreeStateEnum getIsOutOfDate() {
		return isOutOfDate;
	}

	public void setIsOutOfDate(ThreeStateEnum isOutOfDate) {
		this.isOutOfDate = isOutOfDate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getNextUpdateOn() {
		return nextUpdateOn;
	}

	public void setNextUpdateOn(Date nextUpdateOn) {
		this.nextUpdateOn = nextUpdateOn;
	}

	public Date getIssuedOn() {
		return issuedOn;
	}

	public void setIssuedOn(Date issuedOn) {
		this.issuedOn = issuedOn;
	}

}
