/**
 * Places every settings type in the settings namespace, with namespace-qualified element names.
 */
@XmlSchema(namespace = "http://www.brisarex.com/downloads/DortaRaWebClient/schemas/DortaRaWebClientSettings", elementFormDefault = XmlNsForm.QUALIFIED)
package com.brisarex.dortara.webclient.settings;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
