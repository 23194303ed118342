/*
 * Process-wide flags: whether the code runs under JUnit Jupiter, decided once at class load, and
 * which code variant, server or client, path resolution should assume, defaulting to SERVER.
 */
package com.brisarex.common;

import java.util.Arrays;

public class GlobalSettings {
    public enum CodeVersionEnum {
        SERVER,
        CLIENT
    }

    private static boolean runningInTest;

    static {
        // Runs on the first thread that touches this class, so detection sees only that thread's
        // stack at that moment.
        detectTestRun();
    }

    public static CodeVersionEnum codeVersion = CodeVersionEnum.SERVER;

    // Beh pod JUnit sa rozpozna podla triedy z balika org.junit.jupiter.api na zasobniku volani
    private static void detectTestRun() {
        for (StackTraceElement el : Arrays.asList(Thread.currentThread().getStackTrace())) {
            if (el.getClassName().startsWith("org.junit.jupiter.api.")) {
                runningInTest = true;
                return;
            }
        }
        runningInTest = false;
    }

    public static boolean isRunningInTest() {
        return runningInTest;
    }
}
