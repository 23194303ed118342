/**
 * Places every JAXB class in this package in the service namespace, with namespace-qualified
 * element names.
 */
@XmlSchema(namespace = "http://web.service.example/DortaRa/RegistryIntegration", elementFormDefault = XmlNsForm.QUALIFIED)
package com.brisarex.dortara.wsclient;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
