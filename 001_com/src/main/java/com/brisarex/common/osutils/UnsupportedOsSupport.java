/*
 * Fallback for operating systems without their own implementation: every accessor throws
 * UnsupportedOperationException, so a caller on such a system fails at its first query of the user
 * name or of any directory.
 */
package com.brisarex.common.osutils;

public class UnsupportedOsSupport extends OsSupport {

    @Override
    public String getUserName() {
        throw new UnsupportedOperationException("Unsupported operating system.");
    }

    @Override
    public String getManualPath(String applicationPath) {
        throw new UnsupportedOperationException("Unsupported operating system.");
    }

    @Override
    public String getConfigDirectory() {
        throw new UnsupportedOperationException("Unsupported operating system.");
    }

    @Override
    public String getSharedDirectory() {
        throw new UnsupportedOperationException("Unsupported operating system.");
    }

}
