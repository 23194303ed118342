/*
 * A getter and setter pair through which an object exposes a replaceable TokenLoginManager.
 */
package com.brisarex.dortara.pkcs;

public interface TokenLoginManagerSupport {
    TokenLoginManager getTokenLoginManager();

    void setTokenLoginManager(TokenLoginManager tokenLoginManager);
}
