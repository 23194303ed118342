package com.brisarex.dortara.wsclient;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * FIELD access binds the fields directly, so JAXB ignores the getter and setter names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "getDocumentResult" })
@XmlRootElement(name = "GetDocumentResponse")
public class GetDocumentResponse {

	// required = true makes the schema mark GetDocumentResult as mandatory; the field can still be
	// null when it is read.
	@XmlElement(name = "GetDocumentResult", required = true)
	protected GetDocumentResponseType getDocumentResult;

	/**
	 * Gets the value of the getDocumentResult property.
	 * 
	 * @return possible object is {@link GetDocumentResponseType }
	 * 
	 */
	public GetDocumentResponseType getGetDocumentResult() {
		return getDocumentResult;
	}

	/**
	 * Sets the value of the getDocumentResult property.
	 * 
	 * @param value
	 *            allowed object is {@link GetDocumentResponseType }
	 * 
	 */
	public void setGetDocumentResult(GetDocumentResponseType value) {
		this.getDocumentResult = value;
	}

}
