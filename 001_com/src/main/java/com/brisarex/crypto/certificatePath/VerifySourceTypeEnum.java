package com.brisarex.crypto.certificatePath;

/**
 * What the verified certificate path belongs to.
 */
public enum VerifySourceTypeEnum {
    CommonSignature,
    Timestamp,
    TrustedList
}
