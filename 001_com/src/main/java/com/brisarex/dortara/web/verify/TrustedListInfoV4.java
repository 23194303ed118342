/*
 * Describes one trusted list reported in a verification result: its identifier, status text,
 * address, issue and next-update times, and whether it was out of date.
 */
package com.brisarex.dortara.web.verify;

import com.brisarex.dortara.web.common.ThreeStateEnum;

import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;

@XmlType(propOrder = { "identifier", "status", "address", "issuedOn", "nextUpdateOn", "isOutOfDate" })
public class TrustedListInfoV4 {
    private String          identifier;
    private String          status;
    private String          address;
    // JAXB writes java.util.Date values as xsd:dateTime by default.
    private Date            issuedOn;
    private Date            nextUpdateOn;
    // Starts as UNKNOWN. Because the getter is named getIsOutOfDate, the JAXB property, and the
    // name used in propOrder, is isOutOfDate rather than outOfDate.
    private ThreeStateEnum  isOutOfDate = ThreeStateEnum.UNKNOWN;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
