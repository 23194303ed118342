/*
 * Remembers the folder that holds the code location of a class given at startup and hands it out
 * later, falling back to the working directory when init was never called.
 */
package com.brisarex.common;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ApplicationDirectory {
    private static final Logger logger = LogManager.getLogger(ApplicationDirectory.class);
    private static String applicationDirectory = null;

    private ApplicationDirectory() {
    }

    public static void init(final Class<?> aClass) {
        // The code-source URL path is percent-encoded, so it is decoded (for example %20 to a
        // space) before use as a File path; the parent of a jar is the folder that contains it.
        final String path = URLDecoder.decode(aClass.getProtectionDomain().getCodeSource().getLocation().getPath(), StandardCharsets.UTF_8);
        applicationDirectory = new File(path).getParentFile().getAbsolutePath();
    }

    public static String getApplicationDirectory() {
        if (applicationDirectory == null) {
            logger.warn("Aplikacny adresar QSignu nie je inicializovany!");
            // Nothing is cached here, so every call made before init logs the warning again.
            return new File(".").getAbsolutePath();
        }
        return applicationDirectory;
    }
}
