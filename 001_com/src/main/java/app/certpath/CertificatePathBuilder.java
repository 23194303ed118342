/*
 * Builds certificate paths from one start certificate towards a trust anchor, as a message-driven
 * process that looks up one issuer at a time. A request seeds a single path. For the path at
 * index, the issuer is sought first in the caller's certificate store, and otherwise through an
 * asynchronous database request whose response comes back through the handler map. When the
 * database has nothing, one download from the certificate's AIA caIssuers URL is tried. Each
 * matching issuer extends the path, extra matches fork copies that are appended and walked later,
 * and once no incomplete path is left the whole list is sent back.
 */
package app.certpath;

import app.message.MessageEntity;
import app.message.MessageHandler;
import app.message.ResponseMessage;
import app.message.ResponseProcess;

import com.brisarex.dortara.crypto.CertificateStore;
import com.brisarex.dortara.x509.CertificateHolder;
import db.service.SelectCertificateIssuerRequest;
import db.service.SelectCertificateIssuerResponse;
import ixnelor.CertificateDatabase;

import issuer.IssuerMatcher;

import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.msgfw.exceptions.SendMesssageException;
import com.brisarex.dortara.database.entity.Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x500.style.BCStrictStyle;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;

public class CertificatePathBuilder extends ResponseProcess {
	/**
	 * Start certificate of the request; it is echoed in the response and named in the
	 * missing-certificate error.
	 */
	private CertificateHolder certificate = null;
	private Date validationDate = null;
	/**
	 * Grows while it is being walked: forked paths are appended at the end, so they are visited
	 * after the current one.
	 */
	private List<CertificatePath> certificatePaths;
	/**
	 * Position of the path whose last certificate is being resolved; paths before it are finished
	 * or abandoned, and only processCertificates advances it.
	 */
	private int index;
	/**
	 * Optional in-memory issuer source; when it is null, each step goes straight to the database
	 * unless failOnMissing stops the process.
	 */
	private CertificateStore<CertificateHolder> certificateStore = null;
	private static final Logger logger = LogManager.getLogger(CertificatePathBuilder.class);

	/**
	 * When true, a store miss or an absent store ends the process with an error instead of asking
	 * the database, and the AIA download is skipped.
	 */
	private boolean failOnMissing = false;
	/**
	 * Limits the AIA download to one attempt per lookup step; requestIssuerOrNext clears it before
	 * each step.
	 */
	private boolean aiaAttempted = false;

	public CertificatePathBuilder(MessageEntity owner, long transactionId) {
		super(transactionId, owner);
		index = 0;
	}

	@Override
	protected ResponseMessage createResponse() {
		return new CertificatePathResponse2(transactionId, certificate, validationDate, certificatePaths);
	}

	/**
	 * Built lazily on first use, mapping the two message types this process reacts to onto their
	 * handlers.
	 */
	private Map<MessageType, MessageHandler> handlers = null;

	@Override
	protected Map<MessageType, MessageHandler> getHandlers() {
		if (handlers == null) {
			handlers = new HashMap<>();
			handlers.put(MessageType.createCertificatePath_request, MessageHandler.of(msg -> handleRequest((CertificatePathRequest2) msg)));
			handlers.put(MessageType.selectCertificateIssuer_response, MessageHandler.of(msg -> handleLookupResponse((SelectCertificateIssuerResponse) msg)));
		}
		return handlers;
	}

	/**
	 * Entry point: copies the request parameters into fields that every later step reads, so it
	 * must run before any lookup response is handled.
	 */
	private MessageProcessExecutionStatus handleRequest(CertificatePathRequest2 msg) {
		sender = msg.getSender();
		transactionId = msg.getTransactionId();
		certificate = msg.getCertificate();
		validationDate = msg.getDate();
		certificateStore = msg.getCertificateStore();
		failOnMissing = msg.isFailOnMissing();
		certificatePaths = new LinkedList<>();
		certificatePaths.add(new CertificatePath(certificate, validationDate));
		// A start certificate that already completes its own path needs no lookup at all.
		if (certificatePaths.get(0).isTrustAnchorReached()) {
			return completeProcess();
		}
		return requestIssuerOrNext();
	}

	/**
	 * Each database row is parsed into a holder, so an empty result yields an empty issuer list.
	 */
	private MessageProcessExecutionStatus handleLookupResponse(SelectCertificateIssuerResponse msg) {
		List<CertificateHolder> issuers = new ArrayList<>();
		for (Certificate c : msg.getCertificates()) {
			issuers.add(CertificateHolder.parse(c.getData()));
		}
		// No issuer in the database: try once per step to fetch it from the AIA caIssuers URL
		if (issuers.isEmpty() && !aiaAttempted && !failOnMissing) {
			// Set before the download, so a failed or empty download is not repeated for this
			// step.
			aiaAttempted = true;
			Optional<CertificateHolder> aiaResult = fetchIssuerViaAia(certificatePaths.get(index).getLastCertificate());
			if (aiaResult.isPresent()) {
				issuers.add(aiaResult.get());
			}
		}
		return processCertificates(issuers);
	}

	/**
	 * Consumes the issuer candidates for the path at index, then either asks for the next issuer
	 * or completes the process. An empty list abandons the current path: its subject is logged as
	 * missing, and the process moves to the next path or ends if it was the last. Any throwable
	 * from this chain, including synchronous store lookups nested through requestIssuerOrNext, is
	 * turned into a PROCESS_EXCEPTION error response.
	 */
	private MessageProcessExecutionStatus processCertificates(List<CertificateHolder> issuers) {
		try {
			if (issuers.isEmpty()) {
				if (!certificatePaths.get(index).isTrustAnchorReached()) {
					describeSubject(certificatePaths.get(index).getLastCertificate());
				}
				if (index == certificatePaths.size() - 1) {
					return completeProcess();
				} else {
					index++;
					return requestIssuerOrNext();
				}
			}

			CertificatePath certificatePath = certificatePaths.get(index);
			boolean extended = false;
			// Example: with candidates [A, B] that both extend the path, A is added to the
			// original, then a copy without A is appended and B extends the copy. The original
			// ends with A, and a new last path ends with B.
			for (int i = 0; i < issuers.size(); i++) {
				if (certificatePath.extendPath(issuers.get(i))) {
					extended = true;
					// Further matching issuers branch into a copy of the path without the issuer just added
					if (i < (issuers.size() - 1)) {
						certificatePath = certificatePath.copy();
						certificatePath.getCertificates().remove(certificatePath.getCertificates().size() - 1);
						certificatePath.resetTrustAnchor();
						certificatePaths.add(certificatePath);
					}
				}
			}

			// The index stays on a path that was extended but is still open, so its new last
			// certificate is resolved next.
			if (!extended) {
				index++;
			} else {
				if (certificatePaths.get(index).isTrustAnchorReached()) {
					index++;
				}
			}

			// Skips paths that are already complete, including forks that reached an anchor at
			// once, and asks for the issuer of the first open path found.
			for (int i = index; i < certificatePaths.size(); i++) {
				if (!certificatePaths.get(i).isTrustAnchorReached()) {
					return requestIssuerOrNext();
				} else {
					index++;
				}
			}

			return completeProcess();
		} catch (Throwable t) {
			return respondWithError(MessageCode.PROCESS_EXCEPTION, t);
		}
	}

	/**
	 * Runs one lookup step for the path at index. A hit in the store is fed straight back into
	 * processCertificates, so a chain held entirely in the store is resolved synchronously through
	 * recursion. A miss falls through to the database request.
	 */
	private MessageProcessExecutionStatus requestIssuerOrNext() {
		aiaAttempted = false;
		CertificateHolder last = certificatePaths.get(index).getLastCertificate();
		if (certificateStore != null) {
			Optional<CertificateHolder> issuer = certificateStore.findIssuer(new IssuerMatcher<CertificateHolder>(last, validationDate));
			if (issuer.isPresent()) {
				// A store hit whose own issuer has this common name is not used; the database is
				// queried for this step instead.
				if (issuer.get().getIssuer() != null && "I.CA Qualified CA/RSA 07/2015".equalsIgnoreCase(issuer.get().getIssuer().getCommonName())) {
					return sendDatabaseRequest();
				}
				return processCertificates(Arrays.asList(issuer.get()));
			} else if (failOnMissing) {
				return failMissingCertificate(last);
			}
		} else if (failOnMissing) {
			return failMissingCertificate(last);
		}
		return sendDatabaseRequest();
	}

	/**
	 * The response arrives later as selectCertificateIssuer_response and is handled by
	 * handleLookupResponse with the same index.
	 */
	private MessageProcessExecutionStatus sendDatabaseRequest() throws SendMesssageException {
		SelectCertificateIssuerRequest request = new SelectCertificateIssuerRequest(
				getProcessId(),
				getOwner(),
				certificatePaths.get(index).getLastCertificate(),
				validationDate
		);
		return sendNextMessage(MessageLoopThreadType.DATABASE, request);
	}

	private MessageProcessExecutionStatus completeProcess() {
		return sendResponse(new CertificatePathResponse2(transactionId, certificate, validationDate, certificatePaths));
	}

	/**
	 * The error names the start certificate and the subject of the last certificate, whose issuer
	 * could not be found.
	 */
	private MessageProcessExecutionStatus failMissingCertificate(CertificateHolder lastCertificate) {
		String subject = describeSubject(lastCertificate);
		return respondWithError(MessageCode.UNABLE_TO_CREATE_CERTIFICATE_PATH,
				String.format("Could not create certificate path for '%s'. Missing certificate is %s",
						certificate.toString(), subject));
	}

	/**
	 * Returns the issuer from the first HTTP or HTTPS caIssuers URI only. The downloaded data is
	 * parsed first as one certificate, then as a certificate collection, and only a certificate
	 * accepted by IssuerMatcher for the subject and validation date is returned. A matched issuer
	 * is stored in the local database, but a failed store does not stop it being returned. Any
	 * throwable yields an empty result.
	 */
	private Optional<CertificateHolder> fetchIssuerViaAia(CertificateHolder subjectCert) {
		try {
			logger.info("AIA fallback: attempting to resolve issuer for certificate via AIA caIssuers");
			if (subjectCert.getExtensions() == null) {
				logger.info("AIA fallback: certificate has no extensions, skipping");
				return Optional.empty();
			}
			AuthorityInformationAccess aia = subjectCert.getExtensions().getAuthorityInformationAccess();
			if (aia == null) {
				logger.info("AIA fallback: no AIA extension present, skipping");
				return Optional.empty();
			}
			String caIssuerUrl = null;
			for (AccessDescription desc : aia.getAccessDescriptions()) {
				if (X509ObjectIdentifiers.id_ad_caIssuers.equals(desc.getAccessMethod())) {
					GeneralName location = desc.getAccessLocation();
					if (location.getTagNo() == GeneralName.uniformResourceIdentifier) {
						String url = location.getName().toString();
						if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
							caIssuerUrl = url;
							break;
						}
					}
				}
			}
			if (caIssuerUrl == null) {
				logger.info("AIA fallback: no HTTP(S) caIssuers URL found in AIA extension");
				return Optional.empty();
			}
			logger.info("AIA fallback: found caIssuers URL: {}", caIssuerUrl);
			// Both timeouts are in milliseconds, so the connect phase and each read may wait up to
			// 10 seconds.
			byte[] data = downloadBytes(caIssuerUrl, 10_000, 10_000);
			if (data == null || data.length == 0) {
				logger.warn("AIA fallback: download returned empty data from {}", caIssuerUrl);
				return Optional.empty();
			}
			logger.info("AIA fallback: downloaded {} bytes from {}", data.length, caIssuerUrl);
			IssuerMatcher<CertificateHolder> matcher = new IssuerMatcher<>(subjectCert, validationDate);
			CertificateHolder matchedIssuer = null;
			try {
				CertificateHolder parsed = CertificateHolder.parse(data);
				if (parsed != null && matcher.matches(parsed)) {
					matchedIssuer = parsed;
					logger.info("AIA fallback: parsed single certificate, issuer match successful");
				}
			} catch (Exception e) {
				logger.debug("AIA fallback: could not parse as single X.509 cert, trying PKCS7: {}", e.getMessage());
			}
			if (matchedIssuer == null) {
				try {
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					// Covers payloads that hold several certificates, such as a PKCS#7 bundle; the
					// first matching X.509 entry wins.
					java.util.Collection<? extends java.security.cert.Certificate> pkcs7Certs = cf.generateCertificates(new ByteArrayInputStream(data));
					for (java.security.cert.Certificate c : pkcs7Certs) {
						if (c instanceof X509Certificate) {
							CertificateHolder cert2 = CertificateHolder.parse(c.getEncoded());
							if (cert2 != null && matcher.matches(cert2)) {
								matchedIssuer = cert2;
								logger.info("AIA fallback: found matching issuer in PKCS7 collection");
								break;
							}
						}
					}
				} catch (Exception e) {
					logger.debug("AIA fallback: could not parse as PKCS7 collection: {}", e.getMessage());
				}
			}
			if (matchedIssuer == null) {
				logger.warn("AIA fallback: downloaded certificate does not match expected issuer");
				return Optional.empty();
			}
			try (CertificateDatabase db = CertificateDatabase.open()) {
				db.store(matchedIssuer, false);
				logger.info("AIA fallback: certificate persisted to local database");
			} catch (Exception e) {
				logger.warn("AIA fallback: failed to persist certificate to database: {}", e.getMessage());
			}
			logger.info("AIA fallback: issuer certificate resolved successfully via AIA");
			return Optional.of(matchedIssuer);
		} catch (Throwable t) {
			logger.warn("AIA fallback: unexpected error during AIA resolution: {}", t.getMessage(), t);
			return Optional.empty();
		}
	}

	/**
	 * Returns the full response body for HTTP 200, and null for any other status or any exception.
	 * The connection is disconnected in every case.
	 */
	private byte[] downloadBytes(String url, int connectTimeout, int readTimeout) {
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod("GET");
			conn.setInstanceFollowRedirects(true);
			int status = conn.getResponseCode();
			if (status != 200) {
				logger.warn("AIA fallback: HTTP {} from {}", status, url);
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					baos.write(buf, 0, len);
				}
				return baos.toByteArray();
			}
		} catch (Exception e) {
			logger.warn("AIA fallback: download failed from {}: {}", url, e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Returns "unknown" when the certificate or its subject is null, and logs an error only when a
	 * subject is known.
	 */
	private String describeSubject(CertificateHolder lastCertificate) {
		String subject = "unknown";
		if (lastCertificate != null && lastCertificate.getSubjectX500() != null) {
			subject = new BCStrictStyle().toString(lastCertificate.getSubjectX500());
			logger.error(String.format("Could not find certificate %s. Please import certificate and repeat action", subject));
		}
		return subject;
	}
}
