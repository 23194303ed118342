/**
 * Sets the namespace for every type in this package and makes child elements namespace-qualified.
 */
@XmlSchema(namespace = "http://www.vendor.example/downloads/DortaRaService/schemas/ServiceSettings", elementFormDefault = XmlNsForm.QUALIFIED)
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
