/*
 * Table model that fills itself with signing certificates fetched through the remote signing
 * proxy. loadItems delegates to a static listing method, so the same lookup can also be used
 * without a table. The proxy first returns the credential IDs and is then asked about each ID in
 * turn. Only keys with IN_USE status yield a certificate model, and an error for one ID is logged
 * and skipped instead of aborting the list.
 */
package app.provider;

import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.components.table.models.LoadingTableModel;
import com.brisarex.dortara.app.implementations.models.CertificateModel;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigner.etsi.jsonschema.CertificateInformationRetrievalResponse;
import com.brisarex.dortara.qsigner.etsi.jsonschema.SigningCertificatesListResponse;
import com.brisarex.dortara.qsigner.etsi.jsonschema.SigningKeyStatus;
import app.dortara.proxy.QMobileProxy;
import app.dortara.proxy.QMobileProxyImpl;

import java.util.Base64;
import java.util.LinkedList;
import java.util.List;

import joptsimple.internal.Strings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DortaRaMobileLoader extends LoadingTableModel<CertificateModel> {

    private static final Logger logger = LogManager.getLogger(DortaRaMobileLoader.class);

    public DortaRaMobileLoader() {
    }

    @Override
    protected List<CertificateModel> loadItems() {
        return listSigningCertificates();
    }

    public static List<CertificateModel> listSigningCertificates() {
        QMobileProxy qMobileProxy = QMobileProxyImpl.getInstance();

        SigningCertificatesListResponse certificatesListResponse = qMobileProxy.listSigningCertificates(false);
        // A null ID list means the listing failed and is reported as a runtime exception, while an
        // empty list is a valid, empty result.
        if (certificatesListResponse.getCredentialIDs() == null) {
            logger.error("Nepodarilo sa získať CredentialIDs");
            throw new DortaRaRuntimeException("Chyba počas získavania certifikátov z DortaRa Mobile.");
        }

        if (certificatesListResponse.getCredentialIDs().isEmpty()) {
            logger.info("Našli sa žiadne CredentialIDs:");
        } else {
            logger.info("Našli sa CredentialIDs: {}", Strings.join(certificatesListResponse.getCredentialIDs(), ";"));
        }

        List<CertificateModel> certificates = new LinkedList<>();

        for (String credentialID : certificatesListResponse.getCredentialIDs()) {
            CertificateInformationRetrievalResponse certInfoResponse = qMobileProxy.getCertificateInformation(credentialID);
            // Each credential costs one more proxy call, and an error response for one ID only
            // logs and moves on to the next.
            if (certInfoResponse.getError() == null) {
                if (certInfoResponse.getKey().getStatus() == SigningKeyStatus.IN_USE) {
                    // Only the first entry of the returned certificate list is used; it is
                    // Base64-decoded and then parsed into a certificate holder.
                    String certBase64Data = certInfoResponse.getCert().getCertificates().get(0);
                    byte[] certBinaryData = Base64.getDecoder().decode(certBase64Data);
                    CertificateHolder cert = CertificateHolder.parse(certBinaryData);
                    certificates.add(CertificateModel.fromParsedCertificate(cert));
                }
            } else {
                logger.error("Chyba pri ziskavani informácií z certifikátu. CredentialsID: {} Error: {} - {} ", credentialID, certInfoResponse.getError(), certInfoResponse.getErrorDescription());
            }
        }

        return certificates;
    }
}
