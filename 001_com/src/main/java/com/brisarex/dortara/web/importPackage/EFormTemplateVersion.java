package com.brisarex.dortara.web.importPackage;

/**
 * Version of an e-form template, given as major and minor numbers. Both are 0 until they are set.
 */
public class EFormTemplateVersion {

    private int major;
    private int minor;

    public EFormTemplateVersion() {
    }

    @Override
    public String toString() {
        return "EFormTemplateVersion{" +
                "major=" + major +
                ", minor=" + minor +
                '}';
    }

}
