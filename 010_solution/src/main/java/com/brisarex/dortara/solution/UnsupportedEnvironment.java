/*
 * Fallback for operating systems without a folder layout. Both getters throw, so any path lookup
 * through this class fails as soon as AppPaths is loaded.
 */
package com.brisarex.dortara.solution;

public class UnsupportedEnvironment extends ApplicationOsEnvironment {
    @Override
    public String getDortaRaHomeFolder() {
        throw new UnsupportedOperationException("Unsupported operating system.");
    }

    @Override
    public String getDortaRaHomeFolder_allUsers() {
        throw new UnsupportedOperationException("Unsupported operating system.");
    }
}
