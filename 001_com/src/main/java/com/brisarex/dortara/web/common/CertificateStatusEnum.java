/*
 * Certificate status values bound by JAXB to XML type certificateStatus, with each constant's name
 * written as its XML text.
 */
package com.brisarex.dortara.web.common;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

@XmlEnum
@XmlType(name = "certificateStatus")
public enum CertificateStatusEnum {
    VALID,
    INVALID_SIGNATURE,
    REVOKED,
    EXPIRED,
    INCOMPLETE_VALIDATION,
    INCOMPLETE_AUTOMATIC_VALIDATION;
}
