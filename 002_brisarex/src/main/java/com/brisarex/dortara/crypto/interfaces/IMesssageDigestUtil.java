/*
 * Declares an instance-level digest of a byte array under a named algorithm.
 */
package com.brisarex.dortara.crypto.interfaces;

import java.security.NoSuchAlgorithmException;

public interface IMesssageDigestUtil
{
	public byte[] digestNonStatic( String algo, byte[] data ) throws NoSuchAlgorithmException;
}
