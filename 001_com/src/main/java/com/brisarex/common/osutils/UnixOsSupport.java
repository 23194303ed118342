/*
 * Supplies Linux and other Unix paths and the user name for the OsSupport abstraction, and runs
 * mkdir, touch and chmod through sudo with a password supplied by the caller. The per-user config
 * directory sits under the user's home, while the shared directory is a fixed system location. The
 * SudoCommands methods are independent, and touch needs the directory that mkdir creates, so
 * mkdirAsRoot must run before touchAsRoot on a new path.
 */
package com.brisarex.common.osutils;

import com.brisarex.common.ApplicationDirectory;
import com.brisarex.common.AppPaths;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Linux, etc...
 */
public class UnixOsSupport extends OsSupport {
    private static final Logger log = LogManager.getLogger(UnixOsSupport.class);

    @Override
    public String getUserName() {
        return System.getProperty("user.name");
    }

    @Override
    public String getManualPath(String applicationPath) {
        // Resolves under the application directory, for example
        // <appdir>/doc/DortaRa_6_Pouzivatelska_prirucka.pdf.
        Path path = Paths.get(ApplicationDirectory.getApplicationDirectory(), "doc", "DortaRa_6_Pouzivatelska_prirucka.pdf");
        return path.toString();
    }

    @Override
    public String getConfigDirectory() {
        return Paths.get( AppPaths.userHome, ".Brisarex", "DortaRa6").toString();
    }

    @Override
    public String getSharedDirectory() {
        // Builds an absolute path from the platform separator, for example "/usr/share/dortara".
        return Paths.get(System.getProperty("file.separator") + "usr", "share", "dortara").toString();
    }


    public static class SudoCommands {

        /**
         * With -p, mkdir creates any missing parent directories and succeeds when the directory
         * already exists, so repeated calls do not fail.
         */
        public static void mkdirAsRoot(String path, char[] password) throws Exception {
            // mkdir -p "/usr/share/dortara/"
            runWithPassword(new String[] { "sudo", "-S", "mkdir", "-p", path }, password);
        }

        public static void touchAsRoot(String path, char[] password) throws Exception {
            // touch "/usr/share/dortara/abc.txt"
            runWithPassword(new String[] { "sudo", "-S", "touch", path }, password);
        }

        /**
         * The permissions string goes to chmod unchanged, so either an octal mode such as "777" or
         * a symbolic one such as "u+rw" is accepted.
         */
        public static void chmodAsRoot(String permissions, String path, char[] password) throws Exception {
            // chmod 777 "/usr/share/dortara/abc.txt"
            runWithPassword(new String[] { "sudo", "-S", "chmod", permissions, path }, password);
        }

        /**
         * Starts the command, writes the password to its standard input and, if the process is
         * still running, closes the input and waits for it. A non-zero exit status becomes a
         * DortaRaRuntimeException whose message is the process's standard output. When the process
         * has already ended by the time the password is written, the method returns without
         * reading its exit status.
         */
        private static void runWithPassword(String[] command, char[] password) throws Exception {
            Process mkdirProcess = Runtime.getRuntime().exec(command);
            OutputStream out = mkdirProcess.getOutputStream();

            // sudo -S reads the password from standard input, terminated by a newline
            out.write(new String(password).getBytes(StandardCharsets.UTF_8));
            out.write(10);

            if (mkdirProcess.isAlive()) {
                out.flush();
                out.close();

                if (mkdirProcess.waitFor() != 0) {
                    String message = readStreamText(mkdirProcess.getInputStream());
                    throw new DortaRaRuntimeException("Inštalácia licencie skončila s chybou: " + message);
                }
            }
        }
    }
}
