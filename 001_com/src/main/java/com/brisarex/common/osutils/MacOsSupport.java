/*
 * Supplies macOS paths and the user name for the OsSupport abstraction, and creates a file with
 * administrator rights through osascript. The config and shared directories resolve to the same
 * folder under the user's home. The manual path is built from ApplicationDirectory rather than
 * from the argument passed in.
 */
package com.brisarex.common.osutils;

import com.brisarex.common.ApplicationDirectory;
import com.brisarex.common.AppPaths;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.google.common.base.Throwables;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MacOsSupport extends OsSupport {
    private static final Logger log = LogManager.getLogger(MacOsSupport.class);

    @Override
    public String getUserName() {
        return System.getProperty("user.name");
    }

    @Override
    public String getManualPath(String appPath) {
        return Paths.get(new File(ApplicationDirectory.getApplicationDirectory()).getAbsolutePath(), "doc", "DortaRa_6_Pouzivatelska_prirucka.pdf").toString();
    }

    @Override
    public String getConfigDirectory() {
        return Paths.get(AppPaths.userHome, ".Brisarex", "DortaRa6").toString();
    }

    @Override
    public String getSharedDirectory() {
        return getConfigDirectory();
    }


    /**
     * Runs one osascript command that asks for administrator rights and, in a single shell script,
     * creates the parent directory, creates the file and sets its mode to 777. A non-zero exit
     * status becomes a DortaRaRuntimeException that carries the process's standard output. Every
     * exception, checked or not, is rethrown unchecked through Throwables.propagate.
     */
    public static void createFileAsAdmin(File file) {
        try {
            String[] mkdir = new String[] { "osascript", "-e",
                "do shell script \"mkdir -p \'" + file.getParent() + "\'; touch \'" + file.getAbsolutePath() + "\'; chmod 777 \'" + file.getAbsolutePath() + "\'\" with prompt \"Uloženie licencie.\" with administrator privileges" };
            Process mkdirProcess = Runtime.getRuntime().exec(mkdir);

            OutputStream out = mkdirProcess.getOutputStream();
            out.flush();
            out.close();

            if (mkdirProcess.waitFor() != 0) {
                String message = readStreamText(mkdirProcess.getInputStream());
                throw new DortaRaRuntimeException("Inštalácia licencia skončila s chybou: " + message);
            }
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

}
