package com.brisarex.dortara.webclient.settings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Token driver list accordingly to operating system
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DriversForOS", propOrder = {
        "osName",
        "osVersion",
        "driver"
})
public class DriversForOS {

    // DriverLoader compares this as a case-insensitive substring of the running OS name.
    @XmlElement(name = "OSName", required = true)
    protected String osName;
    @XmlElement(name = "OSVersion")
    protected String osVersion;
    // Holds the driver elements in document order.
    protected List<Driver> driver;

    /**
     * Gets the value of the osName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getOSName() {
        return osName;
    }

    /**
     * Sets the value of the osName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setOSName(String value) {
        this.osName = value;
    }

    /**
     * Gets the value of the osVersion property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getOSVersion() {
        return osVersion;
    }

    /**
     * Sets the value of the osVersion property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setOSVersion(String value) {
        this.osVersion = value;
    }

    /**
     * Gets the value of the driver property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the driver property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDriver().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Driver }
     */
    public List<Driver> getDriver() {
        // Created lazily, so an entry without driver elements gives an empty list rather than
        // null.
        if (driver == null) {
            driver = new ArrayList<>();
        }
        return this.driver;
    }

}
