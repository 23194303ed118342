/*
 * Parses command-line arguments against a fixed set of jopt-simple options and reports which
 * options were given and their values. The static block registers every PARAMS constant once on
 * one shared parser. Each instance keeps both the raw argument array and the parsed OptionSet, and
 * addFlag re-parses the extended array so the two stay in step. toString and fromString join and
 * split the raw arguments on "###" so an argument set can travel as one string and be rebuilt.
 */
package com.brisarex.dortara.app.utils;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.install4j.api.Util;

import java.util.Arrays;

import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DortaRaArgs {
    private static final Logger log = LogManager.getLogger(DortaRaArgs.class);

    /**
     * Each constant's paramName is the option text that is actually parsed. It differs from the
     * constant name for documentUnlocked ("unlocked") and residentClient ("resident-client"), and
     * toString returns it, which addFlag relies on.
     */
    public enum PARAMS {
        help("help"),
        open("open"),
        tsChecked("tsChecked"),
        tsEnabled("tsEnabled"),
        sign("sign"),
        hashmode("hashmode"),
        signbatch("signbatch"),
        verify("verify"),
        in("in"),
        out("out"),
        outMetadata("outMetadata"),
        workingdir("workingdir"),
        documentUnlocked("unlocked"),
        wait("wait"),
        pdfSignFormat("pdfSignFormat"),
        signFormat("signFormat"),
        signSettingsLocked("signSettingsLocked"),
        ws("ws"),
        id("id"),
        getToken("getToken"),
        setToken("setToken"),
        signatureVersion("signatureVersion"),
        documentIdentifier("documentIdentifier"),
        residentClient("resident-client"),
        residentRequestId("residentRequestId"),
        residentResponseFile("residentResponseFile"),
        residentTimeoutMs("residentTimeoutMs"),
        qconversion("qconversion");

        public final String paramName;

        PARAMS(String paramName) {
            this.paramName = paramName;
        }

        @Override
        public String toString() {
            return paramName;
        }
    }

    private static final OptionParser parser = new OptionParser();

    static {
        // initialize OptionParser
        parser.accepts(PARAMS.help.paramName);
        parser.accepts(PARAMS.open.paramName);
        // An option declared withRequiredArg must be followed by a value; if the value is missing,
        // parse throws OptionException and the whole set falls back to defaults.
        parser.accepts(PARAMS.tsChecked.paramName).withRequiredArg();
        parser.accepts(PARAMS.tsEnabled.paramName).withRequiredArg();
        parser.accepts(PARAMS.wait.paramName);
        parser.accepts(PARAMS.pdfSignFormat.paramName).withRequiredArg();
        parser.accepts(PARAMS.signFormat.paramName).withRequiredArg();
        parser.accepts(PARAMS.signSettingsLocked.paramName).withRequiredArg();
        parser.accepts(PARAMS.qconversion.paramName).withRequiredArg();
        parser.accepts(PARAMS.residentClient.paramName);
        parser.accepts(PARAMS.residentRequestId.paramName).withRequiredArg();
        parser.accepts(PARAMS.residentResponseFile.paramName).withRequiredArg();
        parser.accepts(PARAMS.residentTimeoutMs.paramName).withRequiredArg();

        parser.accepts(PARAMS.ws.paramName).withRequiredArg();
        parser.accepts(PARAMS.id.paramName).withRequiredArg();
        // When ws is given, getToken and setToken must both be present too, or parsing fails and
        // falls back to an empty argument list.
        parser.accepts(PARAMS.getToken.paramName).requiredIf(PARAMS.ws.paramName).withRequiredArg();
        parser.accepts(PARAMS.setToken.paramName).requiredIf(PARAMS.ws.paramName).withRequiredArg();

        parser.accepts(PARAMS.sign.paramName);
        parser.accepts(PARAMS.hashmode.paramName);
        parser.accepts(PARAMS.signbatch.paramName);
        parser.accepts(PARAMS.verify.paramName);
        parser.accepts(PARAMS.in.paramName).withRequiredArg();
        parser.accepts(PARAMS.out.paramName).withRequiredArg();
        parser.accepts(PARAMS.outMetadata.paramName).withRequiredArg();
        parser.accepts(PARAMS.workingdir.paramName).withRequiredArg();
        parser.accepts(PARAMS.documentUnlocked.paramName);
        parser.accepts(PARAMS.signatureVersion.paramName).withRequiredArg();
        parser.accepts(PARAMS.documentIdentifier.paramName).withRequiredArg();
    }

    private OptionSet options;

    private String[] args;

    private DortaRaArgs(String[] args) {
        parseOptions(args);
    }

    /**
     * Stores args before parsing so toString and addFlag see the input. On an OptionException both
     * fields are replaced, so options is set whenever this returns normally.
     */
    private void parseOptions(String[] args) {
        this.args = args;
        try {
            options = parser.parse(args);
        } catch (OptionException e) {
            log.error(e.getMessage(), e);
            // The help text is shown as an error dialog, and the bad arguments are dropped
            // entirely rather than partly applied.
            MessageDialogs.showError(Util.getParentWindow(), app.bundles.StringBundles.commandLineStrings.help());
            // let's start with default configuration
            this.args = new String[0];
            this.options = parser.parse(this.args);
        } catch (Throwable t) {
            // Any other failure is rethrown unchecked, so construction fails instead of continuing
            // with no OptionSet.
            Throwables.propagate(t);
        }
    }

    public static DortaRaArgs create(String[] args) {
        return new DortaRaArgs(args);
    }

    public boolean hasParam(PARAMS param) {
        return this.options.has(param.paramName);
    }

    public boolean hasAnyParam(PARAMS... params) {
        for (PARAMS param : params) {
            if (hasParam(param)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the option is absent; for an option that takes an argument, the value is
     * the String given after it.
     */
    public Object getParamValue(PARAMS param) {
        return this.options.valueOf(param.paramName);
    }

    public void addFlag(PARAMS parameter) {
        // Appends "-" plus the option name, for example "-wait", to a copy of the arguments and
        // re-parses. Adding an option that needs an argument, such as in, makes parsing fail and
        // resets everything to no arguments.
        String[] args = ImmutableList.<String>builder().addAll(Arrays.asList(this.args)).add("-" + parameter).build().toArray(this.args);
        parseOptions(args);
    }

    @Override
    public String toString() {
        // Nulls are skipped, and fromString rebuilds the same array only if no argument itself
        // contains "###".
        return Joiner.on("###").skipNulls().join(args);
    }

    public static DortaRaArgs fromString(String serialized) {
        // Splits on every "###" and builds a fresh instance, so an unparseable string gets the
        // same help-dialog fallback as bad command-line input.
        return DortaRaArgs.create(Lists.newArrayList(Splitter.on("###").split(serialized)).toArray(new String[0]));
    }

    public String[] getArgs() {
        return args;
    }

}
