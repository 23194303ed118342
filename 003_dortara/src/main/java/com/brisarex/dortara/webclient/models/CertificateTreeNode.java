package com.brisarex.dortara.webclient.models;

/**
 * One node of the certificate tree: the name shown in the tree and the detail shown when it is
 * selected.
 */
public class CertificateTreeNode {
    private final String name;
    private final String detail;

    public CertificateTreeNode(String name, String detail) {
        this.name = name;
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * The tree shows only the name. The detail is read through getDetail.
     */
    @Override
    public String toString() {
        return name;
    }
}
