/*
 * Turns command-line words into static flags that other code reads; all three stay false until
 * parseArguments runs.
 */
package com.brisarex.dortara.app.utils;

import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

import app.flags.ThreadFlags;

public class StartupFlags {

    public static boolean debugMode = false;

    public static boolean crlUpdateDisabled = false;

    /**
     * Matching is exact and case-sensitive on whole arguments, so "--debug" does not set
     * debugMode. Each call overwrites all three flags, including resetting them to false.
     */
    public static void parseArguments(String[] args) {
        List<String> args2 = Arrays.asList(args);
        debugMode = args2.contains("debug");
        ThreadFlags.trustListDisabled = args2.contains("disableTrustThread");
        crlUpdateDisabled = args2.contains("disableRalsaLiaThread");
    }

    public static void showMessageIfEnabled(boolean showMessage, String message) {
        if (showMessage) {
            JOptionPane.showMessageDialog(null, message);
        }
    }
}
