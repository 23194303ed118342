package com.brisarex.dortara.crypto.policy;

/**
 * Revocation checking requirement of a signature policy (RFC 3125 EnuRevReq); the ordinal is the
 * encoded ENUMERATED value.
 */
public enum EnuRevReq {
  ClrCheck,
  OcspCheck,
  BothCheck,
  EitherCheck,
  NoCheck,
  Other
}
