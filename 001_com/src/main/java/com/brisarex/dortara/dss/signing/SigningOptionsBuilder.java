/*
 * Collects signing settings one setter at a time and turns them into a SigningOptions in build().
 * Each setter stores its argument and returns the builder for chaining; nothing is validated, and
 * build() can be called repeatedly, reading the current state each time. Most setters take
 * ready-made Optionals, while the visual-signature holder is taken raw and wrapped during build().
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

/**
 * Mutable builder. Fields that are never set stay null; build() converts them to absent Optionals.
 */
public class SigningOptionsBuilder {

    private Optional<Policy> policy;
    private Optional<CommitmentTypeEnum> commitmentType;
    private Optional<SignerLocation> signerLocation;
    private Optional<Date> signingDate;
    /**
     * No setter assigns this field, so build() always passes absent for documents.
     */
    private Optional<List<DSSDocument>> documents;
    /**
     * Defaults to false, so EN 319 mode stays off unless setEn319Enabled(true) is called.
     */
    private boolean en319Enabled;
    private Optional<ASiCContainerType> containerType;
    private Optional<TSPSource> tspSource;
    /**
     * Handed to SigningOptions as the same array reference, null if never set.
     */
    private CertificateToken[] certificates;
    /**
     * Kept unwrapped here; build() wraps it with fromNullable.
     */
    private SigningProfileHolder visualSignature;

    public static SigningOptionsBuilder newBuilder() {
        return new SigningOptionsBuilder();
    }

    public SigningOptionsBuilder setPolicy(Optional<Policy> policy) {
        this.policy = policy;
        return this;
    }

    public SigningOptionsBuilder setCommitmentType(Optional<CommitmentTypeEnum> commitmentType) {
        this.commitmentType = commitmentType;
        return this;
    }

    public SigningOptionsBuilder setSignerLocation(Optional<SignerLocation> signerLocation) {
        this.signerLocation = signerLocation;
        return this;
    }

    public SigningOptionsBuilder setSigningDate(Optional<Date> signingDate) {
        this.signingDate = signingDate;
        return this;
    }

    public SigningOptionsBuilder setEn319Enabled(boolean en319Enabled) {
        this.en319Enabled = en319Enabled;
        return this;
    }

    public SigningOptionsBuilder setContainerType(Optional<ASiCContainerType> containerType) {
        this.containerType = containerType;
        return this;
    }

    public SigningOptionsBuilder setTspSource(Optional<TSPSource> tspSource) {
        this.tspSource = tspSource;
        return this;
    }

    public SigningOptionsBuilder setCertificates(CertificateToken[] certificates) {
        this.certificates = certificates;
        return this;
    }

    /**
     * Accepts null, which has the same effect as never calling this setter.
     */
    public SigningOptionsBuilder setVisualSignature(SigningProfileHolder visualSignature) {
        this.visualSignature = visualSignature;
        return this;
    }

    public SigningOptions build() {
        // Unset Optional fields are passed through as absent.
        return new SigningOptions(orAbsent(policy), orAbsent(commitmentType), orAbsent(signerLocation), orAbsent(signingDate), orAbsent(documents), en319Enabled, orAbsent(containerType), orAbsent(tspSource), certificates, Optional.fromNullable(visualSignature));
    }

    /**
     * Returns the given Optional itself when non-null, so an explicit Optional.absent() and a
     * field that was never set give the same result.
     */
    private static <T> Optional<T> orAbsent(Optional<T> value) {
        return value == null ? Optional.<T>absent() : value;
    }
}
