package com.brisarex.dortara.crypto.interfaces;

/**
 * Each getter gives the dotted OID string for its digest algorithm.
 */
public interface IAlgorithmOid
{
	/**
	 * Returns the OID for the SHA-1 algorithm
	 * 
	 * @return the SHA-1 OID
	 */
	String getSha1();

	/**
	 * Returns the OID for the SHA-256 algorithm
	 * 
	 * @return the SHA-256 OID
	 */
	String getSha256();

	/**
	 * Returns the OID for the SHA-384 algorithm
	 * 
	 * @return the SHA-384 OID
	 */
	String getSha384();

	/**
	 * Returns the OID for the SHA-512 algorithm
	 * 
	 * @return the SHA-512 OID
	 */
	String getSha512();
}
