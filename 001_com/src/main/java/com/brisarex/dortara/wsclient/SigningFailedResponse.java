/*
 * An empty response wrapper for the SigningFailed operation; the void signingFailed call
 * unmarshals its reply into it.
 */
package com.brisarex.dortara.wsclient;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "SigningFailedResponse")
public class SigningFailedResponse {

}
