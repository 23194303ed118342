package com.brisarex.dortara.xml;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.google.common.base.Optional;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Validation of an XML document against an XSD schema.
 */
public class XmlToSchemaValidator {
  private static final Logger LOG = LoggerFactory.getLogger(XmlToSchemaValidator.class);

  /**
   * An absent schema counts as valid.
   */
  public static boolean validateXmlToSchema(byte[] xml, Optional<byte[]> schema, boolean warningsAsErrors, boolean throwOnInvalid) {
    return !schema.isPresent() || validateXmlToSchema(xml, schema.get(), warningsAsErrors, throwOnInvalid);
  }

  /**
   * True if the XML is valid according to the schema. An invalid XML gives false (or, with
   * throwOnInvalid, a DortaRaRuntimeException with the validation message); warnings are ignored
   * unless warningsAsErrors. A schema that cannot be compiled always throws a
   * DortaRaRuntimeException whose message is the parser error.
   */
  public static boolean validateXmlToSchema(byte[] xml, byte[] schema, boolean warningsAsErrors, boolean throwOnInvalid) {
    Schema compiled;
    try {
      // The JDK's own factory: the Xerces one on the class path knows no external access properties.
      compiled = SchemaFactory.newDefaultInstance().newSchema(new StreamSource(new ByteArrayInputStream(schema)));
    } catch (SAXException e) {
      // Thrown whatever throwOnInvalid says: a broken schema is never reported as invalid XML.
      throw new DortaRaRuntimeException(e);
    }
    Validator validator = compiled.newValidator();
    try {
      // Set after compiling, so these limits on external DTD and schema access cover the validated
      // XML, not the schema itself.
      validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
      validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
    } catch (SAXException e) {
      throw new DortaRaRuntimeException(e);
    }
    // Errors stop validation at the first problem; a rethrown warning also ends up as invalid XML
    // below.
    validator.setErrorHandler(new ErrorHandler() {
      @Override
      public void warning(SAXParseException exception) throws SAXException {
        if (warningsAsErrors) {
          throw exception;
        }
        LOG.warn("XML schema validation warning: {}", exception.getMessage());
      }

      @Override
      public void error(SAXParseException exception) throws SAXException {
        throw exception;
      }

      @Override
      public void fatalError(SAXParseException exception) throws SAXException {
        throw exception;
      }
    });
    try {
      validator.validate(new StreamSource(new ByteArrayInputStream(xml)));
      return true;
    } catch (SAXException e) {
      // Logged before the throwOnInvalid choice, so it appears in both cases.
      LOG.info("XML is not valid according to the schema: {}", e.getMessage());
      if (throwOnInvalid) {
        throw new DortaRaRuntimeException(e.getMessage(), e);
      }
      return false;
    } catch (IOException e) {
      // A read failure always throws and never counts as invalid.
      throw new DortaRaRuntimeException(e);
    }
  }
}
