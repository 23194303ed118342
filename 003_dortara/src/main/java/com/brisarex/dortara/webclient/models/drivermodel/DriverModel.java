/*
 * Immutable pair of a display name and a library path. Two separately built entries are equal when
 * both fields match, and toString gives only the name for display.
 */
package com.brisarex.dortara.webclient.models.drivermodel;

import java.util.Objects;

/**
 * One entry of the device combo box: a display name and the path of its PKCS#11 library.
 */
public class DriverModel {
    private final String name;
    private final String dllPath;

    public DriverModel(String name, String dllPath) {
        this.name = name;
        this.dllPath = dllPath;
    }

    public String getName() {
        return name;
    }

    public String getDllPath() {
        return dllPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DriverModel that = (DriverModel) o;
        // Objects.equals counts two null names or paths as equal instead of throwing.
        return Objects.equals(name, that.name) && Objects.equals(dllPath, that.dllPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, dllPath);
    }

    @Override
    public String toString() {
        return name;
    }
}
