/*
 * Signs a prepared digest info and supplies a public key; either call may throw any exception.
 */
package signing2;

import digest.DigestInfo2;

import java.security.PublicKey;

public interface SignatureExecutor
{
    byte[] executeSign(DigestInfo2 digestInfo) throws Exception;

    PublicKey getPublicKey() throws Exception;
}
