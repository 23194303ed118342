package com.brisarex.dortara.web.common;

/**
 * Container a signature is created in or was found in.
 */
public enum ContainerType {
  /**
   * valueOf and name() use these exact, case-sensitive names, so renaming a constant changes every
   * lookup by name.
   */
  Implicit, ZEP_SK, ZEP_SK_INTERNAL, XAdES_ETSI, XAdES_SK, ASiCs, ASiCe, PAdES
}
