package com.brisarex.dortara.app.settings.generated;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignDeviceXsdDriver", propOrder = {
    "path",
    "os",
    "architecture",
    "pinStrategy"
})
public class SignDeviceXsdDriver {

    // All four fields are marked required in the binding, yet nothing in this class rejects null,
    // so a complete entry needs the full constructor or all four setters.
    @XmlElement(required = true)
    protected String path;
    @XmlElement(required = true)
    protected String os;
    @XmlElement(required = true)
    protected String architecture;
    @XmlElement(required = true)
    protected String pinStrategy;

    public SignDeviceXsdDriver() {
    }

    // Stores the four values as given, without checks.
    public SignDeviceXsdDriver(final String path, final String os, final String architecture, final String pinStrategy) {
        this.path = path;
        this.os = os;
        this.architecture = architecture;
        this.pinStrategy = pinStrategy;
    }

    public String getPath() {
        return path;
    }

    public void setPath(final String value) {
        this.path = value;
    }

    public String getOs() {
        return os;
    }

    public void setOs(final String value) {
        this.os = value;
    }

    public String getArchitecture() {
        return architecture;
    }

    public void setArchitecture(final String value) {
        this.architecture = value;
    }

    public String getPinStrategy() {
        return pinStrategy;
    }

    public void setPinStrategy(final String value) {
        this.pinStrategy = value;
    }

}
