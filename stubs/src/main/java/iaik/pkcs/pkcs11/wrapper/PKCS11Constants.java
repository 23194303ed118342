// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11.wrapper;

/** Values from the PKCS#11 specification. */
public interface PKCS11Constants {

  long CKF_SERIAL_SESSION = 0x00000004L;

  long CKU_USER = 1L;

  long CKR_CRYPTOKI_ALREADY_INITIALIZED = 0x00000191L;
}
