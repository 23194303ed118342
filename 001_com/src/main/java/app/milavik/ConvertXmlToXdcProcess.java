/*
 * Drives a form-to-container conversion as a three-step message exchange. The request message
 * parses the attached form and sends a transformation lookup to the database loop. The
 * transformation response records the XSLT and sends a schema lookup. The schema response
 * validates the form and finishes. Fields set in one runMsg call are read by later ones, so the
 * request must arrive first; a response arriving earlier dereferences null fields and ends as
 * PROCESS_EXCEPTION through the Throwable handler. With certificate checking on, the XSLT and XSD
 * are stored as a URI plus a canonical digest and the output is assembled by XdcBuilder; with it
 * off, their contents are embedded in the container itself.
 */
package app.milavik;

import app.message.Message;
import app.message.MessageEntity;
import app.message.ResultProcess;

import com.brisarex.dortara.crypto.Canonicalizer;
import com.brisarex.dortara.crypto.DigestUtil;

import com.brisarex.dortara.xdc.IsvsXmlContainer;

import com.brisarex.config.UriOverrides;
import com.brisarex.crypto.signcontainers.xades.xades_sk.UrlAddressTypeLocation;
import com.brisarex.crypto.signcontainers.xades.xades_sk.XadesSkDocument;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.exceptions.SendMesssageException;
import com.brisarex.dortara.database.entity.Xsd;
import com.brisarex.dortara.database.entity.Xslt;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.common.ValidationChecks;
import com.brisarex.dortara.xml.XmlToSchemaValidator;

import db.service.SelectXmlSchemaRequest;
import db.service.SelectXmlSchemaResponse;
import db.service.SelectXmlTransformationRequest;
import db.service.XsltListResponse;

import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXParseException;

public class ConvertXmlToXdcProcess extends ResultProcess<ConvertResponse> {

	private static final Logger logger = LogManager.getLogger(ConvertXmlToXdcProcess.class);

	/**
	 * Both algorithm names are used to compute the XSLT and XSD digests and are also written into
	 * the container, so the declared algorithms match the ones that produced the digests.
	 */
	public static final String canonicalizerAlgorithm = Canonicalizer.ALGORITHM;
	public static final String digestAlgorithm = DigestUtil.getDefaultAlgorithm();

	/**
	 * Set while handling the request message and read by both response steps. The request's copy
	 * is used when given, otherwise a default built with both flags true; an ORSR namespace later
	 * switches certificate checking off on it.
	 */
	private ValidationChecks validationChecks;
	private Attachment attachment;
	private XadesSkDocument xadesDocument;
	private IsvsXmlContainer isvsContainer;

	/**
	 * The URIs, digests and transform type below feed buildXdcBytes. The digests are computed only
	 * when certificate checking is on, which is also the only case in which buildXdcBytes is
	 * called, so XdcBuilder's non-empty checks are met on that path.
	 */
	private String xsdUri;
	private byte[] xsdDigest;
	private String xsltUri;
	private byte[] xsltDigest;
	private String transformType;

	private final XdcBuilder xdcBuilder = new XdcBuilder();


	public ConvertXmlToXdcProcess(final MessageEntity owner) {
		super(owner);
	}

	/**
	 * Accepts only this exact MIME type string, compared case-sensitively and with no parameters.
	 * Anything else, including a null MIME type, throws UnsupportedOperationException, which
	 * runMsg maps to UNSUPPORTED_SIGNATURE_TYPE.
	 */
	private void checkFormMimeType() {
		if ("application/x-eform-xml".equals(attachment.getMimeType())) {
			return;
		}
		throw new UnsupportedOperationException("Skonvertovať je možné iba formulár. Mimetype: application/x-eform-xml");
	}

	/**
	 * Dispatches on message type, and every case returns, so the switch never falls through.
	 * IN_PROCESS means a database lookup was sent and another message is expected; FINAL_RUN means
	 * result has been set and the owner notified.
	 */
	@Override
	public MessageProcessExecutionStatus runMsg(final Message message) {
		try {
			switch (message.getMessageType()) {
				case convertXmlToXmlDataContainer_request: {
					try {
						ConvertRequest convertRequest = (ConvertRequest) message;
						attachment = convertRequest.getAttachment();
						if (convertRequest.getValidationChecks() != null) {
							validationChecks = convertRequest.getValidationChecks();
						}
						else {
							validationChecks = new ValidationChecks(true, true);
						}

						// Parsing happens here, before the MIME type check, so if the parse throws
						// SAXParseException the result is INVALID_DOCUMENT_FORMAT rather than
						// UNSUPPORTED_SIGNATURE_TYPE.
						final UrlAddressTypeLocation urlLocation = UrlAddressTypeLocation.fromString(new XadesSkDocument(attachment.getData()).getNamespaceUri());

						// For an ORSR namespace, certificate checking is switched off. Both
						// lookups then take the inline-content branch, and finishWithAttachment
						// serializes isvsContainer instead of calling XdcBuilder.
						if (urlLocation == UrlAddressTypeLocation.ORSR) {
							validationChecks.setCheckCertificate(false);
						}

						checkFormMimeType();

						xadesDocument = new XadesSkDocument(attachment.getData());
						// The form is parsed again into the two objects the later steps use:
						// xadesDocument supplies the declared transform and schema URIs, and
						// isvsContainer holds the XML that is validated and receives the XSLT and
						// XSD.
						isvsContainer = IsvsXmlContainer.getInstance().parse(attachment.getData());

						// a configured override takes precedence over the URI declared in the form
						if (UriOverrides.xsltUri != null) {
							return requestXslt(UriOverrides.xsltUri);
						}
						else {
							return requestXslt(xadesDocument.getVisualTransformUri());
						}
					}
					catch (final SAXParseException e) {
						logger.catching(e);
						return finishWithError(MessageCode.INVALID_DOCUMENT_FORMAT, e.toString());

					}
					catch (final UnsupportedOperationException e) {
						logger.error(e.getMessage(), e);
						return finishWithError(MessageCode.UNSUPPORTED_SIGNATURE_TYPE, e.toString());
					}
				}
				case selectXmlTransformation_response: {
					XsltListResponse response = (XsltListResponse) message;
					// Any code other than OK is passed through unchanged as the result code,
					// together with the response's error message.
					if (response.getCode() == MessageCode.OK) {
						final Xslt xslt = response.getHtmlXslt();
						// An OK response without an HTML XSLT still ends the process. The error
						// text quotes the form's declared URI.
						if (xslt == null) {
							return finishWithError(MessageCode.UNABLE_TO_FIND_XSLT_OR_XSD, "Unable to find xslt. Uri: " + xadesDocument.getVisualTransformUri());
						}
						
						xsltUri = xslt.getUri();

						transformType = xslt.getTransformType();

						// With checking on, the canonical digest is kept in xsltDigest for
						// XdcBuilder, and the container only gets the URI, the algorithms and the
						// digest. With it off, the XSLT bytes are decoded as UTF-8 and embedded as
						// text.
						if (validationChecks.getCheckCertificate()) {
							xsltDigest = Canonicalizer.canonicalizeDigest(xslt.getXsltContent(), canonicalizerAlgorithm, digestAlgorithm);
							isvsContainer.setXslt(xslt.getUri(), canonicalizerAlgorithm, digestAlgorithm, xsltDigest, xslt.getTransformType());
						}
						else {
							isvsContainer.setXslt(new String(xslt.getXsltContent(), StandardCharsets.UTF_8), xslt.getTransformType());
						}

						// As in the XSLT step, a configured schema override replaces the URI
						// declared in the form.
						if (UriOverrides.xsdUri != null) {
							return requestXsd(UriOverrides.xsdUri);
						}
						else {
							return requestXsd(xadesDocument.getSchemaUri());
						}
					}
					logger.error(response.getErrorMessage());
					return finishWithError(response.getCode(), response.getErrorMessage());
				}
				case selectXmlSchema_response: {
					SelectXmlSchemaResponse response = (SelectXmlSchemaResponse) message;
					if (response.getCode() == MessageCode.OK) {
						final Xsd xsd = response.getXsd();
						// A schema record with null content counts as not found, since the content
						// is needed both to validate and to digest.
						if (xsd == null || xsd.getSchemaContent() == null) {
							return finishWithError(MessageCode.UNABLE_TO_FIND_XSLT_OR_XSD, "Unable to find xsd. Uri: " + xadesDocument.getSchemaUri());
						}

						try {
							// Validation runs on the container's XML before any XSD is attached to
							// it. A false result ends with INVALID_DOCUMENT_FORMAT, and no
							// container is produced.
							if (!XmlToSchemaValidator.validateXmlToSchema(isvsContainer.getXml(), xsd.getSchemaContent(), false, false)) {
								return finishWithError(MessageCode.INVALID_DOCUMENT_FORMAT, "Xml form is not valid according to schema");
							}
						}
						catch (Exception e) {
							// tolerate schemas whose regex patterns the validator cannot parse
							final String errorMessage = e.getMessage();
							// All three substrings must be present for the exception to be
							// tolerated. For example, a message mentioning SAXParseException and
							// lineNumber but not the InvalidRegex text is rethrown and ends as
							// PROCESS_EXCEPTION in the outer handler.
							if (errorMessage == null || !errorMessage.contains("SAXParseException") || !errorMessage.contains("lineNumber") || !errorMessage.contains("InvalidRegex: Pattern value")) {
								throw e;
							}
							logger.warn(e.getMessage());
						}

						xsdUri = xsd.getUri();

						if (validationChecks.getCheckCertificate()) {
							xsdDigest = Canonicalizer.canonicalizeDigest(xsd.getSchemaContent(), canonicalizerAlgorithm, digestAlgorithm);
							isvsContainer.setXsd(xsd.getUri(), canonicalizerAlgorithm, digestAlgorithm, xsdDigest);
						}
						else {
							isvsContainer.setXsd(new String(xsd.getSchemaContent(), StandardCharsets.UTF_8));
						}

						return finishWithAttachment();
					}
					logger.error(response.getErrorMessage());
					return finishWithError(response.getCode(), response.getErrorMessage());
				}
			}
			// Reached only by message types that have no case above.
			return finishWithError(MessageCode.PROCESS_EXCEPTION, "Unsupported message: " + message.toString() + " for process " + this.getClass().getSimpleName());
		}
		catch (final Throwable e) {
			logger.error(e.getMessage(), e);
			return finishWithError(MessageCode.PROCESS_EXCEPTION, e.toString());
		}
	}

	/**
	 * Sends the XSLT lookup to the database loop, tagged with this process's id as the transaction
	 * id, then reports IN_PROCESS. The answer is handled by the selectXmlTransformation_response
	 * case, and a send failure propagates to runMsg's Throwable handler.
	 */
	private MessageProcessExecutionStatus requestXslt(final String uri) throws SendMesssageException {
		final SelectXmlTransformationRequest xsltListRequest = new SelectXmlTransformationRequest(getOwner(), uri);
		xsltListRequest.setTransactionId(getProcessId());
		sendNextMessage(MessageLoopThreadType.DATABASE, xsltListRequest);
		return MessageProcessExecutionStatus.IN_PROCESS;
	}

	/**
	 * Same pattern as requestXslt; the answer is handled by the selectXmlSchema_response case.
	 */
	private MessageProcessExecutionStatus requestXsd(final String uri) throws SendMesssageException {
		final SelectXmlSchemaRequest xsdRequest = new SelectXmlSchemaRequest(getOwner(), uri);
		xsdRequest.setTransactionId(getProcessId());
		sendNextMessage(MessageLoopThreadType.DATABASE, xsdRequest);
		return MessageProcessExecutionStatus.IN_PROCESS;
	}

	/**
	 * Builds the output attachment under the input's name with the container MIME type. The data
	 * comes from XdcBuilder when certificate checking is on and from isvsContainer otherwise.
	 */
	private MessageProcessExecutionStatus finishWithAttachment() {
		final Attachment xdcAttachment = new Attachment();
		xdcAttachment.setName(attachment.getName());
		xdcAttachment.setMimeType("application/vnd.gov.sk.xmldatacontainer+xml; charset=utf-8");
		xdcAttachment.setData(validationChecks.getCheckCertificate() ? buildXdcBytes() : isvsContainer.toBytes());

		result = new ConvertResponse();
		result.setAttachment(xdcAttachment);
		result.setCode(MessageCode.OK);
		super.msgProcessNotification();
		return MessageProcessExecutionStatus.FINAL_RUN;
	}

	/**
	 * Sets a result carrying only the code, with no attachment, and stores the text in the
	 * inherited error field before notifying.
	 */
	private MessageProcessExecutionStatus finishWithError(final MessageCode code, final String error) {
		result = new ConvertResponse();
		result.setCode(code);
		this.error = error;

		super.msgProcessNotification();
		return MessageProcessExecutionStatus.FINAL_RUN;
	}

	/**
	 * Passes the untouched input bytes, prolog included, together with the URIs and digests
	 * gathered by the two response steps. XdcBuilder strips the prolog itself and throws
	 * IllegalStateException if any URI or digest is missing.
	 */
	private byte[] buildXdcBytes() {
		final XdcBuilder.XdcParams params = new XdcBuilder.XdcParams(attachment.getData(), // ORIGINAL XML
				canonicalizerAlgorithm, digestAlgorithm, xsdUri, xsdDigest, xsltUri, xsltDigest, transformType);
		return xdcBuilder.build(params);
	}
}
