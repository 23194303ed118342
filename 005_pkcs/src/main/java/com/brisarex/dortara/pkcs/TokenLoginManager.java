/*
 * An AutoCloseable handle that can also report whether it is closed.
 */
package com.brisarex.dortara.pkcs;

public interface TokenLoginManager extends AutoCloseable {
    boolean isClosed();
}
