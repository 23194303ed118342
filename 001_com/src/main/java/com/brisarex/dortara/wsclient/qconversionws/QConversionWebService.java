/*
 * Declares the remote SOAP operations a client proxy exposes. getDocument and getDocumentHash each
 * take two strings and return a result object, and uploadDocument sends two strings, a byte array
 * and a string and returns an UploadDocumentResult. setSignCertificate sends a string and a byte
 * array, and errorMessage sends three strings, both returning nothing. Every call is wrapper
 * style: JAX-WS puts the parameters into the class named in @RequestWrapper, sends it with the
 * input action, and unwraps the return element of the @ResponseWrapper class. Parameters go by
 * position as arg0, arg1 and so on, in no namespace, so their order must match the wrapper's
 * propOrder.
 */
package com.brisarex.dortara.wsclient.qconversionws;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Action;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

/**
 * This name and namespace identify the port type and match the namespace used by the wrapper
 * elements and the package schema.
 */
@WebService(name = "QConversionWebService", targetNamespace = "http://webservices.server.qconversion.brisarex.com/")
@XmlSeeAlso({
    // Puts ObjectFactory into the JAXB context so its element declarations, including the scoped
    // byte-array arg elements, are known when marshalling.
    ObjectFactory.class
})
public interface QConversionWebService {

  /**
   * @return returns com.brisarex.dortara.wsclient.qconversionws.GetDocumentResult
   */
  @WebMethod
  @WebResult(targetNamespace = "")
  @RequestWrapper(localName = "getDocument", targetNamespace = "http://webservices.server.qconversion.brisarex.com/", className = "com.brisarex.dortara.wsclient.qconversionws.GetDocument")
  @ResponseWrapper(localName = "getDocumentResponse", targetNamespace = "http://webservices.server.qconversion.brisarex.com/", className = "com.brisarex.dortara.wsclient.qconversionws.GetDocumentResponse")
  @Action(input = "http://webservices.server.qconversion.brisarex.com/QConversionWebService/getDocumentRequest", output = "http://webservices.server.qconversion.brisarex.com/QConversionWebService/getDocumentResponse")
  public GetDocumentResult getDocument(
      @WebParam(name = "arg0", targetNamespace = "")
      String arg0,
      @WebParam(name = "arg1", targetNamespace = "")
      String arg1);

  /**
   * @return returns
   * com.brisarex.dortara.wsclient.qconversionws.GetDocumentHashResult
   */
  @WebMethod
  @WebResult(targetNamespace = "")
  @RequestWrapper(localName = "getDocumentHash", targetNamespace = "http://webservices.server.qconversion.brisarex.com/", className = "com.brisarex.dortara.wsclient.qconversionws.GetDocumentHash")
  @ResponseWrapper(localName = "getDocumentHashResponse", targetNamespace = "http://webservices.server.qconversion.brisarex.com/", className = "com.brisarex.dortara.wsclient.qconversionws.GetDocumentHashResponse")
  @Action(input = "http://webservices.server.qconversion.brisarex.com/QConversionWebService/getDocumentHashRequest", output = "http://webservices.server.qconversion.brisarex.com/QConversionWebService/getDocumentHashResponse")
  public GetDocumentHashResult getDocumentHash(
      @WebParam(name = "arg0", targetNamespace = "")
      String arg0,
      @WebParam(name = "arg1", targetNamespace = "")
      String arg1);

  // No @WebResult because SetSignCertificateResponse has no fields. The byte array travels as the
  // optional arg1 element reference declared in SetSignCertificate.
  @WebMethod
  @RequestWrapper(localName = "setSignCertificate", targetNamespace = "http://webservices.server.qconversion.brisarex.com/", className = "com.brisarex.dortara.wsclient.qconversionws.SetSignCertificate")
  @ResponseWrapper(localName = "setSignCertificateResponse", targetNamespace = "http://webservices.server.qconversion.brisarex.com/", className = "com.brisarex.dortara.wsclient.qconversionws.SetSignCertificateResponse")
  @Action(input = "http://webservices.server.qconversion.brisarex.com/QConversionWebService/setSignCertificateRequest", output = "http://webservices.server.qconversion.brisarex.com/QConversionWebService/setSignCertificateResponse")
  public void setSignCertificate(
      @WebParam(name = "arg0", targetNamespace = "")
      String arg0,
      @WebParam(name = "arg1", targetNamespace = "")
      byte[] arg1);

  /**
   * @return returns
   * com.brisarex.dortara.wsclient.qconversionws.UploadDocumentResult
   */
  @WebMethod
  @WebResult(targetNamespace = "")
  @RequestWrapper(localName = "uploadDocument", targetNamespace = "http://webservices.server.qconversion.brisarex.com/", className = "com.brisarex.dortara.wsclient.qconversionws.UploadDocument")
  @ResponseWrapper(localName = "uploadDocumentResponse", targetNamespace = "http://webservices.server.qconversion.brisarex.com/", className = "com.brisarex.dortara.wsclient.qconversionws.UploadDocumentResponse")
  @Action(input = "http://webservices.server.qconversion.brisarex.com/QConversionWebService/uploadDocumentRequest", output = "http://webservices.server.qconversion.brisarex.com/QConversionWebService/uploadDocumentResponse")
  public UploadDocumentResult uploadDocument(
      @WebParam(name = "arg0", targetNamespace = "")
      String arg0,
      @WebParam(name = "arg1", targetNamespace = "")
      String arg1,
      @WebParam(name = "arg2", targetNamespace = "")
      byte[] arg2,
      @WebParam(name = "arg3", targetNamespace = "")
      String arg3);

  // Without @Oneway this is still request and response: the call waits for the empty
  // ErrorMessageResponse after sending its three strings in the ErrorMessage wrapper.
  @WebMethod
  @RequestWrapper(localName = "errorMessage", targetNamespace = "http://webservices.server.qconversion.brisarex.com/", className = "com.brisarex.dortara.wsclient.qconversionws.ErrorMessage")
  @ResponseWrapper(localName = "errorMessageResponse", targetNamespace = "http://webservices.server.qconversion.brisarex.com/", className = "com.brisarex.dortara.wsclient.qconversionws.ErrorMessageResponse")
  @Action(input = "http://webservices.server.qconversion.brisarex.com/QConversionWebService/errorMessageRequest", output = "http://webservices.server.qconversion.brisarex.com/QConversionWebService/errorMessageResponse")
  public void errorMessage(
      @WebParam(name = "arg0", targetNamespace = "")
      String arg0,
      @WebParam(name = "arg1", targetNamespace = "")
      String arg1,
      @WebParam(name = "arg2", targetNamespace = "")
      String arg2);

}
