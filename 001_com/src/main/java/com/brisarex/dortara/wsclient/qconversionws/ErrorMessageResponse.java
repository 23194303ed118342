/*
 * Empty JAXB binding for the errorMessage reply; it has no fields, so the call returns nothing.
 */
package com.brisarex.dortara.wsclient.qconversionws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "errorMessageResponse")
public class ErrorMessageResponse {


}
