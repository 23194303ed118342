package com.brisarex.crypto.signcontainers.xades.xades_sk;

/**
 * Version of the Slovak XAdES ZEP format.
 */
public enum XadesSkVersion {
	/**
	 * Declared oldest first, so ordinal order follows version order.
	 */
	V1_0,
	V1_1,
	V2_0
}
