/*
 * Maps a driver's Java platform setting, x86, x64 or both, to constants that DriverLoader compares
 * with the running JVM's bitness.
 */
package com.brisarex.dortara.webclient.settings;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Type of Java platform
 * <p>
 * <simpleType name="javaPlatformEnum">
 * <restriction base="{http://www.w3.org/2001/XMLSchema}string">
 * <enumeration value="x86"/>
 * <enumeration value="x64"/>
 * <enumeration value="both"/>
 * </restriction>
 * </simpleType>
 */
@XmlType(name = "javaPlatformEnum")
@XmlEnum
public enum JavaPlatformEnum {

    @XmlEnumValue("x86")
    X_86("x86"),
    @XmlEnumValue("x64")
    X_64("x64"),
    @XmlEnumValue("both")
    BOTH("both");
    private final String value;

    JavaPlatformEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is case-sensitive, so X64 is rejected with an IllegalArgumentException carrying the
     * input.
     */
    public static JavaPlatformEnum fromValue(String v) {
        for (JavaPlatformEnum c : JavaPlatformEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
