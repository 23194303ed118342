/*
 * Holds the recognized request arguments keyed by the Argument enum. They are built from a string
 * map whose keys are matched ignoring case, so serversettings fills ServerSettings and
 * unrecognized keys are dropped. validate checks that ServerSettings, Timeout, DocumentName and
 * SignId are present. The getters return raw strings, parsed booleans or Base64-decoded bytes, and
 * return null for anything absent. Both toString forms render key:value pairs for logging.
 */
package com.brisarex.dortara.webclient.models;

import com.brisarex.dortara.qsigncommons.string.QStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.sourceforge.migbase64.Base64;

public class AppArguments {

    /**
     * getName is the spelling compared, ignoring case, against incoming keys.
     */
    public enum Argument {
        //mandatory
        ServerSettings("ServerSettings"),
        Timeout("Timeout"),
        DocumentName("DocumentName"),
        SignId("SignId"),

        /**
         * These four are not checked by validate and may be absent.
         */
        SignaturePolicy("SignaturePolicy"),
        AllowUnqualifiedCertificates("AllowUnqualifiedCertificates"),
        BaseUri("BaseUri"),
        ServerVersion("ServerVersion");

        private final String name;

        Argument(String s) {
            name = s;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Null only when the constructor received a null map, in which case validate throws and the
     * getters return null.
     */
    private HashMap<Argument, String> arguments;

    public AppArguments(Map<String, String> arguments) {

        if (arguments == null) {
            return;
        }

        HashMap<Argument, String> result = new HashMap<>();
        // If two incoming keys differ only in case, the one iterated last wins, and HashMap
        // iteration order is not defined.
        for (String argument : arguments.keySet()) {
            if (argument.equalsIgnoreCase(Argument.ServerSettings.getName())) {
                result.put(Argument.ServerSettings, arguments.get(argument));
            }
            if (argument.equalsIgnoreCase(Argument.Timeout.getName())) {
                result.put(Argument.Timeout, arguments.get(argument));
            }
            if (argument.equalsIgnoreCase(Argument.DocumentName.getName())) {
                result.put(Argument.DocumentName, arguments.get(argument));
            }
            if (argument.equalsIgnoreCase(Argument.SignId.getName())) {
                result.put(Argument.SignId, arguments.get(argument));
            }

            if (argument.equalsIgnoreCase(Argument.SignaturePolicy.getName())) {
                result.put(Argument.SignaturePolicy, arguments.get(argument));
            }

            if (argument.equalsIgnoreCase(Argument.AllowUnqualifiedCertificates.getName())) {
                result.put(Argument.AllowUnqualifiedCertificates, arguments.get(argument));
            }

            if (argument.equalsIgnoreCase(Argument.BaseUri.getName())) {
                result.put(Argument.BaseUri, arguments.get(argument));
            }

            if (argument.equalsIgnoreCase(Argument.ServerVersion.getName())) {
                result.put(Argument.ServerVersion, arguments.get(argument));
            }
        }
        this.arguments = result;
    }

    /**
     * Checks presence only, so an empty value such as Timeout= in the query still passes.
     */
    public void validate() throws IllegalArgumentException {
        // All mandatory arguments should be here
        if (arguments == null) {
            throw new IllegalArgumentException("No arguments found");
        }
        if (!arguments.containsKey(Argument.ServerSettings)) {
            throw new IllegalArgumentException("Argument ServerSettings is missing");
        }
        if (!arguments.containsKey(Argument.Timeout)) {
            throw new IllegalArgumentException("Argument Timeout is missing");
        }
        if (!arguments.containsKey(Argument.DocumentName)) {
            throw new IllegalArgumentException("Argument DocumentName is missing");
        }
        if (!arguments.containsKey(Argument.SignId)) {
            throw new IllegalArgumentException("Argument SignId is missing");
        }
    }

    /**
     * An absent value gives null; a present value is true only for the text true in any letter
     * case, so yes or 1 give false.
     */
    public Boolean getBoolean(Argument argument) {
        if (arguments == null) {
            return null;
        }
        String bString = arguments.getOrDefault(argument, null);
        if (bString == null) {
            return null;
        }
        return Boolean.parseBoolean(bString);
    }

    public String getString(Argument argument) {
        if (arguments == null) {
            return null;
        }
        return arguments.getOrDefault(argument, null);
    }

    /**
     * A value for which QStrings.isNullOrEmpty holds gives null rather than an empty array.
     */
    public byte[] getData(Argument argument) {
        if (arguments == null) {
            return null;
        }
        String sData = arguments.getOrDefault(argument, null);
        if (QStrings.isNullOrEmpty(sData)) {
            return null;
        }
        return Base64.decode(sData);
    }

    @Override
    public String toString() {
        // Each entry renders as Key:value followed by a comma and a space, trailing one included:
        // {Timeout=30} gives "Timeout:30, ".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Argument, String> entry : arguments.entrySet()) {
            StringJoiner sj = new StringJoiner(":");
            sj.add(entry.getKey().toString());
            sj.add(entry.getValue());
            sb.append(sj.toString());
            sb.append(", ");
        }
        return sb.toString();
    }

    /**
     * Uses the same format for a raw string map and is used to log incoming arguments before they
     * are filtered.
     */
    public static String toString(Map<String, String> arguments) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : arguments.entrySet()) {
            StringJoiner sj = new StringJoiner(":");
            sj.add(entry.getKey());
            sj.add(entry.getValue());
            sb.append(sj.toString());
            sb.append(", ");
        }
        return sb.toString();
    }
}
