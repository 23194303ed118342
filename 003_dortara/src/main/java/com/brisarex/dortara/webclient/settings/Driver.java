package com.brisarex.dortara.webclient.settings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One PKCS#11 driver: display name, library path (may hold {registry:..}, {Env:windir} or
 * environment tokens) and the Java platform it fits.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Driver", propOrder = {
        "name",
        "path",
        "javaPlatform"
})
public class Driver {

    // Field access: JAXB sets the fields directly, so name and javaPlatform need no setters. In
    // XML the elements must come in propOrder.
    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected String path;
    @XmlElement(required = true)
    protected JavaPlatformEnum javaPlatform;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    // Only the path can be replaced after loading.
    public void setPath(String value) {
        this.path = value;
    }

    public JavaPlatformEnum getJavaPlatform() {
        return javaPlatform;
    }

}
