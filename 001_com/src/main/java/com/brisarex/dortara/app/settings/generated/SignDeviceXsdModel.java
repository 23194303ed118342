package com.brisarex.dortara.app.settings.generated;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignDeviceXsdModel", propOrder = {
    "id",
    "name",
    "drivers"
})
public class SignDeviceXsdModel {

    protected int id;
    @XmlElement(required = true)
    protected String name;
    // There is no setter, so only the constructor replaces the list, and callers change its
    // content through the list that getDrivers returns.
    protected List<SignDeviceXsdDriver> drivers;

    public SignDeviceXsdModel() {
    }

    public SignDeviceXsdModel(final int id, final String name, final List<SignDeviceXsdDriver> drivers) {
        this.id = id;
        this.name = name;
        this.drivers = drivers;
    }

    public int getId() {
        return id;
    }

    public void setId(final int value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(final String value) {
        this.name = value;
    }

    public List<SignDeviceXsdDriver> getDrivers() {
        // Creates an empty list on first access, so callers never get null, even after
        // construction with a null list.
        if (drivers == null) {
            drivers = new ArrayList<SignDeviceXsdDriver>();
        }
        return this.drivers;
    }

}
