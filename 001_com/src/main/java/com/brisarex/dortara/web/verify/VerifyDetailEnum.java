/*
 * Lists the categories of verification detail, and ALL returns a set holding each of them.
 */
package com.brisarex.dortara.web.verify;

import jakarta.xml.bind.annotation.XmlType;

import java.util.EnumSet;

@XmlType
public enum VerifyDetailEnum {
    Timestamps, CertificatePath, DocumentData, SignedAttributes, Crls, Xsd, Xslt, SignatureAttachments, Ocsp, PolicyData;

    /**
     * Builds a new mutable set on each call that holds all ten constants. EnumSet iterates in
     * declaration order, not argument order, and a new constant is included only if it is added
     * here.
     */
    public static EnumSet<VerifyDetailEnum> ALL() {
        return EnumSet.of(VerifyDetailEnum.CertificatePath, VerifyDetailEnum.Crls, VerifyDetailEnum.DocumentData, VerifyDetailEnum.SignatureAttachments, VerifyDetailEnum.SignedAttributes, VerifyDetailEnum.Timestamps, VerifyDetailEnum.Xsd, VerifyDetailEnum.Xslt, VerifyDetailEnum.Ocsp,
                          VerifyDetailEnum.PolicyData);
    }
}
