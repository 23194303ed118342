/*
 * Builds certificate paths for one certificate and checks each path's signatures, trust and
 * revocation as a chain of asynchronous messages. processRequest stores the request's inputs and
 * asks for path building. The reply is signature-checked and sent to the trust verifier, and the
 * trust reply starts the per-path revocation walk. OCSP, CRL and database replies re-enter through
 * their handlers until every path has moved to validatedPaths and the response is sent. The head
 * of pendingPaths is always the path in progress and pathIndex is the entry being checked, so both
 * must stay consistent between messages.
 */
package app.certpath;

import app.message.MessageEntity;
import app.message.MessageHandler;
import app.message.ResponseMessage;
import app.message.ResponseProcess;

import trust.TrustService;
import com.brisarex.dortara.crypto.CertificateStore;
import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.dortara.x509.CrlHolder;

import com.brisarex.crypto.certificatePath.CertificateAndRevInfo;
import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.crypto.certificatePath.CertificatePathStatus;
import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.crypto.certificatePath.VerifySourceTypeEnum;
import com.brisarex.crypto.revocation.CertificateRevocationException;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.CertificatePathRunEntitySettings;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.msgfw.exceptions.SendMesssageException;
import com.brisarex.msgfw.qsignentity.trustedList.CheckCertificatePathTrustRequest;
import com.brisarex.msgfw.qsignentity.trustedList.CheckCertificatePathTrustResponse;
import com.brisarex.dortara.dss.validation.requirements.TrustedListManager;

import crlvalidation.CrlQuery;
import crlvalidation.CrlValidator;

import db.service.SelectCrlRequest;
import db.service.SelectCrlResponse;

import eu.europa.esig.dss.spi.DSSUtils;

import network.ObtainOcspRequest;
import network.ObtainOcspResponse;

import ocsp.OcspResponse;

import ocspvalidation.OcspQuery;
import ocspvalidation.OcspValidator;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x500.style.BCStrictStyle;

public class CertificatePathProcess extends ResponseProcess {
	private static final Logger logger = LogManager.getLogger(CertificatePathProcess.class);
	private CertificateHolder certificate = null;
	private Date validationDate = null;
	private Date referenceTime = null;
	private CertificateStore<CertificateHolder> certificateSource;
	private CertificateStore<CrlHolder> crlSource;
	private CertificateStore<OcspResponse> ocspSource;
	/**
	 * Paths that are finished, whether they failed the signature check or completed the revocation
	 * walk; they are validated and returned in the response.
	 */
	private List<com.brisarex.crypto.certificatePath.CertificatePathValidation> validatedPaths;
	/**
	 * Paths still to be handled; index 0 is the path whose revocation walk is in progress.
	 */
	private List<com.brisarex.crypto.certificatePath.CertificatePathValidation> pendingPaths;
	private List<? extends TrustService> trustServices;
	/**
	 * Position in the current path's rev-info list of the entry being checked; it counts down to 0
	 * and the path ends when it drops below 0.
	 */
	private int pathIndex;
	/**
	 * Time sent with CRL lookups: first the earliest end date in the path, then after each
	 * accepted CRL the CRL validator's returned time.
	 */
	private Date revocationCheckTime;
	private Date latestThisUpdate;
	private VerifySourceTypeEnum verifySourceType;
	private boolean fullChain;
	private boolean ocspAllowed;

	private Map<MessageType, MessageHandler> messageHandlers = null;

	@Override
	protected Map<MessageType, MessageHandler> getHandlers() {
		// The map is built lazily on first use and reused afterwards; each reply type is routed to
		// the handler that continues the walk.
		if (messageHandlers == null) {
			messageHandlers = new HashMap<>();
			messageHandlers.put(MessageType.createAndVerifyCertificatePath_request, MessageHandler.of(message -> processRequest((CertificatePathRequest) message)));
			messageHandlers.put(MessageType.createCertificatePath_response, MessageHandler.of(message -> handleCreatePathResponse((CertificatePathResponse2) message)));
			messageHandlers.put(MessageType.checkCertificatePathTrust_response, MessageHandler.of(message -> handleTrustResponse((CheckCertificatePathTrustResponse) message)));
			messageHandlers.put(MessageType.selectCrl_response, MessageHandler.of(message -> handleCrlSelectResponse((SelectCrlResponse) message)));
			messageHandlers.put(MessageType.obtainOcsp_response, MessageHandler.of(message -> handleOcspResponse((ObtainOcspResponse) message), false));
		}

		return messageHandlers;
	}

	public CertificatePathProcess(MessageEntity errorReporter, long processId, CertificatePathRunEntitySettings settings) {
		super(processId, errorReporter);
		pendingPaths = new LinkedList<>();
		// OCSP is allowed only when the setting is present, not nil and its value is true; any
		// missing value disables online OCSP.
		ocspAllowed = settings.getFeatureOcspAllowed() != null && !settings.getFeatureOcspAllowed().isNil() && (boolean) settings.getFeatureOcspAllowed().getValue();
	}

	private MessageProcessExecutionStatus processRequest(CertificatePathRequest request) {
		certificate = request.getCertificate();
		validationDate = request.getValidationDate();
		certificateSource = request.getCertificateSource();
		crlSource = request.getCrlSource();
		ocspSource = request.getOcspSource();
		trustServices = request.getTrustServices();
		verifySourceType = request.getVerifySourceType();
		referenceTime = request.getReferenceTime();
		fullChain = request.isFullChain();
		return sendPathBuildRequest();
	}

	private MessageProcessExecutionStatus handleCreatePathResponse(CertificatePathResponse2 response) {

		try {
			if (response.getCertificatePaths().isEmpty()) {
				return sendPathCreationError();
			}

			if (response.getCertificatePaths().isEmpty()) {
				return sendPathCreationError();
			}

			for (CertificatePath certPath : response.getCertificatePaths()) {
				pendingPaths.add(new CertificatePathValidation(validationDate, certPath.getCertificates()));
			}

			validatedPaths = new LinkedList<>();

			// Paths whose signatures do not verify go straight to the finished list and skip trust
			// and revocation checks. Decrementing index after a removal keeps the next path from
			// being skipped: with [A, B] and A failing, index goes 0 to -1 to 0, so B is checked
			// next.
			for (int index = 0; index < pendingPaths.size(); index++) {
				if (!verifyChain(pendingPaths.get(index))) {
					validatedPaths.add(pendingPaths.remove(index));
					index--;
				}
			}
			return sendTrustVerifyRequest();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private MessageProcessExecutionStatus handleTrustResponse(CheckCertificatePathTrustResponse response) {
		// The trust verifier's returned list replaces the pending list, so only the paths it
		// returns go through the revocation walk.
		pendingPaths = response.getCertificates();

		try {
			return processPath(pendingPaths.get(0));
		} catch (Throwable e) {
			return handleException(e);
		}
	}

	private MessageProcessExecutionStatus advanceToNextPath() {
		// Moves the finished head path to the result list; processPath then resets pathIndex for
		// the new head.
		validatedPaths.add(pendingPaths.remove(0));

		if (pendingPaths.isEmpty()) {
			return sendPathResponse();
		}

		try {
			return processPath(pendingPaths.get(0));
		} catch (Throwable e) {
			return handleException(e);
		}
	}

	private MessageProcessExecutionStatus handleCrlSelectResponse(SelectCrlResponse response) {
		CrlHolder crl = null;

		// A missing CRL or CRL without data is passed on as null, and the CRL validator decides
		// the outcome for that entry.
		if (response.getCrl() != null && response.getCrl().getData() != null) {
			crl = CrlHolder.parse(response.getCrl().getData());
		}

		return applyCrlResult(crl);
	}

	private MessageProcessExecutionStatus applyCrlResult(CrlHolder crl) {

		try {
			List<CertificateAndRevInfo> list = pendingPaths.get(0).getRevInfos();
			// pathIndex selects both the entry and its issuer, so the CRL is checked against the
			// certificate above this entry in the path.
			CertificateAndRevInfo info = list.get(pathIndex);
			CertificateHolder issuer = pendingPaths.get(0).getIssuerAt(pathIndex);
			CrlValidator validator = new CrlValidator(info, issuer, validationDate);
			Date refTime = validator.validate(crl);

			// Only a valid entry updates the check time. The last entry uses the validator's time
			// as it is, and lower entries use one millisecond earlier: a returned 12:00:00.000
			// becomes 11:59:59.999 for the next lower entry's CRL query.
			if (list.get(pathIndex).isValid()) {
				if (pathIndex == list.size() - 1) {
					revocationCheckTime = new Date(refTime.getTime());
				} else {
					revocationCheckTime = new Date(refTime.getTime() - 1);
				}
			}

			// The walk moves from the top entry toward index 0.
			pathIndex--;

			if (pathIndex < 0) {
				return advanceToNextPath();
			} else {
				// The next check may answer at once from a local store or send a message; its
				// status is returned as the status of this round.
				return checkRevocation(pendingPaths.get(0));
			}
		} catch (Exception e) {
			return handleException(e);
		}
	}

	private MessageProcessExecutionStatus handleOcspResponse(ObtainOcspResponse response) {
		try {
			// A failed or empty OCSP fetch falls back to a CRL database lookup for the same entry,
			// without changing pathIndex.
			if (response.getCode() != MessageCode.OK) {
				logger.error(String.format("Could not obtain OCSP response. Result code: %s. Execution will continue with CRL.", response.getCode()));
				return sendDatabaseRequest(pendingPaths.get(0));
			}

			if (response.getOcspResponse() == null) {
				logger.error("Ocsp response is empty. Execution will continue with CRL.");
				return sendDatabaseRequest(pendingPaths.get(0));
			}

			return checkOcspSource(response.getOcspResponse());
		} catch (Exception e) {
			return handleException(e);
		}
	}

	private MessageProcessExecutionStatus checkOcspSource(OcspResponse response) {
		try {
			CertificateAndRevInfo info = pendingPaths.get(0).getRevInfos().get(pathIndex);

			OcspValidator validator = new OcspValidator(info, validationDate);
			// Only a revocation exception falls back to the CRL lookup for the same entry; other
			// failures go to handleException. An accepted OCSP reply leaves revocationCheckTime
			// unchanged.
			try {
				validator.validate(response);
			} catch (CertificateRevocationException e) {
				logger.catching(e);
				return sendDatabaseRequest(pendingPaths.get(0));
			}

			pathIndex--;

			if (pathIndex < 0) {
				return advanceToNextPath();
			} else {
				return checkRevocation(pendingPaths.get(0));
			}
		} catch (Exception e) {
			return handleException(e);
		}
	}

	private boolean verifyChain(com.brisarex.crypto.certificatePath.CertificatePathValidation path) {
		boolean chainValid = true;

		// Each entry is checked against the one after it, so with three entries the pairs (0,1)
		// and (1,2) are tested and the last entry is checked by no signature. Every failing entry
		// is marked, not only the first.
		for (int index = 0; index < path.getRevInfos().size() - 1; index++) {
			if (!path.getRevInfos().get(index).getCertificateHolder().checkCertificateSignature(path.getRevInfos().get(index + 1).getCertificateHolder())) {
				chainValid = false;
				path.getRevInfos().get(index).markInvalidSignature();
			}
		}

		return chainValid;
	}

	/**
	 * Returns the latest certificate start date in the path, or null for an empty list; it is sent
	 * with database CRL requests.
	 */
	private Date findLatestDate(List<CertificateAndRevInfo> list) {
		Date latest = null;
		for (CertificateAndRevInfo info : list) {
			Date date = info.getCertificateHolder().getStartDate().getDate();
			if (latest == null) {
				latest = date;
			} else {
				if (latest.before(date)) {
					latest = date;
				}
			}
		}

		return latest;
	}

	private MessageProcessExecutionStatus sendPathBuildRequest() {
		// The final flag is true exactly when a reference time was given in the request.
		return sendNextMessage(new CertificatePathRequest2(getOwner(), certificate, validationDate, certificateSource, referenceTime != null));
	}

	private MessageProcessExecutionStatus sendTrustVerifyRequest() {
		CheckCertificatePathTrustRequest request = new CheckCertificatePathTrustRequest(getProcessId(), getOwner(), pendingPaths, verifySourceType);
		return super.sendNextMessage(MessageLoopThreadType.TRUST_VERIFIER, request);
	}

	private MessageProcessExecutionStatus processPath(com.brisarex.crypto.certificatePath.CertificatePathValidation path) throws SendMesssageException {
		// A path without a trusted certificate is finished with no revocation checks; a missing
		// certificate is logged only when the path also has no CA certificate.
		if (!path.hasTrustedCertificate()) {
			if (!path.hasCaCertificate()) {
				reportMissingCertificate(path.getLastInfo().getCertificateHolder());
			}

			return advanceToNextPath();
		}

		List<CertificateAndRevInfo> list = path.getRevInfos();

		if (fullChain) {
			// Full-chain mode checks every entry, starting at the last one. Otherwise the walk
			// starts just below the trust anchor: trust at index 2 gives pathIndex 1, so entries 1
			// and 0 are checked. An anchor at index 0 or not found leaves nothing to check.
			pathIndex = list.size() - 1;
		} else {
			int trustIndex = path.indexOfTrustCertificate();

			if (trustIndex > 0) {
				pathIndex = trustIndex - 1;
			} else {
				return advanceToNextPath();
			}
		}

		latestThisUpdate = findLatestDate(path.getRevInfos());

		// The first CRL lookup time is the earliest end date of all certificates in the path.
		revocationCheckTime = list.get(0).getCertificateHolder().getEndDate().getDate();

		for (int index = 1; index < list.size(); index++) {
			if (revocationCheckTime.after(list.get(index).getCertificateHolder().getEndDate().getDate())) {
				revocationCheckTime = list.get(index).getCertificateHolder().getEndDate().getDate();
			}
		}

		return checkRevocation(path);
	}

	private MessageProcessExecutionStatus checkRevocation(com.brisarex.crypto.certificatePath.CertificatePathValidation path) {
		// Local stores are tried first: a stored OCSP reply, then a stored CRL. Each answers at
		// once by reusing the same handlers as the network replies.
		CertificateHolder current = path.getRevInfos().get(pathIndex).getCertificateHolder();

		// offline check
		if (ocspSource != null) {
			OcspQuery<CertificateHolder> param = new OcspQuery<>(validationDate, current);
			Optional<OcspResponse> result = ocspSource.find(param);

			if (result.isPresent()) {
				return checkOcspSource(result.get());
			}
		}
		if (crlSource != null) {
			CrlQuery<CertificateHolder> param = new CrlQuery<>(validationDate, revocationCheckTime, current);
			Optional<CrlHolder> result = crlSource.find(param);

			if (result.isPresent()) {
				return applyCrlResult(result.get());
			}
		}

		// With a reference time, nothing is fetched online, and the rest of this path is left
		// unchecked.
		if (referenceTime != null) {
			return advanceToNextPath();
		}

		// online check
		if (current.supportOcspResponder() && ocspAllowed) {
			// Only the first listed responder URL is used.
			return sendOcspRequest(path, current.getOcspUrls().get(0));
		} else {
			CertificateHolder issuer = path.getIssuerAt(pathIndex);
			List<String> ocspUrls = null;
			try {
				// Alternative responders are looked up by the issuer's certificate; a load failure
				// is logged and ends in the database CRL lookup.
				ocspUrls = TrustedListManager.getInstance().getAlternativeOcspUrls(DSSUtils.loadCertificate(issuer.getEncoded()));
			} catch (IOException e) {
				logger.catching(e);
			}

			if (ocspUrls != null && ocspUrls.size() > 0 && ocspAllowed) {
				return sendOcspRequest(path, ocspUrls.get(0));
			} else {
				return sendDatabaseRequest(path);
			}
		}
	}

	private MessageProcessExecutionStatus sendDatabaseRequest(com.brisarex.crypto.certificatePath.CertificatePathValidation path) {
		SelectCrlRequest request = new SelectCrlRequest(getProcessId(), getOwner(), path.getRevInfos().get(pathIndex).getCertificateHolder(), latestThisUpdate, revocationCheckTime);

		return super.sendNextMessage(MessageLoopThreadType.DATABASE, request);
	}

	private MessageProcessExecutionStatus sendOcspRequest(com.brisarex.crypto.certificatePath.CertificatePathValidation path, String ocspUrl) {
		ObtainOcspRequest request = new ObtainOcspRequest(getProcessId(), getOwner(), path.getRevInfos().get(pathIndex).getCertificateHolder(), path.getIssuerAt(pathIndex), ocspUrl);

		return super.sendNextMessage(MessageLoopThreadType.NETWORK, request);
	}

	private MessageProcessExecutionStatus sendPathCreationError() {
		return super.respondWithError(MessageCode.UNABLE_TO_CREATE_CERTIFICATE_PATH, "Could not create certificate path for " + certificate.toString());
	}

	private MessageProcessExecutionStatus sendPathResponse() {

		if (validatedPaths != null) {
			for (com.brisarex.crypto.certificatePath.CertificatePathValidation path : validatedPaths) {
				// Every finished path is evaluated with the requested source type and reference
				// time before being returned.
				path.validate(verifySourceType, referenceTime);
			}

			if (validatedPaths.stream().anyMatch(item -> !item.hasCaCertificate())) {

			}

			if (validatedPaths.stream().anyMatch(item ->
					item.getStatus() == CertificatePathStatus.IncompleteAutomaticValidation ||
							item.getStatus() == CertificatePathStatus.IncompleteValidation ||
							item.getStatus() == CertificatePathStatus.Valid)) {

			}
		}

		return super.sendResponse(new CertificatePathResponse(getProcessId(), getOwner(), certificate, validationDate, validatedPaths));
	}

	protected CertificatePathResponse createEmptyResponse() {
		// The empty response carries no paths, only the certificate and owner.
		return new CertificatePathResponse(getProcessId(), getOwner(), certificate, validationDate, null);
	}

	private void reportMissingCertificate(com.brisarex.dortara.x509.CertificateHolder certificate) {
		if (certificate != null) {
			// With a subject, the log names it in strict X.500 form; without one it names the
			// issuer instead, and a null certificate logs nothing.
			if (certificate.getSubject() != null) {
				String subject = new BCStrictStyle().toString(certificate.getSubject().toX500Name());
				String message = String.format("Could not find certificate %s. Please import certificate and repeat action", subject);
				logger.error(message);
			} else {
				String issuer = new BCStrictStyle().toString(certificate.getIssuer().toX500Name());
				String message = String.format("Could not find issuer of certificate %s", issuer);
				logger.error(message);
			}
		}
	}

	@Override
	protected ResponseMessage createResponse() {
		return createEmptyResponse();
	}
}
