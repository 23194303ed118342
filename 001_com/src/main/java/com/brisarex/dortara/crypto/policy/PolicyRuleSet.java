/*
 * Parses a rule set sequence into five PolicyEntry lists, one for each tag from 0 through 4:
 * signer, commitment, certificate, timestamp and signature rules. Each element must be a tagged
 * object. Its explicit content is unwrapped as a sequence, and parseEntries turns each element of
 * that sequence into a PolicyEntry, keeping their order. The lists start empty, so a missing tag
 * gives an empty list rather than null.
 */
package com.brisarex.dortara.crypto.policy;

import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * PolicyRuleSet ASN.1 structure.
 * <p>
 * <pre>
 * PolicyRuleSet ::= SEQUENCE {
 *     signerRules     [0] EXPLICIT SEQUENCE SIZE (0..MAX) OF PolicyEntry OPTIONAL,
 *     commitmentRules [1] EXPLICIT SEQUENCE SIZE (0..MAX) OF PolicyEntry OPTIONAL,
 *     certRules       [2] EXPLICIT SEQUENCE SIZE (0..MAX) OF PolicyEntry OPTIONAL,
 *     timeStampRules  [3] EXPLICIT SEQUENCE SIZE (0..MAX) OF PolicyEntry OPTIONAL,
 *     sigRules        [4] EXPLICIT SEQUENCE SIZE (0..MAX) OF PolicyEntry OPTIONAL
 * }
 * </pre>
 */
public class PolicyRuleSet {
    /**
     * The getters return these lists themselves, so a change a caller makes to a returned list is
     * seen by later getter calls.
     */
    private LinkedList<PolicyEntry> signerRules;
    private LinkedList<PolicyEntry> commitmentRules;
    private LinkedList<PolicyEntry> certRules;
    private LinkedList<PolicyEntry> timestampRules;
    private LinkedList<PolicyEntry> signatureRules;

    public LinkedList<PolicyEntry> getSignerRules() {
        return signerRules;
    }

    public LinkedList<PolicyEntry> getCommitmentRules() {
        return commitmentRules;
    }

    public LinkedList<PolicyEntry> getCertRules() {
        return certRules;
    }

    public LinkedList<PolicyEntry> getTimestampRules() {
        return timestampRules;
    }

    public LinkedList<PolicyEntry> getSignatureRules() {
        return signatureRules;
    }

    public PolicyRuleSet(ASN1Encodable x) throws IOException {
        ASN1Sequence seq = (ASN1Sequence) x;

        // Initialize all rule lists as empty
        signerRules = new LinkedList<PolicyEntry>();
        commitmentRules = new LinkedList<PolicyEntry>();
        certRules = new LinkedList<PolicyEntry>();
        timestampRules = new LinkedList<PolicyEntry>();
        signatureRules = new LinkedList<PolicyEntry>();

        // Parse all tagged objects
        for (Enumeration<?> e = seq.getObjects(); e.hasMoreElements(); ) {
            // An untagged element fails this cast; a tag number above 4 matches no case and is
            // skipped without error.
            ASN1TaggedObject taggedObj = (ASN1TaggedObject) e.nextElement();

            switch (taggedObj.getTagNo()) {
                case 0: // signerRules [0]
                    // If the same tag appears twice, the later list replaces the earlier one
                    // instead of being added to it.
                    ASN1Encodable signerRulesSeq = ASN1Sequence.getInstance(taggedObj, true);
                    signerRules = parseEntries(signerRulesSeq);
                    break;

                case 1: // commitmentRules [1]
                    ASN1Encodable commitmentRulesSeq = ASN1Sequence.getInstance(taggedObj, true);
                    commitmentRules = parseEntries(commitmentRulesSeq);
                    break;

                case 2: // certRules [2]
                    ASN1Encodable certRulesSeq = ASN1Sequence.getInstance(taggedObj, true);
                    certRules = parseEntries(certRulesSeq);
                    break;

                case 3: // timeStampRules [3]
                    ASN1Encodable timestampRulesSeq = ASN1Sequence.getInstance(taggedObj, true);
                    timestampRules = parseEntries(timestampRulesSeq);
                    break;

                case 4: // sigRules [4]
                    ASN1Encodable sigRulesSeq = ASN1Sequence.getInstance(taggedObj, true);
                    signatureRules = parseEntries(sigRulesSeq);
                    break;
            }
        }
    }

    /**
     * Parse a sequence of PolicyEntry structures
     */
    private LinkedList<PolicyEntry> parseEntries(ASN1Encodable x) throws IOException {
        // Receives the unwrapped content of a single tag; an empty sequence gives an empty list,
        // for example [2] holding SEQUENCE {} leaves certRules empty.
        ASN1Sequence seq = (ASN1Sequence) x;
        LinkedList<PolicyEntry> entries = new LinkedList<PolicyEntry>();

        for (Enumeration<?> e = seq.getObjects(); e.hasMoreElements(); ) {
            ASN1Encodable entryX = (ASN1Encodable) e.nextElement();
            // Each element is passed to PolicyEntry unchanged; an IOException from it aborts the
            // parse of the whole rule set.
            PolicyEntry entry = new PolicyEntry(entryX);
            entries.add(entry);
        }

        return entries;
    }
}
