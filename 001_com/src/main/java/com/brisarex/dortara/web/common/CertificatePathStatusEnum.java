/*
 * JAXB binds these path outcomes to XML type certificatePathStatus, and each constant's name is
 * its XML text.
 */
package com.brisarex.dortara.web.common;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

@XmlEnum
@XmlType(name = "certificatePathStatus")
public enum CertificatePathStatusEnum {
    Valid,
    IncompleteValidation,
    InvalidCertificate,
    InvalidTrustPoint,
    IncompleteAutomaticValidation;
}
