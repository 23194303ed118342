/*
 * Holds the settings for one signing run in final fields, each optional value wrapped in a Guava
 * Optional so absence is explicit rather than null. Instances come from SigningOptionsBuilder,
 * which turns unset values into absent ones; the signing services read them through the getters,
 * for example en319Enabled for the EN 319 modes and the visual-signature holder for the PAdES
 * appearance.
 */
package com.brisarex.dortara.dss.signing;

import com.brisarex.dortara.app.utils.SigningProfileHolder;
import com.google.common.base.Optional;

import eu.europa.esig.dss.enumerations.ASiCContainerType;
import eu.europa.esig.dss.enumerations.CommitmentTypeEnum;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.Policy;
import eu.europa.esig.dss.model.SignerLocation;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.x509.tsp.TSPSource;

import java.util.Date;
import java.util.List;

public class SigningOptions {

    private final Optional<Policy> policy;
    private final Optional<CommitmentTypeEnum> commitmentType;
    private final Optional<SignerLocation> signerLocation;
    private final Optional<Date> signingDate;
    private final Optional<List<DSSDocument>> documents;
    private final boolean en319Enabled;
    private final Optional<TSPSource> tspSource;
    /**
     * Stored and returned as the caller's own array reference and not wrapped in Optional, so it
     * is null when the builder never set it.
     */
    private final CertificateToken[] certificates;
    private final Optional<ASiCContainerType> containerType;
    /**
     * Present only when a visual-signature holder was given to the builder.
     */
    private final Optional<SigningProfileHolder> visualSignature;

    /**
     * Parameter order differs from field order: containerType comes before tspSource, so
     * positional callers must follow this signature, not the fields.
     */
    public SigningOptions(Optional<Policy> policy, Optional<CommitmentTypeEnum> commitmentType, Optional<SignerLocation> signerLocation,
                          Optional<Date> signingDate, Optional<List<DSSDocument>> documents, boolean en319Enabled, Optional<ASiCContainerType> containerType,
                          Optional<TSPSource> tspSource, CertificateToken[] certificates, Optional<SigningProfileHolder> visualSignature) {
        this.policy = policy;
        this.commitmentType = commitmentType;
        this.signerLocation = signerLocation;
        this.signingDate = signingDate;
        this.documents = documents;
        this.en319Enabled = en319Enabled;
        this.containerType = containerType;
        this.tspSource = tspSource;
        this.certificates = certificates;
        this.visualSignature = visualSignature;
    }

    public Optional<Policy> getPolicy() {
        return policy;
    }

    public Optional<CommitmentTypeEnum> getCommitmentType() {
        return commitmentType;
    }

    public Optional<SignerLocation> getSignerLocation() {
        return signerLocation;
    }

    public Optional<Date> getSigningDate() {
        return signingDate;
    }

    public Optional<ASiCContainerType> getContainerType() {
        return containerType;
    }

    public boolean isEn319Enabled() {
        return en319Enabled;
    }

    public Optional<TSPSource> getTspSource() {
        return tspSource;
    }

    public CertificateToken[] getCertificates() {
        return certificates;
    }

    public Optional<SigningProfileHolder> getVisualSignature() {
        return visualSignature;
    }
}
