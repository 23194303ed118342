/**
 * Gives this package's XML types and global elements one namespace; local elements stay
 * unqualified.
 */
@XmlSchema(namespace = "http://webservices.server.qconversion.brisarex.com/")
package com.brisarex.dortara.wsclient.qconversionws;

import jakarta.xml.bind.annotation.XmlSchema;
