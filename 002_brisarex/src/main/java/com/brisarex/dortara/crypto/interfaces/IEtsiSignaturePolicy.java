package com.brisarex.dortara.crypto.interfaces;

/**
 * Represents policy used for signing EtsiSignature
 */
public interface IEtsiSignaturePolicy
{
	/**
	 * Hashes the policy with the named algorithm.
	 */
	byte[] computeHashEtsiSignature( String hashAlgorithm ) throws Exception;

	byte[] getValue();

	String getOid();
}
