/*
 * Declares the remote operations behind the DocumentProvider proxy. GetDocument fetches a document
 * by token and id. UploadSignature sends signature bytes with their MIME type, and SigningFailed
 * reports a failure description for an id. Each call is marshalled through the request and
 * response wrapper classes named in its annotations. Parameters map to XML elements by their
 * @WebParam names, so declaring them in a different order does not change the message.
 */
package com.brisarex.dortara.wsclient;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

@WebService(name = "IDocumentProvider", targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration")
@XmlSeeAlso({ ObjectFactory.class })
public interface IDocumentProvider {

	/**
	 * 
	 * @param id
	 * @param token
	 * @return returns com.brisarex.dortara.wsclient.GetDocumentResponseType
	 */
	@WebMethod(operationName = "GetDocument", action = "http://web.service.example/DortaRa/RegistryIntegration/IDocumentProvider/GetDocument")
	@WebResult(name = "GetDocumentResult", targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration")
	@RequestWrapper(localName = "GetDocument", targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration", className = "com.brisarex.dortara.wsclient.GetDocument")
	@ResponseWrapper(localName = "GetDocumentResponse", targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration", className = "com.brisarex.dortara.wsclient.GetDocumentResponse")
	public GetDocumentResponseType getDocument(@WebParam(name = "token", targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration") String token,
			@WebParam(name = "id", targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration") String id);

	/**
	 * 
	 * @param token
	 * @param id
	 * @param content
	 * @param mimeType
	 */
	@WebMethod(operationName = "UploadSignature", action = "http://web.service.example/DortaRa/RegistryIntegration/IDocumentProvider/UploadSignature")
	@RequestWrapper(localName = "UploadSignature", targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration", className = "com.brisarex.dortara.wsclient.UploadSignature")
	@ResponseWrapper(localName = "UploadSignatureResponse", targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration", className = "com.brisarex.dortara.wsclient.UploadSignatureResponse")
	public void uploadSignature(@WebParam(name = "token", targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration") String token,
			@WebParam(name = "id", targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration") String id,
			@WebParam(name = "content", targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration") byte[] content,
			@WebParam(name = "mimeType", targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration") String mimeType);

	/**
	 * 
	 * @param id
	 * @param token
	 * @param description
	 */
	@WebMethod(operationName = "SigningFailed", action = "http://web.service.example/DortaRa/RegistryIntegration/IDocumentProvider/SigningFailed")
	@RequestWrapper(localName = "SigningFailed", targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration", className = "com.brisarex.dortara.wsclient.SigningFailed")
	@ResponseWrapper(localName = "SigningFailedResponse", targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration", className = "com.brisarex.dortara.wsclient.SigningFailedResponse")
	public void signingFailed(@WebParam(name = "token", targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration") String token,
			@WebParam(name = "id", targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration") String id,
			@WebParam(name = "description", targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration") String description);
}
