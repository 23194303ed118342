/*
 * Empty JAXB binding for the setSignCertificate reply, which gives the caller no value.
 */
package com.brisarex.dortara.wsclient.qconversionws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setSignCertificateResponse")
public class SetSignCertificateResponse {


}
