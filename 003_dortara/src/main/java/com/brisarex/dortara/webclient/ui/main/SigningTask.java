/*
 * Signs one transaction in four stages: it checks that the chosen certificate matches the one the
 * device holds under the alias, sends that certificate to the portal API built from the session
 * arguments to get the entries to sign and their hash algorithm OID, signs each entry on the
 * device, and sends all signature values back. Each stage has its own try/catch that maps failures
 * to a localized message and returns false. True is returned after sendHash completes, or early
 * when the portal returns no list. The lifecycle callbacks copy the task's state into the
 * session's running flag, which endSession reads to decide whether to cancel. The outer finally
 * sets progress to 1 whatever the outcome.
 */
package com.brisarex.dortara.webclient.ui.main;

import com.brisarex.dortara.crypto.MessageDigestUtil;
import com.brisarex.dortara.esigner.ws.DortaRaPortalApi;
import com.brisarex.dortara.esigner.ws.DortaRaPortalApiFactory;
import com.brisarex.dortara.esigner.ws.model.DtbsrListAgnostic;
import com.brisarex.dortara.webclient.AppResources;
import com.brisarex.dortara.webclient.crypto.exceptions.CertificateMismatchException;
import com.brisarex.dortara.webclient.crypto.exceptions.DeviceSourceNotFoundException;
import com.brisarex.dortara.webclient.crypto.exceptions.InvalidPinException;
import com.brisarex.dortara.webclient.crypto.exceptions.LockedPinException;
import com.brisarex.dortara.webclient.crypto.exceptions.SigningCancelledException;
import com.brisarex.dortara.webclient.crypto.keystore.KeyStoreInstance;
import com.brisarex.dortara.webclient.ui.TaskDecorator;
import com.brisarex.dortara.webclient.utils.MeasuredCallableDecorator;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.bouncycastle.asn1.x509.DigestInfo;
import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.sourceforge.migbase64.Base64;

class SigningTask extends TaskDecorator<Boolean> {
    private static final XLogger log = XLoggerFactory.getXLogger(SigningTask.class);

    /**
     * Source of the portal arguments, and target of the running flag updates below.
     */
    private final SignatureTransactionSession session;
    private final ResourceBundle resourceBundle;
    private final String certificateAlias;
    private final byte[] certificate;

    public SigningTask(SignatureTransactionSession session, String certificateAlias, byte[] certificate) {
        this.session = session;
        this.resourceBundle = AppResources.getResources();
        this.certificateAlias = certificateAlias;
        this.certificate = certificate;
    }

    @Override
    protected Boolean call() {
        updateProgress(0.0, 1.0);
        try {
            try {
                // overime certifikat vybrany pouzivatelom s certifikatom na zariadeni
                KeyStoreInstance.verifyCertificate(certificateAlias, certificate);
            } catch (CertificateMismatchException ex) {
                log.error("Certifikat na karte sa nezhoduje s vybranym certifikatom", ex);
                updateMessage(MainController.msg_type.error, resourceBundle.getString("error_certificateMismatch"));
                return false;
            } catch (LockedPinException ex) {
                log.error("Zablokovany PIN", ex);
                updateMessage(MainController.msg_type.warning, resourceBundle.getString("error_lockedPin"));
                return false;
            } catch (InvalidPinException ex) {
                log.error("Nespravny PIN", ex);
                updateMessage(MainController.msg_type.warning, resourceBundle.getString("error_incorrectPin"));
                return false;
            } catch (Exception ex) {
                log.error("Overenie certifikatu pred podpisom zlyhalo", ex);
                updateMessage(MainController.msg_type.error, resourceBundle.getString("driverNotConnected"));
                return false;
            }

            // Created only after the certificate check has passed, so no portal call is made for a
            // mismatched or locked card.
            final DortaRaPortalApi api = DortaRaPortalApiFactory.createDortaRaPortalApi(session.getArguments());
            DtbsrListAgnostic dtbsrList;
            try {
                updateMessage(MainController.msg_type.info, resourceBundle.getString("serverCommunication"));
                dtbsrList = MeasuredCallableDecorator.runMeasured(() -> api.sendCertificate(certificate, ""), "komunikacia pre ziskanie hashu");
                // A null list ends the task with true, without signing anything or calling
                // sendHash.
                if (dtbsrList == null) {
                    log.error("sendCertificateResponse is null");
                    return true; // OK
                }
            } catch (Exception ex) {
                log.error("sendCertificate error", ex);
                updateMessage(MainController.msg_type.error, resourceBundle.getString("error_serverCommunication"));
                return false;
            }

            // Signatures are appended in the same order as the entries, so element i of the list
            // sent later belongs to entry i.
            List<byte[]> signatureValues = new ArrayList<>(dtbsrList.getValues().size());
            try {
                updateMessage(MainController.msg_type.info, resourceBundle.getString("loadingMessage"));
                // Read once and applied to every entry in the list.
                final String HASH_ALGORITHM_OID = dtbsrList.getHashAlgorithmOid();

                for (byte[] oneDtbsr : dtbsrList.getValues()) {
                    // Ak Portal poslal holy hash, zabalime ho na DigestInfo
                    byte[] dataToSign = convertHashToDigestInfoIfNeeded(oneDtbsr, HASH_ALGORITHM_OID);
                    // The certificate is passed again, so the device check runs for each entry as
                    // well as before the loop.
                    byte[] signatureValue = KeyStoreInstance.sign(certificateAlias, dataToSign, certificate);
                    signatureValues.add(signatureValue);
                    // Logs the entry as received, before any DigestInfo wrapping, next to its
                    // signature in Base64.
                    log.info("Computed signature value:\r\n{} \r\nfor dtbsr: \r\n{}", Base64.encodeToString(signatureValue, false), Base64.encodeToString(oneDtbsr, false));
                }
            } catch (LockedPinException ex) {
                log.error("Zablokovany PIN", ex);
                updateMessage(MainController.msg_type.warning, resourceBundle.getString("error_lockedPin"));
                return false;
            } catch (InvalidPinException ex) {
                log.error("Nespravny PIN", ex);
                updateMessage(MainController.msg_type.warning, resourceBundle.getString("error_incorrectPin"));
                return false;
            } catch (CertificateMismatchException ex) {
                log.error("Certifikat na karte sa nezhoduje s vybranym certifikatom", ex);
                updateMessage(MainController.msg_type.error, resourceBundle.getString("error_certificateMismatch"));
                return false;
            } catch (ProviderException | DeviceSourceNotFoundException ex) {
                log.error("Signing error", ex);
                updateMessage(MainController.msg_type.error, resourceBundle.getString("driverNotConnected"));
                return false;
            } catch (IOException ex) {
                log.error("IO signing error", ex);
                // Same message test as when certificates are read, but here a wrong password is
                // shown as a warning, and any other IOException is reported as a driver that is
                // not connected.
                if (ex.getMessage() != null && ex.getMessage().contains("keystore password was incorrect")) {
                    updateMessage(MainController.msg_type.warning, resourceBundle.getString("error_incorrectPin"));
                } else {
                    updateMessage(MainController.msg_type.warning, resourceBundle.getString("driverNotConnected"));
                }
                return false;
            } catch (SigningCancelledException ex) {
                // Cancelling PIN entry is reported at info level, not as an error.
                log.info("Pouzivatel zrusil zadanie PIN, podpis nebol vykonany");
                updateMessage(MainController.msg_type.info, resourceBundle.getString("info_pinEntryCanceled"));
                return false;
            } catch (SignatureException ex) {
                log.error("Signing error during finalization", ex);
                updateMessage(MainController.msg_type.error, resourceBundle.getString("error_signing"));
                return false;
            } catch (Throwable ex) {
                log.error("Signing error", ex);
                // No bundle key exists for this case, so the exception's own message is shown as
                // is.
                updateMessage(MainController.msg_type.error, ex.getMessage());
                return false;
            }

            try {
                updateMessage(MainController.msg_type.info, resourceBundle.getString("serverCommunication"));
                // The lambda returns null only because runMeasured takes a value-returning
                // callable; sendHash has no result to pass on.
                MeasuredCallableDecorator.runMeasured(() -> {
                            api.sendHash(signatureValues);
                            return null;
                        },
                        "komunikacia pre odoslanie podpisu");
                log.info("Signing success.");
                return true;
            } catch (Exception ex) {
                log.error("sendHash error", ex);
                updateMessage(MainController.msg_type.error, resourceBundle.getString("error_serverCommunication"));
                return false;
            }
        } finally {
            updateProgress(1.0, 1.0);
        }
    }

    /**
     * Returns null for a null entry, and returns the entry unchanged when no OID is given.
     * Otherwise, an entry that already parses as DigestInfo is kept as is, and any other entry is
     * wrapped with the OID. For example, 32 raw hash bytes that do not decode as a DER sequence
     * make getInstance throw IllegalArgumentException, so MessageDigestUtil.wrap builds the
     * DigestInfo. Only IllegalArgumentException leads to wrapping; any other exception propagates
     * to the caller's catches.
     */
    private byte[] convertHashToDigestInfoIfNeeded(byte[] dtbsr, String hashAlgorithmOid)
            throws IOException, NoSuchAlgorithmException {
        if (dtbsr == null) return null;

        // Ak OID nepriletel, berieme ako plnohodnotne DigestInfo
        if (hashAlgorithmOid == null || hashAlgorithmOid.isEmpty()) {
            log.debug("No hashAlgorithmOid \u2013 assuming DTBSR is already DigestInfo. len={}", dtbsr.length);
            return dtbsr;
        }

        // 1) Ak uz je DigestInfo, NEmenime
        try {
            DigestInfo.getInstance(dtbsr); // len parse test
            log.debug("DTBSR already parses as DigestInfo (OID={}). Sending as-is.", hashAlgorithmOid);
            return dtbsr;
        } catch (IllegalArgumentException parseEx) {
            // 2) Inak zabaluj holy hash
            log.debug("DTBSR is not valid DigestInfo for OID {} \u2013 wrapping as DigestInfo.", hashAlgorithmOid);
            return MessageDigestUtil.wrap(hashAlgorithmOid, dtbsr);
        }
    }

    /**
     * scheduled and running set the flag to true, and cancelled, failed and succeeded set it to
     * false, so the flag is true from scheduling until the task reaches any final state.
     */
    @Override
    protected void running() {
        session.setSigningTaskRunning(true);
    }

    @Override
    protected void cancelled() {
        session.setSigningTaskRunning(false);
    }

    @Override
    protected void failed() {
        session.setSigningTaskRunning(false);
    }

    @Override
    protected void scheduled() {
        session.setSigningTaskRunning(true);
    }

    @Override
    protected void succeeded() {
        session.setSigningTaskRunning(false);
    }
}
