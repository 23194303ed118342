package com.brisarex.dortara.web.common;

import com.google.common.collect.ImmutableMap;

import eu.europa.esig.dss.enumerations.CommitmentTypeEnum;

import java.util.Map;

/**
 * Commitment types understood by this service, with a two-way mapping to the DSS
 * CommitmentTypeEnum.
 */
public enum CommitmentEnum {
    /**
     * NotSet is left out of both maps below, so it has no DSS counterpart.
     */
    NotSet, Origin, Receipt, Delivery, Sender, Approval, Creation;

    /**
     * Immutable lookup from each commitment to its DSS proof type. Any constant added to this enum
     * needs an entry here and a matching reverse entry below.
     */
    private static final Map<CommitmentEnum, CommitmentTypeEnum> dortaraToDssMap = ImmutableMap.<CommitmentEnum, CommitmentTypeEnum>builder()
        .put(CommitmentEnum.Approval, CommitmentTypeEnum.ProofOfApproval)
        .put(CommitmentEnum.Creation, CommitmentTypeEnum.ProofOfCreation)
        .put(CommitmentEnum.Delivery, CommitmentTypeEnum.ProofOfDelivery)
        .put(CommitmentEnum.Origin, CommitmentTypeEnum.ProofOfOrigin)
        .put(CommitmentEnum.Receipt, CommitmentTypeEnum.ProofOfReceipt)
        .put(CommitmentEnum.Sender, CommitmentTypeEnum.ProofOfSender)
        .build();

    /**
     * Reverse of dortaraToDssMap. The two maps must stay symmetric so that a value converted to DSS
     * and back returns unchanged.
     */
    private static final Map<CommitmentTypeEnum, CommitmentEnum> dssToDortaRaMap = ImmutableMap.<CommitmentTypeEnum, CommitmentEnum>builder()
        .put(CommitmentTypeEnum.ProofOfApproval, CommitmentEnum.Approval)
        .put(CommitmentTypeEnum.ProofOfCreation, CommitmentEnum.Creation)
        .put(CommitmentTypeEnum.ProofOfDelivery, CommitmentEnum.Delivery)
        .put(CommitmentTypeEnum.ProofOfOrigin, CommitmentEnum.Origin)
        .put(CommitmentTypeEnum.ProofOfReceipt, CommitmentEnum.Receipt)
        .put(CommitmentTypeEnum.ProofOfSender, CommitmentEnum.Sender)
        .build();

    /**
     * Returns null for NotSet. ImmutableMap.get also returns null for a null key rather than
     * throwing.
     */
    public static CommitmentTypeEnum toDssValue(CommitmentEnum ce) {
        return dortaraToDssMap.get(ce);
    }

    /**
     * Returns null for a DSS commitment type with no entry in dssToDortaRaMap, and for null input.
     */
    public static CommitmentEnum fromDssValue(CommitmentTypeEnum cte) {
        return dssToDortaRaMap.get(cte);
    }
}
