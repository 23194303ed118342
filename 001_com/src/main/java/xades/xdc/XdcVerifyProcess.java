/*
 * Verifies an XML data container in steps, each driven by an incoming message that getHandlers
 * dispatches by type. handleXdcRequest parses the bytes and builds schema and transformation
 * reference items, either from embedded content or from database lookups that try alternative URLs
 * and then import an eForm package and retry. validateXmlToSchema then checks the XML against the
 * schema, and verifyTrustedItems sends the item contents to the trust verifier.
 * handleTrustedItemResponse merges the verifier's verdicts and sends the one XdcVerifyResponse
 * that every step writes into. handleXdcRequest sets the response, container and item fields, so
 * the other handlers need it to have run first.
 */
package xades.xdc;

import app.forms.EFormDownloader;
import app.message.MessageEntity;
import app.message.MessageHandler;
import app.message.ResponseMessage;
import app.message.ResponseProcess;

import com.brisarex.dortara.crypto.DigestUtil;

import com.brisarex.dortara.xdc.IsvsXmlContainer;

import com.brisarex.model.verify.ReferenceContent;
import com.brisarex.model.verify.TrustedItemDigest;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.msgfw.qsignentity.trustedList.VerifyTrustedItemRequest;
import com.brisarex.msgfw.qsignentity.trustedList.VerifyTrustedItemResponse;
import com.brisarex.dortara.database.entity.Xsd;
import com.brisarex.dortara.database.entity.Xslt;
import com.brisarex.dortara.xml.XmlToSchemaValidator;

import db.service.SelectXmlSchemaRequest;
import db.service.SelectXmlSchemaResponse;
import db.service.XsltListResponse;

import dispatcher.DortaRaDispatcher;

import generated.TrustedItemType;

import ixnelor.CertificateDatabase;

import jakarta.xml.bind.DatatypeConverter;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XdcVerifyProcess extends ResponseProcess {
	private static final Logger LOG = LogManager.getLogger(XdcVerifyProcess.class);

	/**
	 * Built by handleXdcRequest and returned by createResponse, so it is null until the first
	 * request arrives.
	 */
	private XdcVerifyResponse response;
	/**
	 * Stays null if parsing fails; later steps use it only after the trusted check has passed.
	 */
	private IsvsXmlContainer container = null;

	// collected properties
	private ReferenceContent schemaItem;
	/**
	 * These same objects are handed to the response through its setters, so later setFound,
	 * setValid and setTrusted calls on these fields change what the response carries.
	 */
	private ReferenceContent transformationItem;

	// handlers
	private Map<MessageType, MessageHandler> handlers = null;

	public XdcVerifyProcess(MessageEntity owner, long transactionId) {
		super(transactionId, owner);
	}

	@Override
	protected ResponseMessage createResponse() {
		return response;
	}

	@Override
	protected Map<MessageType, MessageHandler> getHandlers() {
		// Built once on the first call. Each handler casts the message to the class expected for
		// its type, so a message of another class would throw ClassCastException.
		if (handlers == null) {
			handlers = new HashMap<>();
			handlers.put(MessageType.verifyXdc_request, MessageHandler.of(message -> handleXdcRequest((XdcVerifyRequest) message)));
			handlers.put(MessageType.selectXmlSchema_response, MessageHandler.of(message -> handleXmlSchemaResponse((SelectXmlSchemaResponse) message)));
			handlers.put(MessageType.selectXmlTransformation_response, MessageHandler.of(message -> handleXmlTransformationResponse((XsltListResponse) message)));
			handlers.put(MessageType.verifyTrustedItem_response, MessageHandler.of(message -> handleTrustedItemResponse((VerifyTrustedItemResponse) message)));
		}
		return handlers;
	}

	private MessageProcessExecutionStatus handleXdcRequest(XdcVerifyRequest message) {
		byte[] data = message.getXdcData();
		// The response is created first because respondWith and the setters below write into it,
		// including on the parse-failure path.
		response = createResponse2();

		try {
			// isContainer alone decides the trusted flag and parse only supplies the container; an
			// exception from either call forces trusted to false.
			boolean isIsvsXmlContainer = IsvsXmlContainer.isContainer(data);
			response.setTrusted(isIsvsXmlContainer);
			container = IsvsXmlContainer.parse(data);
		} catch (Exception e) {
			LOG.debug("Document is not XmlDataContainer", e);
			response.setTrusted(false);
		}

		if (!response.isTrusted()) {
			// A non-container is answered with code OK, not an error, and callers tell it apart by
			// isTrusted being false.
			return respondWith(MessageCode.OK, "Document is not valid XmlDataContainer");
		}

		if (container.hasSchemaData()) {
			// Embedded schema and transformation come from the container itself, so they are
			// marked found, valid and resolved without any digest check.
			schemaItem = new ReferenceContent(container.getSchemaUri());
			schemaItem.setContent(container.getSchemaContent());
			schemaItem.setFound(Boolean.TRUE);
			schemaItem.setValid(Boolean.TRUE);
			schemaItem.setResolved(Boolean.TRUE);

			transformationItem = new ReferenceContent(container.getTransformationUri());
			transformationItem.setContent(container.getTransformationContent());
			transformationItem.setFound(Boolean.TRUE);
			transformationItem.setValid(Boolean.TRUE);
			transformationItem.setResolved(Boolean.TRUE);

			response.setSchemaItem(schemaItem);
			response.setTransformationItem(transformationItem);

			return validateXmlToSchema();
		} else if (container.hasSchemaReference()) {
			// container does not have schema embedded, we have to fetch it from the
			// database
			schemaItem = new ReferenceContent(container.getSchemaUri());
			// resolved false records that these items are fetched from the database rather than
			// taken from the container.
			schemaItem.setResolved(Boolean.FALSE);
			transformationItem = new ReferenceContent(container.getTransformationUri());
			transformationItem.setResolved(Boolean.FALSE);
			response.setSchemaItem(schemaItem);
			response.setTransformationItem(transformationItem);
			try {
				CertificateDatabase certificateDatabase = DortaRaDispatcher.getDatabase();

				// Try to find transformation with primary URI first
				String transformationUri = container.getTransformationUri();
				// Lookup tries the primary URI, then each alternative from
				// buildTransformationUrls, and stops at the first non-empty result; for example a
				// URI ending in /form.xslt is retried once with /transformation.xslt.
				List<Xslt> xslts = certificateDatabase.findXslts(transformationUri);

				// If not found, try alternative URLs
				if (xslts == null || xslts.isEmpty()) {
					for (String altUrl : buildTransformationUrls(transformationUri)) {
						LOG.info("XSLT not found for URI: {}, trying alternative: {}", transformationUri, altUrl);
						xslts = certificateDatabase.findXslts(altUrl);
						if (xslts != null && !xslts.isEmpty()) {
							break;
						}
					}
				}

				if (xslts != null && !xslts.isEmpty()) {
					// found is true and valid starts false. Each candidate's content is stored in
					// turn and checked against the presentation-schema digest in the signature.
					// The loop stops at the first match, so content is that match; if none match,
					// content holds the last candidate and valid stays false. A digest exception
					// skips only that candidate.
					transformationItem.setFound(true);
					transformationItem.setValid(false);
					for (Xslt xslt : xslts) {
						transformationItem.setContent(xslt.getXsltContent());
						try {
							if (DigestUtil.matchesDigest(
									container.getSignature().getUsedPresentationSchemaReference().getDigestValue(),
									container.getSignature().getUsedPresentationSchemaReference().getDigestMethod(), xslt.getXsltContent(),
									container.getSignature().getUsedPresentationSchemaReference().getTransformAlgorithm())) {
								transformationItem.setValid(true);
								break;
							}
						} catch (Exception e) {
							LOG.catching(e);
						}
					}
				} else {
					LOG.error("Could not find any transformation for URI: {}", transformationUri);
					transformationItem.setFound(false);
				}
			} catch (Exception e) {
				// Any failure here, such as the database call throwing, leaves found false and
				// valid null, which the retry condition below treats as not valid.
				LOG.error("Could not find any transformation for URI: {}", container.getTransformationUri());
				transformationItem.setFound(false);
			}

			// Try to find schema with primary URI first
			try {
				CertificateDatabase certificateDatabase = DortaRaDispatcher.getDatabase();
				String schemaUri = container.getSchemaUri();
				// The schema lookup follows the same primary-then-alternative order, but a result
				// counts only if it has schema content.
				Xsd xsd = certificateDatabase.findXsd(schemaUri);

				// If not found, try alternative URLs
				if (xsd == null || xsd.getSchemaContent() == null) {
					for (String altUrl : buildSchemaUrls(schemaUri)) {
						LOG.info("XSD not found for URI: {}, trying alternative: {}", schemaUri, altUrl);
						xsd = certificateDatabase.findXsd(altUrl);
						if (xsd != null && xsd.getSchemaContent() != null) {
							break;
						}
					}
				}

				if (xsd != null && xsd.getSchemaContent() != null) {
					schemaItem.setFound(true);
					schemaItem.setContent(xsd.getSchemaContent());
					try {
						// Compares the fetched XSD with the digest value, method and transform
						// recorded in the signature's used-XSD reference; an exception counts as
						// invalid.
						Boolean valid = DigestUtil.matchesDigest(container.getSignature().getUsedXSDReference().getDigestValue(),
								container.getSignature().getUsedXSDReference().getDigestMethod(), schemaItem.getContent(),
								container.getSignature().getUsedXSDReference().getTransformAlgorithm());
						schemaItem.setValid(valid);
					} catch (Exception e) {
						LOG.error("Failed to validate schema digest for URI: {}", schemaUri, e);
						schemaItem.setValid(false);
					}
				} else {
					LOG.error("Could not find any schema for URI: {}", schemaUri);
					schemaItem.setFound(false);
				}
			} catch (Exception e) {
				LOG.error("Could not find any schema for URI: {}", container.getSchemaUri(), e);
				schemaItem.setFound(false);
			}

			// If schema or XSLT not found (or digest mismatch), try to auto-download eForm
			// package from slovensko.sk
			if (schemaItem.getValid() == null || !schemaItem.getValid() || transformationItem.getValid() == null || !transformationItem.getValid()) {
				try {
					byte[] xmlData = container.getXmlData();
					if (xmlData != null) {
						LOG.info("Schema/XSLT not found in DB, attempting auto-download from slovensko.sk for XDC XML data");
						// The import works from the container's XML data. If the import or a
						// lookup throws, a warning is logged and processing continues with the
						// items as they stand.
						EFormDownloader.importEFormPackage(xmlData);
						LOG.info("eForm package imported, retrying DB lookups");
						CertificateDatabase certificateDatabase = DortaRaDispatcher.getDatabase();
						if (transformationItem.getValid() == null || !transformationItem.getValid()) {
							String transformationUri = container.getTransformationUri();
							List<Xslt> xslts = certificateDatabase.findXslts(transformationUri);
							if (xslts == null || xslts.isEmpty()) {
								for (String altUrl : buildTransformationUrls(transformationUri)) {
									xslts = certificateDatabase.findXslts(altUrl);
									if (xslts != null && !xslts.isEmpty()) break;
								}
							}
							if (xslts != null && !xslts.isEmpty()) {
								transformationItem.setFound(true);
								transformationItem.setValid(false);
								for (Xslt xslt : xslts) {
									transformationItem.setContent(xslt.getXsltContent());
									try {
										if (DigestUtil.matchesDigest(
												container.getSignature().getUsedPresentationSchemaReference().getDigestValue(),
												container.getSignature().getUsedPresentationSchemaReference().getDigestMethod(),
												xslt.getXsltContent(),
												container.getSignature().getUsedPresentationSchemaReference().getTransformAlgorithm())) {
											transformationItem.setValid(true);
											break;
										}
									} catch (Exception e) {
										LOG.catching(e);
									}
								}
								// Logged whenever candidates exist, whether or not a digest
								// matched.
								LOG.info("XSLT found after auto-import for URI: {}", transformationUri);
							}
						}
						if (schemaItem.getValid() == null || !schemaItem.getValid()) {
							String schemaUri = container.getSchemaUri();
							Xsd xsd = certificateDatabase.findXsd(schemaUri);
							if (xsd == null || xsd.getSchemaContent() == null) {
								for (String altUrl : buildSchemaUrls(schemaUri)) {
									xsd = certificateDatabase.findXsd(altUrl);
									if (xsd != null && xsd.getSchemaContent() != null) break;
								}
							}
							if (xsd != null && xsd.getSchemaContent() != null) {
								schemaItem.setFound(true);
								schemaItem.setContent(xsd.getSchemaContent());
								try {
									Boolean valid = DigestUtil.matchesDigest(
											container.getSignature().getUsedXSDReference().getDigestValue(),
											container.getSignature().getUsedXSDReference().getDigestMethod(),
											schemaItem.getContent(),
											container.getSignature().getUsedXSDReference().getTransformAlgorithm());
									schemaItem.setValid(valid);
								} catch (Exception e) {
									LOG.error("Failed to validate schema digest for URI: {}", schemaUri, e);
									schemaItem.setValid(false);
								}
								LOG.info("XSD found after auto-import for URI: {}", schemaUri);
							}
						}
					}
				} catch (Exception e) {
					LOG.warn("Auto-download of eForm package failed: {}", e.getMessage(), e);
				}
			}

			// Validation goes ahead whatever the lookups found; missing content is handled inside
			// validateXmlToSchema.
			return validateXmlToSchema();
		}
		// Reached only when the container has neither embedded schema data nor a schema reference.
		return respondWithError(MessageCode.INVALID_DOCUMENT_FORMAT, "XmlDataContainer does not contain either schema data or schema reference");
	}

	private MessageProcessExecutionStatus handleXmlTransformationResponse(XsltListResponse message) {
		final XsltListResponse msg = message;

		// With no transformation candidates, the process goes on to request the schema from the
		// database thread; the reply comes back as selectXmlSchema_response, which is handled by
		// handleXmlSchemaResponse.
		if (msg.getXslts() == null || msg.getXslts().isEmpty()) {
			transformationItem.setFound(false);
			return sendNextMessage(MessageLoopThreadType.DATABASE, new SelectXmlSchemaRequest(sender, container.getSchemaUri()));
		} else {
			transformationItem.setFound(true);
			// Same selection as in handleXdcRequest: valid becomes true only for the first
			// candidate whose digest matches, and a candidate that throws is logged and skipped.
			transformationItem.setValid(false);
			for (Xslt xslt : msg.getXslts()) {
				transformationItem.setContent(xslt.getXsltContent());
				try {
					boolean res = DigestUtil.matchesDigest(container.getSignature().getUsedPresentationSchemaReference().getDigestValue(),
							container.getSignature().getUsedPresentationSchemaReference().getDigestMethod(), xslt.getXsltContent(),
							container.getSignature().getUsedPresentationSchemaReference().getTransformAlgorithm());

					if (res) {
						transformationItem.setValid(res);
						break;
					}
				} catch (Exception e) {
					LOG.catching(e);
				}
			}
		}
		// When candidates were found, nothing further is sent from this handler and null is
		// returned as the status.
		return null;
	}

	private MessageProcessExecutionStatus handleXmlSchemaResponse(SelectXmlSchemaResponse message) {
		final SelectXmlSchemaResponse msg = message;

		// A missing XSD, or one without content, ends the process with UNABLE_TO_FIND_XSLT_OR_XSD.
		if (msg.getXsd() == null || msg.getXsd().getSchemaContent() == null) {
			schemaItem.setFound(false);
			return respondWithError(MessageCode.UNABLE_TO_FIND_XSLT_OR_XSD, "Could not find schema " + container.getSchemaUri());
		} else {
			schemaItem.setFound(true);
			schemaItem.setContent(msg.getXsd().getSchemaContent());
			try {
				Boolean valid = DigestUtil.matchesDigest(container.getSignature().getUsedXSDReference().getDigestValue(),
						container.getSignature().getUsedXSDReference().getDigestMethod(), schemaItem.getContent(),
						container.getSignature().getUsedXSDReference().getTransformAlgorithm());
				schemaItem.setValid(valid);
			} catch (Exception e) {
				// Unlike handleXdcRequest, a digest exception here ends the process with
				// PROCESS_EXCEPTION instead of marking the schema invalid.
				return respondWithError(MessageCode.PROCESS_EXCEPTION, e);
			}
		}
		return null;
	}

	private MessageProcessExecutionStatus handleTrustedItemResponse(VerifyTrustedItemResponse message) {
		final VerifyTrustedItemResponse msg = message;
		// A non-OK verifier reply is passed on as the process error, with the verifier's own code
		// and message.
		if (msg.getCode() == MessageCode.OK) {
			for (TrustedItemDigest item : msg.getItems()) {
				// A null validity counts as untrusted for logging. The setTrusted calls below use
				// the same value.
				boolean value = (item.getValid() != null ? item.getValid() : false);
				String type;
				boolean isEmbedded;
				String uri;
				switch (item.getType()) {
				case TRUSTED_SCHEMA:
					// An item that is already marked trusted stays trusted, because the new flag
					// is the old one ORed with the verifier's result. For example, already trusted
					// plus a verifier result of false gives true, but the warning below is still
					// logged.
					isEmbedded = Boolean.TRUE.equals(schemaItem.isTrusted());
					schemaItem.setTrusted(isEmbedded || value);
					type = "Schema";
					uri = schemaItem.getUri();
					break;
				case TRUSTED_TRANSFORMATION:
					isEmbedded = Boolean.TRUE.equals(transformationItem.isTrusted());
					transformationItem.setTrusted(isEmbedded || value);
					type = "Transformation";
					uri = transformationItem.getUri();
					break;
				default:
					// Only schema and transformation types are expected, matching the two kinds
					// that verifyTrustedItems sends; any other type throws out of the handler.
					throw new UnsupportedOperationException("Not supported Trusted Item type: " + item.getType());
				}

				if (!value) {
					// Formatting is guarded so that a logging failure does not stop the remaining
					// items; a null URI or digest is printed as a placeholder.
					try {
						LOG.warn(MessageFormat.format("{0} (uri: {1} isEmbedded {2}) is not trusted. Digest: {3}", type,
								(uri != null) ? uri : "unknown", isEmbedded,
								(item.getDigest() != null) ? DatatypeConverter.printHexBinary(item.getDigest()) : "unknown_digest"));
					} catch (Exception e) {
						LOG.catching(e);
					}
				}
			}
			// A single OK response is sent after every item has been applied.
			return respondWith(MessageCode.OK, ""); // finish process
		} else {
			return respondWithError(msg.getCode(), msg.getErrorMessage());
		}
	}

	private MessageProcessExecutionStatus validateXmlToSchema() {
		// Validates against whatever schema content was stored, whether or not its digest matched;
		// without content, the XML is reported invalid.
		if (schemaItem.getContent() != null) {
			boolean valid = XmlToSchemaValidator.validateXmlToSchema(this.container.getXmlData(), schemaItem.getContent(), false, false);
			response.setXmlValid(valid);
		} else {
			LOG.warn("Schema content is null for URI: {}, skipping XML-to-schema validation", schemaItem.getUri());
			response.setXmlValid(false);
		}
		return verifyTrustedItems();
	}

	private MessageProcessExecutionStatus verifyTrustedItems() {
		final List<TrustedItemDigest> items = new LinkedList<>();
		// With nothing to check, the process ends with OK and leaves the trust flags on both items
		// untouched.
		if (schemaItem.getContent() == null && transformationItem.getContent() == null) {
			return respondWith(MessageCode.OK, "");
		}

		if (schemaItem.getContent() != null) {
			items.add(new TrustedItemDigest(schemaItem.getContent(), TrustedItemType.TRUSTED_SCHEMA));
		}

		if (transformationItem.getContent() != null) {
			items.add(new TrustedItemDigest(transformationItem.getContent(), TrustedItemType.TRUSTED_TRANSFORMATION));
		}

		// Only items with content are sent, so the list holds one or two entries; the verifier's
		// verifyTrustedItem_response reply is mapped to handleTrustedItemResponse in getHandlers.
		return sendNextMessage(MessageLoopThreadType.TRUST_VERIFIER, new VerifyTrustedItemRequest(getProcessId(), getOwner(), items));
	}

	/**
	 * Sets the code and message on the shared response and sends it. It is used for normal
	 * completion with code OK as well.
	 */
	private MessageProcessExecutionStatus respondWith(MessageCode code, String message) {
		response.setCode(code);
		response.setErrorMessage(message);
		return sendResponse(response);
	}

	/**
	 * Creates a fresh response under this process's transaction id and owner; it starts with code
	 * OK from the XdcVerifyResponse constructor.
	 */
	private XdcVerifyResponse createResponse2() {
		return new XdcVerifyResponse(transactionId, getOwner());
	}

	/**
	 * Build alternative schema URLs by swapping between schema.xsd and form.xsd
	 */
	private static List<String> buildSchemaUrls(String originalUri) {
		// Null gives an empty list, so the caller's alternative loop does nothing. For example,
		// .../f/schema.xsd yields [.../f/form.xsd], .../f/form.xsd yields [.../f/schema.xsd], and
		// a bare .../f yields [.../f/form.xsd, .../f/schema.xsd].
		if (originalUri == null) {
			return Collections.emptyList();
		}
		if (originalUri.endsWith("/schema.xsd")) {
			return Arrays.asList(originalUri.substring(0, originalUri.length() - "/schema.xsd".length()) + "/form.xsd");
		}
		if (originalUri.endsWith("/form.xsd")) {
			return Arrays.asList(originalUri.substring(0, originalUri.length() - "/form.xsd".length()) + "/schema.xsd");
		}
		return Arrays.asList(originalUri + "/form.xsd", originalUri + "/schema.xsd");
	}

	/**
	 * Build alternative transformation URLs by swapping between form.xslt and transformation.xslt
	 */
	private static List<String> buildTransformationUrls(String originalUri) {
		// Null gives an empty list. For example, .../f/form.xslt yields
		// [.../f/transformation.xslt], .../f/transformation.xslt yields [.../f/form.xslt], and any
		// other URI gets both suffixes appended, form.xslt first.
		if (originalUri == null) {
			return Collections.emptyList();
		}
		if (originalUri.endsWith("/form.xslt")) {
			return Arrays.asList(originalUri.substring(0, originalUri.length() - "/form.xslt".length()) + "/transformation.xslt");
		}
		if (originalUri.endsWith("/transformation.xslt")) {
			return Arrays.asList(originalUri.substring(0, originalUri.length() - "/transformation.xslt".length()) + "/form.xslt");
		}
		return Arrays.asList(originalUri + "/form.xslt", originalUri + "/transformation.xslt");
	}
}
