package com.brisarex.dortara.crypto.policy;

import java.util.List;

/**
 * The list is never filled here, so it remains null. The ASN.1 below describes the CommitmentRule
 * structure.
 */
public class CommitmentRules
{
	List<CommitmentRule> commitemmentRules;

}

/*
 * 
 * Commitment rules. CommitmentRules ::= SEQUENCE OF CommitmentRule
 * CommitmentRule ::= SEQUENCE { selCommitmentTypes [0] SelectedCommitmentTypes
 * OPTIONAL, selAttributes [1] SelAttributes OPTIONAL, selPolicies [2]
 * SelPolicies OPTIONAL, andOrs [3] SEQUENCE SIZE (1..MAX) OF AttributePresence
 * OPTIONAL, commAttributes [4] CommAttributes }
 * 
 * SelectedCommitmentTypes ::= SEQUENCE SIZE (1..MAX) OF SelectedCommitmentType
 * 
 * SelectedCommitmentType ::= OBJECT IDENTIFIER
 * 
 * SelAttributes ::= SEQUENCE SIZE (1..MAX) OF SelAttribute
 * 
 * SelAttribute ::= OBJECT IDENTIFIER
 * 
 * SelPolicies ::= SEQUENCE SIZE (1..MAX) OF SelPolicy
 * 
 * SelPolicy ::= IssuerSerial
 * 
 * CommAttributes ::= SEQUENCE SIZE (1..MAX) OF CommAttribute
 * 
 * CommAttribute ::= CHOICE { commitmentType [0] CommitmentType, mandatedSigned
 * [1] BOOLEAN }
 * 
 * CommitmentType ::= OBJECT IDENTIFIER
 * 
 */
