package com.brisarex.dortara.wsclient.qconversionws;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.brisarex.dortara.wsclient.qconversionws
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

  /**
   * Every operation element lives in the service namespace; these names must match the WSDL
   * exactly or marshalling yields elements the server rejects.
   */
  private static final QName _ErrorMessage_QNAME = new QName("http://webservices.server.qconversion.brisarex.com/", "errorMessage");
  private static final QName _ErrorMessageResponse_QNAME = new QName("http://webservices.server.qconversion.brisarex.com/", "errorMessageResponse");
  private static final QName _GetDocument_QNAME = new QName("http://webservices.server.qconversion.brisarex.com/", "getDocument");
  private static final QName _GetDocumentHash_QNAME = new QName("http://webservices.server.qconversion.brisarex.com/", "getDocumentHash");
  private static final QName _GetDocumentHashResponse_QNAME = new QName("http://webservices.server.qconversion.brisarex.com/", "getDocumentHashResponse");
  private static final QName _GetDocumentResponse_QNAME = new QName("http://webservices.server.qconversion.brisarex.com/", "getDocumentResponse");
  private static final QName _SetSignCertificate_QNAME = new QName("http://webservices.server.qconversion.brisarex.com/", "setSignCertificate");
  private static final QName _SetSignCertificateResponse_QNAME = new QName("http://webservices.server.qconversion.brisarex.com/", "setSignCertificateResponse");
  private static final QName _UploadDocument_QNAME = new QName("http://webservices.server.qconversion.brisarex.com/", "uploadDocument");
  private static final QName _UploadDocumentResponse_QNAME = new QName("http://webservices.server.qconversion.brisarex.com/", "uploadDocumentResponse");
  /**
   * Parameter elements are unqualified (empty namespace), matching the targetNamespace = "" on
   * each WebParam.
   */
  private static final QName _UploadDocumentArg2_QNAME = new QName("", "arg2");
  /**
   * The same local name "arg1" also appears in other operations; the scope on its factory method
   * limits this mapping to SetSignCertificate.
   */
  private static final QName _SetSignCertificateArg1_QNAME = new QName("", "arg1");

  /**
   * Create a new ObjectFactory that can be used to create new instances of
   * schema derived classes for package:
   * com.brisarex.dortara.wsclient.qconversionws
   */
  public ObjectFactory() {
  }

  /**
   * Create an instance of {@link ErrorMessage }
   */
  public ErrorMessage createErrorMessage() {
    return new ErrorMessage();
  }

  /**
   * Create an instance of {@link ErrorMessageResponse }
   */
  public ErrorMessageResponse createErrorMessageResponse() {
    return new ErrorMessageResponse();
  }

  /**
   * Create an instance of {@link GetDocument }
   */
  public GetDocument createGetDocument() {
    return new GetDocument();
  }

  /**
   * Create an instance of {@link GetDocumentHash }
   */
  public GetDocumentHash createGetDocumentHash() {
    return new GetDocumentHash();
  }

  /**
   * Create an instance of {@link GetDocumentHashResponse }
   */
  public GetDocumentHashResponse createGetDocumentHashResponse() {
    return new GetDocumentHashResponse();
  }

  /**
   * Create an instance of {@link GetDocumentResponse }
   */
  public GetDocumentResponse createGetDocumentResponse() {
    return new GetDocumentResponse();
  }

  /**
   * Create an instance of {@link SetSignCertificate }
   */
  public SetSignCertificate createSetSignCertificate() {
    return new SetSignCertificate();
  }

  /**
   * Create an instance of {@link SetSignCertificateResponse }
   */
  public SetSignCertificateResponse createSetSignCertificateResponse() {
    return new SetSignCertificateResponse();
  }

  /**
   * Create an instance of {@link UploadDocument }
   */
  public UploadDocument createUploadDocument() {
    return new UploadDocument();
  }

  /**
   * Create an instance of {@link UploadDocumentResponse }
   */
  public UploadDocumentResponse createUploadDocumentResponse() {
    return new UploadDocumentResponse();
  }

  /**
   * Create an instance of {@link UploadDocumentResult }
   */
  public UploadDocumentResult createUploadDocumentResult() {
    return new UploadDocumentResult();
  }

  /**
   * Create an instance of {@link GetDocumentResult }
   */
  public GetDocumentResult createGetDocumentResult() {
    return new GetDocumentResult();
  }

  /**
   * Create an instance of {@link GetDocumentHashResult }
   */
  public GetDocumentHashResult createGetDocumentHashResult() {
    return new GetDocumentHashResult();
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link ErrorMessage
   * }{@code >}
   */
  @XmlElementDecl(namespace = "http://webservices.server.qconversion.brisarex.com/", name = "errorMessage")
  public JAXBElement<ErrorMessage> createErrorMessage(ErrorMessage value) {
    // The declared type is passed as null, so this element is global rather than scoped to an
    // enclosing type.
    return new JAXBElement<ErrorMessage>(_ErrorMessage_QNAME, ErrorMessage.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}
   * {@link ErrorMessageResponse }{@code >}
   */
  @XmlElementDecl(namespace = "http://webservices.server.qconversion.brisarex.com/", name = "errorMessageResponse")
  public JAXBElement<ErrorMessageResponse> createErrorMessageResponse(ErrorMessageResponse value) {
    return new JAXBElement<ErrorMessageResponse>(_ErrorMessageResponse_QNAME, ErrorMessageResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetDocument
   * }{@code >}
   */
  @XmlElementDecl(namespace = "http://webservices.server.qconversion.brisarex.com/", name = "getDocument")
  public JAXBElement<GetDocument> createGetDocument(GetDocument value) {
    return new JAXBElement<GetDocument>(_GetDocument_QNAME, GetDocument.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetDocumentHash
   * }{@code >}
   */
  @XmlElementDecl(namespace = "http://webservices.server.qconversion.brisarex.com/", name = "getDocumentHash")
  public JAXBElement<GetDocumentHash> createGetDocumentHash(GetDocumentHash value) {
    return new JAXBElement<GetDocumentHash>(_GetDocumentHash_QNAME, GetDocumentHash.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}
   * {@link GetDocumentHashResponse }{@code >}
   */
  @XmlElementDecl(namespace = "http://webservices.server.qconversion.brisarex.com/", name = "getDocumentHashResponse")
  public JAXBElement<GetDocumentHashResponse> createGetDocumentHashResponse(GetDocumentHashResponse value) {
    return new JAXBElement<GetDocumentHashResponse>(_GetDocumentHashResponse_QNAME, GetDocumentHashResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link GetDocumentResponse
   * }{@code >}
   */
  @XmlElementDecl(namespace = "http://webservices.server.qconversion.brisarex.com/", name = "getDocumentResponse")
  public JAXBElement<GetDocumentResponse> createGetDocumentResponse(GetDocumentResponse value) {
    return new JAXBElement<GetDocumentResponse>(_GetDocumentResponse_QNAME, GetDocumentResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link SetSignCertificate
   * }{@code >}
   */
  @XmlElementDecl(namespace = "http://webservices.server.qconversion.brisarex.com/", name = "setSignCertificate")
  public JAXBElement<SetSignCertificate> createSetSignCertificate(SetSignCertificate value) {
    return new JAXBElement<SetSignCertificate>(_SetSignCertificate_QNAME, SetSignCertificate.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}
   * {@link SetSignCertificateResponse }{@code >}
   */
  @XmlElementDecl(namespace = "http://webservices.server.qconversion.brisarex.com/", name = "setSignCertificateResponse")
  public JAXBElement<SetSignCertificateResponse> createSetSignCertificateResponse(SetSignCertificateResponse value) {
    return new JAXBElement<SetSignCertificateResponse>(_SetSignCertificateResponse_QNAME, SetSignCertificateResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link UploadDocument
   * }{@code >}
   */
  @XmlElementDecl(namespace = "http://webservices.server.qconversion.brisarex.com/", name = "uploadDocument")
  public JAXBElement<UploadDocument> createUploadDocument(UploadDocument value) {
    return new JAXBElement<UploadDocument>(_UploadDocument_QNAME, UploadDocument.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}
   * {@link UploadDocumentResponse }{@code >}
   */
  @XmlElementDecl(namespace = "http://webservices.server.qconversion.brisarex.com/", name = "uploadDocumentResponse")
  public JAXBElement<UploadDocumentResponse> createUploadDocumentResponse(UploadDocumentResponse value) {
    return new JAXBElement<UploadDocumentResponse>(_UploadDocumentResponse_QNAME, UploadDocumentResponse.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link byte[] }{@code >}
   */
  @XmlElementDecl(namespace = "", name = "arg2", scope = UploadDocument.class)
  public JAXBElement<byte[]> createUploadDocumentArg2(byte[] value) {
    // Scoped to UploadDocument so that "arg2" binds as a JAXBElement only inside that wrapper.
    // This keeps nil and absent distinguishable for the optional byte array.
    return new JAXBElement<byte[]>(_UploadDocumentArg2_QNAME, byte[].class, UploadDocument.class, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link byte[] }{@code >}
   */
  @XmlElementDecl(namespace = "", name = "arg1", scope = SetSignCertificate.class)
  public JAXBElement<byte[]> createSetSignCertificateArg1(byte[] value) {
    // Scoped to SetSignCertificate; the wrapper's arg1 field is a JAXBElement, so the certificate
    // bytes must be wrapped through this method.
    return new JAXBElement<byte[]>(_SetSignCertificateArg1_QNAME, byte[].class, SetSignCertificate.class, value);
  }

}
