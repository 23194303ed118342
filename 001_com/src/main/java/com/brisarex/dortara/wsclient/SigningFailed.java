package com.brisarex.dortara.wsclient;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "token", "id", "description" })
@XmlRootElement(name = "SigningFailed")
public class SigningFailed {

	// token and id are both mandatory in the schema, and propOrder sends them before description.
	@XmlElement(required = true)
	protected String token;
	@XmlElement(required = true)
	protected String id;
	// JAXBElement lets a description that is left out be told apart from one that is present but
	// empty or nil. Build it through ObjectFactory so the element name and namespace come out
	// right.
	@XmlElementRef(name = "description", namespace = "http://web.service.example/DortaRa/RegistryIntegration", type = JAXBElement.class, required = false)
	protected JAXBElement<String> description;

	/**
	 * Gets the value of the token property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getToken() {
		return token;
	}

	/**
	 * Sets the value of the token property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setToken(String value) {
		this.token = value;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	public JAXBElement<String> getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
	 * 
	 */
	public void setDescription(JAXBElement<String> value) {
		this.description = ((JAXBElement<String>) value);
	}

}
