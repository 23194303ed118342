/*
 * Serves database requests that arrive as messages. routeMessage switches on the message type,
 * casts the message to the matching request class, runs one CertificateDatabase operation, and
 * enqueues a typed response on the message's sender under the same transaction id. On success a
 * branch replies with MessageCode.OK. On failure its catch block replies with an error code,
 * usually DATABASE_PROBLEM, plus the exception text. Schema and transformation lookups first use
 * static FormOverrides content if it is set. They then try the requested URI, then alternative
 * URIs built by the two private helpers. Unknown types are logged and rethrown.
 */
package db.service;

import app.message.Message;
import app.message.MessageEntity;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.dortara.database.entity.Certificate;
import com.brisarex.dortara.database.entity.Crl;
import com.brisarex.dortara.database.entity.SignaturePolicy;
import com.brisarex.dortara.database.entity.WebCrlUpdate;
import com.brisarex.dortara.database.entity.Xsd;
import com.brisarex.dortara.database.entity.Xslt;
import com.brisarex.dortara.xml.XsltUtils;
import com.google.common.collect.ImmutableList;

import generated.TrustedItemType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import messaging.MessageSender;
import ixnelor.CertificateDatabase;
import com.brisarex.dortara.crypto.Canonicalizer;
import com.brisarex.dortara.crypto.DigestUtil;
import crypto.SignaturePolicyProvider2;
import com.brisarex.crypto.trustedList.TrustedRecordStore;
import com.brisarex.forms.FormOverrides;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DatabaseRequestHandler extends MessageEntity {

	private static final Logger logger = LogManager.getLogger(DatabaseRequestHandler.class);

	/**
	 * Each handler builds its own CertificateDatabase with a fresh DigestUtil and
	 * SignaturePolicyProvider2. getDatabase hands out this same instance, and onStop closes it.
	 */
	private CertificateDatabase database = new CertificateDatabase(new DigestUtil(), new SignaturePolicyProvider2());

	public DatabaseRequestHandler(MessageSender messageSender) {
		super(messageSender, DatabaseRequestHandler.class);
	}

	public CertificateDatabase getDatabase() {
		return database;
	}

	/**
	 * Runs when the entity stops. A failure in close is logged and not propagated, and only in
	 * that case is the reference cleared, so getDatabase then returns null.
	 */
	@Override
	public void onStop() {
		try {
			database.close();
		} catch (Exception e) {
			logger.error(e.toString(), e);
			database = null;
		}
	}

	/**
	 * Each case casts the message to its request class inside its try. A message whose type and
	 * class disagree therefore throws ClassCastException, which that case's Throwable catch turns
	 * into a DATABASE_PROBLEM response.
	 */
	@Override
	protected void routeMessage(Message message) {
		switch (message.getMessageType()) {
		case insertCertificate_request:
		{
			// Declared outside the try so both catch blocks can report whether the certificate was
			// already present. It stays false if containsCertificate itself throws.
			boolean found = false;

			try {

				final InsertCertificateRequest insertCertificateRequest = (InsertCertificateRequest) message;

				found = database.containsCertificate(insertCertificateRequest.getCertificate());
				Certificate insertedCertificate = null;

				// Inserts only a new certificate, or any certificate when overwrite is requested.
				// Example: found=true with overwrite=false skips the insert and replies OK with a
				// null certificate and flag true. found=true with overwrite=true inserts again,
				// passing overwrite through.
				if (!found || insertCertificateRequest.isOverwrite()) {
					insertedCertificate = database.insertCertificate(insertCertificateRequest.getCertificate(),
							insertCertificateRequest.isOverwrite());
				}

				final InsertCertificateResponse responseMessage = new InsertCertificateResponse(
						message.getTransactionId(), this, insertedCertificate, MessageCode.OK, found);
				message.getSender().enqueue(responseMessage);

			} catch (IllegalArgumentException e) {
				logger.catching(e);

				final InsertCertificateResponse responseMessage = new InsertCertificateResponse(
						message.getTransactionId(), this, null, MessageCode.INVALID_DOCUMENT_FORMAT, found);
				responseMessage.setErrorMessage(e.toString());
				message.getSender().enqueue(responseMessage);
			} catch (Throwable e) {
				logger.catching(e);

				final InsertCertificateResponse responseMessage = new InsertCertificateResponse(
						message.getTransactionId(), this, null, MessageCode.DATABASE_PROBLEM, found);
				responseMessage.setErrorMessage(e.toString());
				message.getSender().enqueue(responseMessage);
			}

			break;
		}
		case insertPolicy_request: {
			try {

				final InsertPolicyRequest insertPolicyRequest = (InsertPolicyRequest) message;

				// The request's SignaturePolicy2 is wrapped in a PolicyDocument before insertion.
				// The reply carries the stored entity's raw data bytes rather than the entity
				// itself.
				final SignaturePolicy policy = database.insertPolicy(new PolicyDocument(insertPolicyRequest.getPolicy()));

				final InsertPolicyResponse responseMessage = new InsertPolicyResponse(
						message.getTransactionId(), this, policy.getData(), MessageCode.OK);
				message.getSender().enqueue(responseMessage);

			} catch (Throwable e) {
				logger.catching(e);

				final InsertPolicyResponse responseMessage = new InsertPolicyResponse(
						message.getTransactionId(), this, null, MessageCode.DATABASE_PROBLEM);
				responseMessage.setErrorMessage(e.toString());
				message.getSender().enqueue(responseMessage);
			}

			break;
		}
		case insertXmlSchema_request: {
			try {

				final InsertXmlSchemaRequest insertXmlSchemaRequest = (InsertXmlSchemaRequest) message;

				// The content's hash is recorded in TrustedRecordStore as a trusted schema before
				// the database insert. It uses Canonicalizer.DEFAULT and the digest from
				// DigestUtil.sha256(). If recording throws, the insert is never attempted and
				// DATABASE_PROBLEM is returned.
				TrustedRecordStore.getInstance().recordHash(insertXmlSchemaRequest.getUri(), Canonicalizer.DEFAULT,
						DigestUtil.sha256(), insertXmlSchemaRequest.getContent(),
						TrustedItemType.TRUSTED_SCHEMA);

				final Xsd xsd = database.insertXmlSchema(insertXmlSchemaRequest.getUri(),
						insertXmlSchemaRequest.getContent(), insertXmlSchemaRequest.getFileName(),
						insertXmlSchemaRequest.getFormStatus());

				final InsertXmlSchemaResponse responseMessage = new InsertXmlSchemaResponse(
						message.getTransactionId(), this, xsd, MessageCode.OK);
				message.getSender().enqueue(responseMessage);


			} catch (Throwable e) {
				logger.catching(e);

				final InsertXmlSchemaResponse responseMessage = new InsertXmlSchemaResponse(
						message.getTransactionId(), this, null, MessageCode.DATABASE_PROBLEM);
				responseMessage.setErrorMessage(e.toString());
				message.getSender().enqueue(responseMessage);
			}

			break;
		}
		case selectXmlSchema_request: {
			try {
				// A statically configured schema takes precedence over the database
				if (FormOverrides.xsdContent != null) {
					// The override Xsd is built fresh on each request from FormOverrides.xsdUri
					// and xsdContent. The request is never cast, so the URI it asks for plays no
					// part.
					Xsd xsd = new Xsd();
					xsd.setUri(FormOverrides.xsdUri);
					xsd.setSchemaContent(FormOverrides.xsdContent);

					final SelectXmlSchemaResponse responseMessage = new SelectXmlSchemaResponse(
							message.getTransactionId(), this, xsd, MessageCode.OK);
					message.getSender().enqueue(responseMessage);
				} else {

					final SelectXmlSchemaRequest selectXmlSchemaRequest = (SelectXmlSchemaRequest) message;

					// A null result counts as a miss. The alternatives are then tried in order and
					// the first non-null hit wins. If all miss, xsd stays null and is still sent
					// with MessageCode.OK, so receivers must check for a null schema. Example: a
					// miss on a/b/schema.xsd retries a/b/form.xsd only.
					Xsd xsd = database.selectXmlSchema(selectXmlSchemaRequest.getXmlSchema());
					if (xsd == null) {
						for (String alternativeUri : alternativeXsdUris(selectXmlSchemaRequest.getXmlSchema())) {
							logger.info("XSD not found for URI: {}, trying alternative: {}", selectXmlSchemaRequest.getXmlSchema(), alternativeUri);
							xsd = database.selectXmlSchema(alternativeUri);
							if (xsd != null) {
								break;
							}
						}
					}
					final SelectXmlSchemaResponse responseMessage = new SelectXmlSchemaResponse(
							message.getTransactionId(), this, xsd, MessageCode.OK);
					message.getSender().enqueue(responseMessage);
				}
			} catch (Throwable e) {
				logger.catching(e);
				final SelectXmlSchemaResponse responseMessage = new SelectXmlSchemaResponse(
						message.getTransactionId(), this, null, MessageCode.DATABASE_PROBLEM);
				responseMessage.setErrorMessage(e.toString());
				message.getSender().enqueue(responseMessage);
			}

			break;
		}
		case insertXmlTransformation_request: {

			try {

				final InsertXmlTransformationRequest request = (InsertXmlTransformationRequest) message;

				// Works like the schema branch: the content's hash is recorded as a trusted
				// transformation under the request URI before anything is inserted.
				TrustedRecordStore.getInstance().recordHash(request.getUri(), Canonicalizer.DEFAULT,
						DigestUtil.sha256(), request.getContent(),
						TrustedItemType.TRUSTED_TRANSFORMATION);

				// Unlike the schema insert, this insert also stores the request's name.
				final Xslt xslt = database.insertXmlTransformation(request.getUri(), request.getContent(),
						request.getFileName(), request.getFormStatus(), request.getName());

				final InsertXmlTransformationResponse responseMessage = new InsertXmlTransformationResponse(
						message.getTransactionId(), this, xslt, MessageCode.OK);
				message.getSender().enqueue(responseMessage);

			} catch (Throwable e) {
				logger.catching(e);

				final InsertXmlTransformationResponse responseMessage = new InsertXmlTransformationResponse(
						message.getTransactionId(), this, null, MessageCode.DATABASE_PROBLEM);
				responseMessage.setErrorMessage(e.toString());
				message.getSender().enqueue(responseMessage);
			}

			break;
		}
		case selectXmlTransformation_request: {

			try {
				// A statically configured transformation takes precedence over the database
				if (FormOverrides.xsltContent != null) {
					// The override's transform type is read from its own content by
					// XsltUtils.getXsltOutputMethod. It is returned as a one-element immutable
					// list, so receivers see the same list shape as on the database path.
					Xslt xslt = new Xslt();
					xslt.setUri(FormOverrides.xsltUri);
					xslt.setXsltContent(FormOverrides.xsltContent);
					xslt.setTransformType(XsltUtils.getXsltOutputMethod(FormOverrides.xsltContent));

					final XsltListResponse responseMessage = new XsltListResponse(
							message.getTransactionId(), this, ImmutableList.of(xslt), MessageCode.OK);
					message.getSender().enqueue(responseMessage);
				} else {

					final SelectXmlTransformationRequest request = (SelectXmlTransformationRequest) message;

					// Both a null list and an empty list count as a miss. Alternatives are tried
					// in order until one yields a non-empty list, and xslts then holds the last
					// result tried. If every attempt misses, this is only logged, and the null or
					// empty list is still sent with OK.
					List<Xslt> xslts = database.selectXmlTransformations(request.getXmlTransformation());
					if (xslts == null || xslts.isEmpty()) {
						for (String alternativeUri : alternativeXsltUris(request.getXmlTransformation())) {
							logger.info("XSLT not found for URI: {}, trying alternative: {}", request.getXmlTransformation(), alternativeUri);
							xslts = database.selectXmlTransformations(alternativeUri);
							if (xslts != null && !xslts.isEmpty()) {
								break;
							}
						}
					}
					if (xslts == null || xslts.isEmpty()) {
						logger.error("Could not find any transformation for URI: {}", request.getXmlTransformation());
					}

					final XsltListResponse responseMessage = new XsltListResponse(
							message.getTransactionId(), this, xslts, MessageCode.OK);

					message.getSender().enqueue(responseMessage);
				}
			} catch (Throwable e) {
				logger.catching(e);

				final XsltListResponse responseMessage = new XsltListResponse(
						message.getTransactionId(), this, null, MessageCode.DATABASE_PROBLEM);
				responseMessage.setErrorMessage(e.toString());
				message.getSender().enqueue(responseMessage);
			}

			break;
		}
		case selectSignaturePolicyId_request: {
			try {

				final SelectSignaturePolicyIdRequest selectPolicyRequest = (SelectSignaturePolicyIdRequest) message;

				// The list from selectSignaturePolicies is forwarded as is. On failure the reply
				// carries a null list.
				final List<SignaturePolicy> policyList = database.selectSignaturePolicies(
						selectPolicyRequest.getPolicyId());

				final SelectSignaturePolicyIdResponse responseMessage = new SelectSignaturePolicyIdResponse(
						message.getTransactionId(), this, policyList, MessageCode.OK);
				message.getSender().enqueue(responseMessage);

			} catch (Throwable e) {
				logger.catching(e);

				final SelectSignaturePolicyIdResponse responseMessage = new SelectSignaturePolicyIdResponse(
						message.getTransactionId(), this, null, MessageCode.DATABASE_PROBLEM);
				responseMessage.setErrorMessage(e.toString());
				message.getSender().enqueue(responseMessage);
			}

			break;
		}
		case insertCrl_request: {
			try {

				final InsertCrlRequest insertCrlRequest = (InsertCrlRequest) message;

				final Crl crl = database.insertCrl(insertCrlRequest.getCrl());

				final InsertCrlResponse responseMessage = new InsertCrlResponse(
						message.getTransactionId(), this, crl, MessageCode.OK);
				message.getSender().enqueue(responseMessage);

			} catch (Throwable e) {
				logger.catching(e);

				final InsertCrlResponse responseMessage = new InsertCrlResponse(
						message.getTransactionId(), this, null, MessageCode.DATABASE_PROBLEM);
				responseMessage.setErrorMessage(e.toString());
				message.getSender().enqueue(responseMessage);
			}

			break;
		}
		case getAllRalsaLia_request: {

			try {

				final GetAllCrlUpdatesRequest getAllCrlUpdatesRequest = (GetAllCrlUpdatesRequest) message;

				// The request has no parameters, so every stored web CRL update record is returned
				// in one list.
				final List<WebCrlUpdate> crlUpdates = database.selectAllWebCrlUpdates();

				final GetAllCrlUpdatesResponse responseMessage = new GetAllCrlUpdatesResponse(
						message.getTransactionId(), this, crlUpdates, MessageCode.OK);
				message.getSender().enqueue(responseMessage);

			} catch (Throwable e) {
				logger.catching(e);

				final GetAllCrlUpdatesResponse responseMessage = new GetAllCrlUpdatesResponse(
						message.getTransactionId(), this, null, MessageCode.DATABASE_PROBLEM);
				responseMessage.setErrorMessage(e.toString());
				message.getSender().enqueue(responseMessage);
			}

			break;
		}
		case updateWebCrlNextUpdate_request: {
			try {

				final UpdateWebCrlNextUpdateRequest updateWebCrlNextUpdateRequest = (UpdateWebCrlNextUpdateRequest) message;

				// Sets the next-update date for the web CRL entry keyed by the request URI. The
				// reply has no payload, only the status code.
				database.updateWebCrlNextUpdate(updateWebCrlNextUpdateRequest.getUri(),
						updateWebCrlNextUpdateRequest.getNextUpdate());

				final UpdateWebCrlNextUpdateResponse responseMessage = new UpdateWebCrlNextUpdateResponse(
						message.getTransactionId(), this, MessageCode.OK);
				message.getSender().enqueue(responseMessage);

			} catch (Throwable e) {
				logger.catching(e);

				final UpdateWebCrlNextUpdateResponse responseMessage = new UpdateWebCrlNextUpdateResponse(
						message.getTransactionId(), this, MessageCode.DATABASE_PROBLEM);
				responseMessage.setErrorMessage(e.toString());
				message.getSender().enqueue(responseMessage);
			}

			break;
		}
		case selectCertificateIssuer_request: {
			try {

				final SelectCertificateIssuerRequest selectCertificateIssuerRequest = (SelectCertificateIssuerRequest) message;

				// The issuer certificate and the request date are passed unchanged to
				// selectCertificatesByIssuer, and its list is returned as is.
				final List<Certificate> certificateList = database.selectCertificatesByIssuer(
						selectCertificateIssuerRequest.getIssuer(), selectCertificateIssuerRequest.getDate());

				final SelectCertificateIssuerResponse responseMessage = new SelectCertificateIssuerResponse(
						message.getTransactionId(), this, certificateList, MessageCode.OK);
				message.getSender().enqueue(responseMessage);

			} catch (Throwable e) {
				logger.catching(e);

				final SelectCertificateIssuerResponse responseMessage = new SelectCertificateIssuerResponse(
						message.getTransactionId(), this, null, MessageCode.DATABASE_PROBLEM);
				responseMessage.setErrorMessage(e.toString());
				message.getSender().enqueue(responseMessage);
			}

			break;
		}
		case selectCertificateHash_request: {

			try {

				final SelectCertificateHashRequest selectCertificateRequest = (SelectCertificateHashRequest) message;

				// selectCertificateByHash receives the name first and then the hash. The request's
				// constructor takes them in the opposite order.
				final Certificate certificate = database.selectCertificateByHash(
						selectCertificateRequest.getName(), selectCertificateRequest.getHash());

				final SelectCertificateHashResponse responseMessage = new SelectCertificateHashResponse(
						message.getTransactionId(), this, certificate, MessageCode.OK);
				message.getSender().enqueue(responseMessage);

			} catch (Throwable e) {
				logger.catching(e);

				final SelectCertificateHashResponse responseMessage = new SelectCertificateHashResponse(
						message.getTransactionId(), this, null, MessageCode.DATABASE_PROBLEM);
				responseMessage.setErrorMessage(e.toString());
				message.getSender().enqueue(responseMessage);
			}

			break;
		}
		case selectCrl_request: {

			try {

				final SelectCrlRequest selectCrlRequest = (SelectCrlRequest) message;

				// Whatever selectCrl returns for the issuer and the from/to dates, including null,
				// is sent with OK.
				final Crl crl = database.selectCrl(selectCrlRequest.getIssuer(), selectCrlRequest.getFrom(),
						selectCrlRequest.getTo());

				final SelectCrlResponse responseMessage = new SelectCrlResponse(message.getTransactionId(),
						this, crl, MessageCode.OK);
				message.getSender().enqueue(responseMessage);

			} catch (Throwable e) {
				// This case logs through logger.error with the exception message instead of
				// logger.catching. It still replies DATABASE_PROBLEM with e.toString().
				logger.error(e.getMessage(), e);
				final SelectCrlResponse responseMessage = new SelectCrlResponse(message.getTransactionId(),
						this, null, MessageCode.DATABASE_PROBLEM);
				responseMessage.setErrorMessage(e.toString());
				message.getSender().enqueue(responseMessage);
			}

			break;
		}
		// Unlike the handled cases, an unknown type gets no response. The exception is logged,
		// then thrown to whatever called routeMessage.
		default:
			UnsupportedOperationException e = new UnsupportedOperationException(
					message.getMessageType() + " is not implemented for database thread");
			logger.catching(e);
			throw e;
		}
	}

	/**
	 * Builds fallback schema URIs after a lookup miss. Null yields an empty list, so the caller's
	 * loop runs zero times. Example: a/b/schema.xsd gives [a/b/form.xsd], while a/b gives
	 * [a/b/form.xsd, a/b/schema.xsd]. Suffix matching uses endsWith, so it is exact and
	 * case-sensitive.
	 */
	private static List<String> alternativeXsdUris(String xsdUri) {
		if (xsdUri == null) {
			return Collections.emptyList();
		}
		if (xsdUri.endsWith("/schema.xsd")) {
			// /schema.xsd -> try /form.xsd
			return Arrays.asList(xsdUri.substring(0, xsdUri.length() - "/schema.xsd".length()) + "/form.xsd");
		}
		if (xsdUri.endsWith("/form.xsd")) {
			// /form.xsd -> try /schema.xsd
			return Arrays.asList(xsdUri.substring(0, xsdUri.length() - "/form.xsd".length()) + "/schema.xsd");
		}
		// otherwise append /form.xsd, then /schema.xsd, in this order
		return Arrays.asList(xsdUri + "/form.xsd", xsdUri + "/schema.xsd");
	}

	/**
	 * The same scheme for transformations. Example: x/form.xslt gives [x/transformation.xslt],
	 * while x gives [x/form.xslt, x/transformation.xslt]. Because endsWith is case-sensitive,
	 * x/FORM.XSLT falls through to the append branch and gives [x/FORM.XSLT/form.xslt,
	 * x/FORM.XSLT/transformation.xslt].
	 */
	private static List<String> alternativeXsltUris(String xsltUri) {
		if (xsltUri == null) {
			return Collections.emptyList();
		}
		if (xsltUri.endsWith("/form.xslt")) {
			// /form.xslt -> try /transformation.xslt
			return Arrays.asList(xsltUri.substring(0, xsltUri.length() - "/form.xslt".length()) + "/transformation.xslt");
		}
		if (xsltUri.endsWith("/transformation.xslt")) {
			// /transformation.xslt -> try /form.xslt
			return Arrays.asList(xsltUri.substring(0, xsltUri.length() - "/transformation.xslt".length()) + "/form.xslt");
		}
		// otherwise append /form.xslt, then /transformation.xslt, in this order
		return Arrays.asList(xsltUri + "/form.xslt", xsltUri + "/transformation.xslt");
	}
}
