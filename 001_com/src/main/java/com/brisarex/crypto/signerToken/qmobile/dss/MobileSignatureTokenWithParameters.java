/*
 * Provides a DSS signature token for the same mobile signing service, where the caller supplies
 * the task name and device ID through QMobileSignatureParameters. As in MobileSignatureToken, the
 * constructor loads the signing certificates and credential IDs once. signWithParameters maps the
 * selected key to a credential ID, requires a session state in EntryRegistry, creates a task,
 * polls it every 2 seconds and returns the decoded dataSigned bytes. Every standard sign and
 * signDigest method throws UnsupportedOperationException, so callers must use signWithParameters.
 */
package com.brisarex.crypto.signerToken.qmobile.dss;

import app.dortara.proxy.EntryRegistry;
import app.dortara.proxy.QMobileProxy;
import app.dortara.proxy.QMobileProxyImpl;
import app.verify.SignatureStatusBuilder;

import com.brisarex.crypto.exceptions.ProcessCanceledException;
import com.brisarex.dortara.qsigner.etsi.jsonschema.CertificateInformationRetrievalResponse;
import com.brisarex.dortara.qsigner.etsi.jsonschema.SigningCertificatesListResponse;
import com.brisarex.dortara.server.rest.ss.GetTaskStatusResponse;
import com.brisarex.dortara.server.rest.ss.SignatureTaskState;
import com.google.common.base.Strings;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.EncryptionAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureAlgorithm;
import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.model.Digest;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.token.DSSPrivateKeyEntry;
import eu.europa.esig.dss.token.SignatureTokenConnection;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

public class MobileSignatureTokenWithParameters implements SignatureTokenConnection {
    /**
     * The same shared proxy singleton that MobileSignatureToken uses.
     */
    private final QMobileProxy client = QMobileProxyImpl.getInstance();
    private final List<DSSPrivateKeyEntry> keys ;
    private final List<String> credentialIds;

    public MobileSignatureTokenWithParameters() {
        // Certificates and credential IDs come back in one call; a certificate that is not valid
        // Base64 makes construction fail.
        SigningCertificatesListResponse signingCertificatesListResponse = client.listSigningCertificates(true);
        keys = signingCertificatesListResponse.getCertificates().stream()
                .map(Base64.getDecoder()::decode)
                .map(CertificateEntry::new)
                .collect(Collectors.toList());
        credentialIds = signingCertificatesListResponse.getCredentialIDs();
    }

    /**
     * This token holds no resources, so closing it does nothing.
     */
    @Override
    public void close() {

    }

    @Override
    public List<DSSPrivateKeyEntry> getKeys() throws DSSException {
        return keys;
    }

    /**
     * Unlike MobileSignatureToken, this method does not check for a failed task creation, a null
     * status or task, or a missing result. These surface as runtime exceptions, not as a
     * QMobileException. A task error ends the wait with a DSSException carrying it.
     */
    public SignatureValue signWithParameters(final ToBeSigned signed, final DSSPrivateKeyEntry key, QMobileSignatureParameters parameters) throws DSSException {
        // Picks the first credential ID whose first returned certificate has the same encoding as
        // the key's certificate. If none matches, credentialId stays null and is passed to
        // createTask as is.
        String credentialId = null;
        for (String id : credentialIds) {
            CertificateInformationRetrievalResponse certInfo = client.getCertificateInformation(id);
            if (certInfo.getError() == null
                    && certInfo.getCert() != null
                    && !(certInfo.getCert().getCertificates() == null || certInfo.getCert().getCertificates().isEmpty())
                    && Arrays.equals(Base64.getDecoder().decode(certInfo.getCert().getCertificates().get(0)), key.getCertificate().getEncoded())) {
                credentialId = id;
                break;
            }
        }

        // Only checks that a session state exists; unlike in MobileSignatureToken, none of its
        // fields are used to build the task.
        if (EntryRegistry.getInstance().getLast() == null) {
            throw new DSSException("Mobile signing session is not available.");
        }
        // The task name and device ID come from the parameters, and the ToBeSigned object is
        // handed to the proxy directly.
        var createdTask = client.createTask(parameters.getTaskName(),
                signed,
                credentialId,
                parameters.getDeviceId());

        GetTaskStatusResponse status = client.getTaskStatus(createdTask.getTaskId());
        // The cancelled flag is cleared so that a later cancel by the user ends the wait. The
        // registry is queried on every check, so a replaced state is picked up.
        EntryRegistry.getInstance().getLast().setCancelled(false);
        // Polls every 2 s while the task stays NEW and has no error, with no timeout.
        while (!EntryRegistry.getInstance().getLast().isCancelled() && Strings.isNullOrEmpty(status.getError())
                && SignatureTaskState.NEW.equals(status.getTask().getState())) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // The interrupt is rethrown wrapped in an unchecked exception.
                throw new RuntimeException(e);
            }
            status = client.getTaskStatus(createdTask.getTaskId());
        }
        // Cancellation is checked before the task error, so a user cancel takes priority over any
        // service error.
        if (EntryRegistry.getInstance().getLast().isCancelled()) {
            throw new ProcessCanceledException("Proces mobilného podpisovania bol zrušený používateľom.");
        }
        if (!Strings.isNullOrEmpty(status.getError())) {
            throw new DSSException(MobileSignatureToken.buildErrorMessage(status.getError(), status.getErrorDescription()));
        }

        // dataSigned is only Base64-decoded here, with no zip unpacking, and the returned
        // SignatureValue carries no algorithm.
        return new SignatureValue(null, Base64.getDecoder().decode(status.getTaskResult().getDataSigned()));
    }

    /**
     * Plain signing is not available on this token; callers must go through signWithParameters.
     */
    @Override
    public SignatureValue sign(final ToBeSigned signed, final DigestAlgorithm signatureAlgorithm, final DSSPrivateKeyEntry key) throws DSSException {
        throw new UnsupportedOperationException("not supported");
    }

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
     * The same certificate-only key entry as in MobileSignatureToken: the chain is just the leaf
     * certificate, and the encryption algorithm follows from its public key.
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

        /**
         * EncryptionAlgorithm.forKey chooses the algorithm from the key type; for example, an RSA
         * public key gives RSA.
         */
        public EncryptionAlgorithm getEncryptionAlgorithm() throws DSSException {
            return EncryptionAlgorithm.forKey(certificate.getPublicKey());
        }
    }
}
