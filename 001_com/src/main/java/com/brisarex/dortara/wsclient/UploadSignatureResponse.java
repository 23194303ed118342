/*
 * An empty response wrapper for the UploadSignature operation, into which the void uploadSignature
 * call unmarshals its reply.
 */
package com.brisarex.dortara.wsclient;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "UploadSignatureResponse")
public class UploadSignatureResponse {

}
