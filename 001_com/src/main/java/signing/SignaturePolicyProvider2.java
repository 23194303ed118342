package signing;

import com.brisarex.dortara.exceptions.InvalidASN1Exception;

import java.security.NoSuchAlgorithmException;

/**
 * A signature policy document: its encoded bytes, its name, and the hash of its signed part.
 */
public interface SignaturePolicyProvider2 {

	/**
	 * computeSignedHash covers only the signed part, not all of these bytes.
	 */
	byte[] getPolicyBytes();

	String getPolicyName();

	/**
	 * Hash of the signed part of the policy with the digest algorithm given by its OID.
	 */
	byte[] computeSignedHash(String digestNameOid) throws NoSuchAlgorithmException, InvalidASN1Exception;
}
