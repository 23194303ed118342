/*
 * Static helpers that convert between the application's model types and DSS types: commitment
 * types, signer location, certificates and paths, documents and attachments, and timestamp server
 * settings. Conversions that may have nothing to convert return Guava Optional.absent rather than
 * null. toTspSource builds an online TSP source that sends its requests through
 * DortaRaTimestampDataLoader, using the network settings of the current service settings.
 */
package com.brisarex.crypto.dss;

import com.brisarex.CustomMimeType;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.dortara.qsigncommons.string.QStrings;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.google.common.base.Optional;

import com.brisarex.dortara.x509.CertificateHolder;
import eu.europa.esig.dss.enumerations.CommitmentTypeEnum;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.model.SignerLocation;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.service.tsp.OnlineTSPSource;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.spi.x509.tsp.TSPSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import settings.ServiceSettingsStore;

public class DssTypeConverter {
    private static final Logger logger = LogManager.getLogger(DssTypeConverter.class);

    public static Optional<CommitmentTypeEnum> toDssCommitment(CommitmentEnum commitmentEnum) {
        // Both null and NotSet map to absent, so DSS gets no commitment type.
        if (commitmentEnum != null && !CommitmentEnum.NotSet.equals(commitmentEnum)) {
            return Optional.of(CommitmentEnum.toDssValue(commitmentEnum));
        } else {
            return Optional.absent();
        }
    }

    public static Optional<SignerLocation> toSignerLocation(SignerDetailsResult signerDetailsResult) {
        // Only a null result gives absent. Empty or null fields are copied into the location as
        // they are.
        if (signerDetailsResult == null) {
            return Optional.absent();
        }

        SignerLocation signerLocation = new SignerLocation();
        signerLocation.setCountry(signerDetailsResult.getCountry());
        signerLocation.setStateOrProvince(signerDetailsResult.getStateOrProvince());
        signerLocation.setPostalCode(signerDetailsResult.getPostalCode());
        signerLocation.setLocality(signerDetailsResult.getLocality());

        return Optional.of(signerLocation);
    }

    public static CertificateToken toCertificateToken(CertificateHolder certificate) {
		return new CertificateToken(certificate.toX509Certificate());
    }

    public static CertificateToken[] toCertificateTokens(CertificatePath certificatePath) {
        // Order is kept, so token 0 is the path's initial certificate and each next token is its
        // issuer.
        CertificateToken[] tokens = new CertificateToken[certificatePath.getCertificates().size()];
        for (int i = 0; i < certificatePath.getCertificates().size(); i++) {
            tokens[i] = toCertificateToken(certificatePath.getCertificates().get(i));
        }
        return tokens;
    }

    /**
     * Reads the whole document into memory.
     */
    public static byte[] toByteArray(DSSDocument dssDocument) {
        return DSSUtils.toByteArray(dssDocument);
    }

    public static DocumentInfo toModelDocument(DSSDocument dssDocument) {
		return new DocumentInfo(dssDocument.getName(), toByteArray(dssDocument),
				dssDocument.getMimeType().getMimeTypeString());
    }

    public static DSSDocument toDssDocument(DocumentInfo documentInfo) {
        // The stored MIME type string is mapped through CustomMimeType, which may also know types
        // that DSS does not.
        return new InMemoryDocument(documentInfo.getContent(), documentInfo.getName(), CustomMimeType.fromMimeTypeString(documentInfo.getMimeType()));
    }

    public static DSSDocument toDssDocument(Attachment attachment) {
        // Without a MIME type (the desktop signer sends only name and data) it follows the file name.
        return new InMemoryDocument(attachment.getData(), attachment.getName(), attachment.getMimeType() == null
                ? eu.europa.esig.dss.enumerations.MimeType.fromFileName(attachment.getName()) : CustomMimeType.fromMimeTypeString(attachment.getMimeType()));
    }

    public static TSPSource toTspSource(TokenTimeStampServerInfo tokenTimeStampServerInfo) {
    	// A null or empty URL is rejected before any source is built.
    	if (QStrings.isNullOrEmpty(tokenTimeStampServerInfo.getUrl())) {
    		throw new IllegalArgumentException("TimeStampUrl could not be null nor empty");
    	}
    	OnlineTSPSource tspSource = new OnlineTSPSource();
    	tspSource.setTspServer(tokenTimeStampServerInfo.getUrl());
    	// The policy OID is optional. When it is missing, the request carries no policy set here.
    	if (!QStrings.isNullOrEmpty(tokenTimeStampServerInfo.getPolicyOid())) {
    		tspSource.setPolicyOid(tokenTimeStampServerInfo.getPolicyOid());
    	}
    	// Requests go through the network settings of the current service settings.
    	tspSource.setDataLoader(new DortaRaTimestampDataLoader(ServiceSettingsStore.getInstance().getSettings().getNetworkRunEntitySettings(), tokenTimeStampServerInfo));
    	return tspSource;
    }
}
