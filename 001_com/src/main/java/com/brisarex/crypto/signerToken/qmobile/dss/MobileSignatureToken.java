/*
 * Implements a DSS signature token backed by a remote mobile signing service, reached through the
 * QMobileProxy singleton. The constructor fetches the signing certificates once and keeps them as
 * key entries, together with the credential IDs from the same response. sign matches the selected
 * key's certificate to a credential ID by querying each ID in turn. It then creates a remote task
 * from the latest session state in EntryRegistry and polls the task every 2 seconds until it
 * leaves NEW, reports an error or is cancelled. Finally it unpacks the signature value from a
 * zipped JSON result, while every other signing entry point throws UnsupportedOperationException.
 */
package com.brisarex.crypto.signerToken.qmobile.dss;

import app.dortara.proxy.ProxyState;
import app.dortara.proxy.QMobileProxy;
import app.dortara.proxy.QMobileProxyImpl;
import app.dortara.proxy.EntryRegistry;
import app.verify.SignatureStatusBuilder;

import com.brisarex.crypto.exceptions.ProcessCanceledException;
import com.brisarex.crypto.exceptions.QMobileException;
import com.brisarex.dortara.qsigncommons.zip.ZipUtils;
import com.brisarex.dortara.qsigner.etsi.jsonschema.CertificateInformationRetrievalResponse;
import com.brisarex.dortara.qsigner.etsi.jsonschema.SigningCertificatesListResponse;
import com.brisarex.dortara.server.rest.ss.GetTaskStatusResponse;
import com.brisarex.dortara.server.rest.ss.SignatureTaskState;
import com.brisarex.dortara.server.rest.ss.TaskOutputDataJson;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.EncryptionAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureAlgorithm;
import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.model.Digest;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.token.DSSPrivateKeyEntry;
import eu.europa.esig.dss.token.SignatureTokenConnection;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Deprecated
public class MobileSignatureToken implements SignatureTokenConnection {
	/**
	 * Shared proxy instance; every remote call in this class goes through it.
	 */
	private final QMobileProxy client = QMobileProxyImpl.getInstance();
	private final List<DSSPrivateKeyEntry> keys ;
	private final List<String> credentialIds;
	public MobileSignatureToken() {
		// One response supplies both the certificate list and the credential IDs. They are stored
		// as two separate lists and are not paired by index here; sign pairs them by querying the
		// service for each ID.
		SigningCertificatesListResponse signingCertificatesListResponse = client.listSigningCertificates(true);

		// Each certificate arrives Base64-encoded and is decoded, then parsed into a
		// CertificateEntry, so an invalid Base64 string makes the constructor throw
		// IllegalArgumentException.
		keys = signingCertificatesListResponse.getCertificates()
				.stream()
				.map(Base64.getDecoder()::decode)
				.map(CertificateEntry::new)
				.collect(Collectors.toList());
		credentialIds = signingCertificatesListResponse.getCredentialIDs();
	}

	/**
	 * Holds no resources of its own; the proxy comes from a shared getInstance call.
	 */
	@Override
	public void close() {

	}

	@Override
	public List<DSSPrivateKeyEntry> getKeys() throws DSSException {
		return keys;
	}

	@Override
	public SignatureValue sign(final ToBeSigned signed, final DigestAlgorithm signatureAlgorithm, final DSSPrivateKeyEntry key) throws DSSException {
			// The latest registered proxy state carries the session credential, device ID and
			// login token used to create the task, so signing cannot start until one exists.
			ProxyState lastState = EntryRegistry.getInstance().getLast();
			if (lastState == null) {
				throw new QMobileException("Mobilny podpis sa este inicializuje. Skuste podpis zopakovat o par sekund.");
			}

			String credentialId = null;
			// Finds the credential whose first certificate matches the selected key byte for byte.
			// For example, with IDs [a, b] where only b's certificate equals the key's encoding, a
			// is looked up and skipped, then b is chosen and the loop stops. Responses with an
			// error or with no certificates are skipped.
			for (String id : credentialIds) {
				CertificateInformationRetrievalResponse certInfo = client.getCertificateInformation(id);
				if (certInfo.getError() == null
						&& certInfo.getCert() != null
						&& certInfo.getCert().getCertificates() != null
						&& !certInfo.getCert().getCertificates().isEmpty()
						&& Arrays.equals(Base64.getDecoder().decode(certInfo.getCert().getCertificates().get(0)), key.getCertificate().getEncoded())) {
					credentialId = id;
					break;
				}
			}

			if (credentialId == null) {
				throw new QMobileException("Nie je mozne najst vhodny certifikat pre mobilny podpis. Skontrolujte vybrany certifikat a skuste to znova.");
			}

			// Creates the remote task from the session credential and login token in the state,
			// the bytes to sign wrapped as an in-memory document, and the matched credential ID.
			var createdTask = client.createTask(lastState.getCredentialId(),
					new InMemoryDocument(signed.getBytes(), lastState.getDeviceId()),
					credentialId,
					lastState.getLoginToken());

			if (createdTask == null || Strings.isNullOrEmpty(createdTask.getTaskId())) {
				throw new QMobileException("Nepodarilo sa pripravit ulohu mobilneho podpisu. Skuste to znova.");
			}

			// The first status is read before the wait loop, so a task that has already finished
			// skips sleeping entirely.
			GetTaskStatusResponse status = client.getTaskStatus(createdTask.getTaskId());
			// The state is read from the registry again because it may have been replaced while
			// the task was being created. Clearing the cancelled flag on it is what lets the loop
			// below notice a later user cancel.
			ProxyState currentState = EntryRegistry.getInstance().getLast();
			if (currentState == null) {
				throw new QMobileException("Podpisova uloha mobilneho podpisu sa stratila. Spustite podpis znovu.");
			}

			currentState.setCancelled(false);
			// There is no timeout: the loop runs while the task stays NEW, has no error and is not
			// cancelled. A null status also ends the loop and is rejected just below.
			while (!currentState.isCancelled() && isTaskPending(status)) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					// Restores the interrupt flag before wrapping the exception, so callers
					// further up the stack can still see the interrupt.
					Thread.currentThread().interrupt();
					throw new QMobileException("Cakanie na mobilny podpis bolo prerusene. Skuste to znova.", e);
				}
				status = client.getTaskStatus(createdTask.getTaskId());
			}

			if (status == null) {
				throw new QMobileException("Nepodarilo sa ziskat stav mobilneho podpisu. Skuste to znova.");
			}

			// Reads the registry again instead of using currentState. A set cancelled flag here
			// takes priority over any error or result from the task.
			if (EntryRegistry.getInstance().getLast().isCancelled()) {
				throw new ProcessCanceledException("Proces mobilneho podpisovania bol zruseny pouzivatelom.");
			}

			// A service error is reported through buildErrorMessage before any result is looked
			// at.
			if (!Strings.isNullOrEmpty(status.getError())) {
				throw new QMobileException(buildErrorMessage(status.getError(), status.getErrorDescription()));
			}

			if (status.getTaskResult() == null || Strings.isNullOrEmpty(status.getTaskResult().getDataSigned())) {
				throw new QMobileException("Mobilny podpis nevratil podpisane data. Skuste to znova.");
			}

			// dataSigned is a Base64-encoded zip rather than the raw signature, so
			// extractSignatureValue digs the Base64 signature value out of it.
			String signatureValue = extractSignatureValue(status.getTaskResult().getDataSigned());
			if (Strings.isNullOrEmpty(signatureValue)) {
				throw new QMobileException("Mobilny podpis nevratil hodnotu podpisu. Skuste to znova.");
			}
			// The result is always labelled RSA_SHA256, whatever digest algorithm the caller
			// passed.
			return new SignatureValue(SignatureAlgorithm.RSA_SHA256, Base64.getDecoder().decode(signatureValue));
	}

	/**
	 * This overload and both signDigest variants are unsupported; in this class only the
	 * DigestAlgorithm variant of sign produces a signature.
	 */
	@Deprecated
	public SignatureValue sign(final ToBeSigned signed, final SignatureAlgorithm signatureAlgorithm, final DSSPrivateKeyEntry key) throws DSSException {
		throw new UnsupportedOperationException("not supported");
	}

	@Deprecated
	@Override
	public SignatureValue signDigest(final Digest Digest, final DSSPrivateKeyEntry key) throws DSSException {
		throw new UnsupportedOperationException("not supported");
	}

	@Deprecated
	public SignatureValue signDigest(final Digest Digest, final SignatureAlgorithm signatureAlgorithm, final DSSPrivateKeyEntry key) throws DSSException {
		throw new UnsupportedOperationException("not supported");
	}

	/**
	 * Pending means a non-null status with no error whose task is in state NEW. Any other state,
	 * including a missing task, stops the polling.
	 */
	private boolean isTaskPending(GetTaskStatusResponse status) {
		return status != null
				&& Strings.isNullOrEmpty(status.getError())
				&& status.getTask() != null
				&& SignatureTaskState.NEW.equals(status.getTask().getState());
	}

	/**
	 * Decodes the Base64 payload, unzips it and parses the output_data.json entry, then returns
	 * the first entry's signature value. It returns null when there are no entries, and any
	 * exception during decoding, unzipping or parsing is wrapped in an unchecked RuntimeException.
	 */
	private String extractSignatureValue(String dataSigned) {
		try {
			byte[] zip = Base64.getDecoder().decode(dataSigned);
			Map<String, byte[]> entries = ZipUtils.getZipEntries(zip);
			byte[] outputNdata = entries.get("output_data.json");
			var signatureData = new ObjectMapper().readValue(outputNdata, TaskOutputDataJson.class);
			if (signatureData == null || signatureData.getEntries() == null || signatureData.getEntries().isEmpty()) {
				return null;
			}

			return signatureData.getEntries().get(0).getSignatureValue();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the user message from the service error code and description. With neither, the
	 * message is generic; with only the code, for example "E1", the message ends in "(E1)"; with
	 * both, the description is followed by the code in parentheses. It is package-visible so
	 * MobileSignatureTokenWithParameters can reuse it.
	 */
	static String buildErrorMessage(String error, String errorDescription) {
		if (Strings.isNullOrEmpty(error) && Strings.isNullOrEmpty(errorDescription)) {
			return "Mobilny podpis zlyhal. Skuste to znova.";
		}
		if (Strings.isNullOrEmpty(errorDescription)) {
			return "Mobilny podpis zlyhal (" + error + ").";
		}
		return "Mobilny podpis zlyhal: " + errorDescription + " (" + error + ").";
	}

	/**
	 * A certificate-only key entry: no private key is held locally, the chain contains just the
	 * leaf certificate, and the encryption algorithm is derived from the certificate's public key.
	 */
	public static class CertificateEntry implements DSSPrivateKeyEntry {
		private final byte[] certificateBytes;
		private final CertificateToken certificate;
		private final CertificateToken[] certificateChain;

		public CertificateEntry(byte[] certificateBytes) {
			this.certificateBytes = certificateBytes;
			certificate = new CertificateToken(SignatureStatusBuilder.ValidationConverter.parseCertificate(certificateBytes));
			certificateChain = new CertificateToken[]{certificate};
		}

		@Override
		public CertificateToken getCertificate() {
			return certificate;
		}

		@Override
		public CertificateToken[] getCertificateChain() {
			return certificateChain;
		}

		public EncryptionAlgorithm getEncryptionAlgorithm() throws DSSException {
			return EncryptionAlgorithm.forKey(certificate.getPublicKey());
		}
	}
}
