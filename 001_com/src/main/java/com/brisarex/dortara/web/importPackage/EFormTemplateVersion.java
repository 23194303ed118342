/*
 * Major and minor template version numbers, both starting at 0, with a readable toString.
 */
package com.brisarex.dortara.web.importPackage;

public class EFormTemplateVersion {

    private int major;
    private int minor;

    public EFormTemplateVersion() {
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    @Override
    public String toString() {
        // Major 3 and minor 0 give EFormTemplateVersion{major=3, minor=0}.
        return "EFormTemplateVersion{" +
                "major=" + major +
                ", minor=" + minor +
                '}';
    }

}
