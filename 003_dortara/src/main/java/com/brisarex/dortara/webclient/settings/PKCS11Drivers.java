package com.brisarex.dortara.webclient.settings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * list of Smart Card drivers for various os types
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PKCS11Drivers", propOrder = {
        "driversForOS"
})
public class PKCS11Drivers {

    protected List<DriversForOS> driversForOS;

    /**
     * Gets the value of the driversForOS property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the driversForOS property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDriversForOS().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DriversForOS }
     */
    public List<DriversForOS> getDriversForOS() {
        // Created lazily, so a missing element gives an empty list. DriverLoader then finds no
        // drivers instead of failing on null.
        if (driversForOS == null) {
            driversForOS = new ArrayList<>();
        }
        return this.driversForOS;
    }

}
