package com.brisarex.dortara.crypto.policy;

/**
 * No fields are parsed yet. The ASN.1 below shows the related definitions.
 */
public class CommitmentRule
{

}

/*
 * 
 * 
 * TrustAnchorList ::= SEQUENCE SIZE (1..MAX) OF TrustAnchor
 * 
 * AlgorithmConstraints ::= SEQUENCE SIZE (1..MAX) OF AlgAndLength
 * 
 * AlgAndLength ::= SEQUENCE { oid OBJECT IDENTIFIER,
 * 
 * keyLength INTEGER OPTIONAL }
 * 
 * CmsAttrs ::= SEQUENCE SIZE (1..MAX) OF OBJECT IDENTIFIER
 */
