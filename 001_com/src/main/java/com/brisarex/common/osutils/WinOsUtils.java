/*
 * Reads, writes and deletes Windows registry entries by running the reg command-line tool and, for
 * queries, scanning its text output. Queries return an Optional that is absent when the requested
 * value type name does not appear in the output. Add and delete calls start the process without
 * waiting for it or checking its result.
 */
package com.brisarex.common.osutils;

import com.google.common.base.Optional;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class WinOsUtils {

    public enum RegValueTypeEnum {
        REG_SZ("REG_SZ"), REG_DWORD("REG_DWORD");

        public final String name;

        RegValueTypeEnum(String name) {
            this.name = name;
        }
    }

    public static Optional<String> queryRegistryValue(RegValueTypeEnum type, String regKey, String regValue) {
        return runRegQuery(type, String.format("%s /v %s", regKey, regValue));
    }

    public static Optional<String> queryDefaultValue(String regKey) {
        return runRegQuery(RegValueTypeEnum.REG_SZ, String.format("%s /ve", regKey));
    }

    /**
     * Reads all of standard output byte by byte, then takes everything after the first occurrence
     * of the type name and trims it. For example, the output line "    Path    REG_SZ    C:\App"
     * queried as REG_SZ yields "C:\App". A REG_DWORD value comes back as the text that reg prints,
     * not as a number.
     */
    private static Optional<String> runRegQuery(RegValueTypeEnum type, String args) {
        String cmd = String.format("reg query %s", args);
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            InputStream inputStream = process.getInputStream();
            int data = -1;
            StringWriter outWriter = new StringWriter();
            while ((data = inputStream.read()) != -1) {
                outWriter.write(data);
            }
            String output = outWriter.toString();
            int pos = output.indexOf(type.name);
            if (pos == -1) {
                return Optional.absent();
            }
            String regValue = output.substring(pos + type.name.length()).trim();
            return Optional.of(regValue);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Double quotes inside the value are escaped with a backslash before the value is wrapped in
     * quotes for /d. A null value is formatted as the text "null".
     */
    public static void setDefaultValue(String regKey, String value) {
        if (value != null) {
            value = value.replace("\"", "\\\"");
        }

        String args = String.format("%s /ve /f /d \"%s\"", regKey, value);
        runRegAdd(args);
    }

    /**
     * Unlike setDefaultValue, the value must not be null here, because replace is called on it
     * directly.
     */
    public static void setValue(String regKey, String key, String value) {
        value = value.replace("\"", "\\\"");

        String args = String.format("%s /v %s /f /d \"%s\"", regKey, key, value);
        runRegAdd(args);
    }

    private static void runRegAdd(String args) {
        String cmd = String.format("reg add %s", args);
        try {
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * /f makes reg delete the key without asking for confirmation.
     */
    public static void deleteKey(String key) {
        String cmd = String.format("reg delete %s /f", key);
        try {
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
