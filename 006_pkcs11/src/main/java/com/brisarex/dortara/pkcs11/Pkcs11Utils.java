/*
 * Returns slot identifiers for a tokenPresent flag and can be closed through try-with-resources.
 */
package com.brisarex.dortara.pkcs11;

import java.util.List;

public interface Pkcs11Utils extends AutoCloseable {
  List<Long> getSlotList(boolean tokenPresent);
}
