/*
 * Configures Log4j 2 to write to a size-rolled file under the logging folder and writes system and
 * path diagnostics to the log. configureLogging edits the live configuration of the current
 * LoggerContext in place, so it must run before the logging methods for their output to reach the
 * file. Property dumps pass through maskSecrets, which applies three regular expressions in turn
 * to hide passwords, PINs, keys and very long values.
 */
package com.brisarex.common;

import com.brisarex.dortara.qsigncommons.file.QFiles;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * Nastavenie loggovania a vypis systemovych informacii do logu.
 */
public final class LoggingConfig {
    private LoggingConfig() {
    }

    // na puzitie s metodou maskSecrets
    private static final Pattern secretTagPattern = Pattern.compile("<((?:\\w+:)?(?:password|pin|secondaryPin|pemKey|JKSToken))>([^<]*)</\\1>");
    /**
     * Matches 256 or more characters without '<' between a '>' and a '<', that is, long element
     * text.
     */
    private static final Pattern hugeTextPattern = Pattern.compile(">[^<]{256,}<");
    /** Riadok s kľúčom obsahujúcim password / passwd / secret + predpony (napr. ui.password, hsql.password) v tvare KEY=hodnota. */
    private static final Pattern secretLinePattern = Pattern.compile("(?im)^([^=\\r\\n]*(?:password|passwd|secret)[^=\\r\\n]*=).*$");

    public static String getLogFilePath() {
        return Paths.get(AppPaths.loggingFolder, "dortara_logging.log").toString();
    }

    /**
     * Funkcia nastavi loggovanie do rolujuceho suboru v adresari logov.
     */
    public static void configureLogging() {
        // The rolling appender writes into this folder, so it is created first.
        QFiles.createFolderIfNeeded(AppPaths.loggingFolder);

        // false asks for the context of the calling class loader; its Configuration is changed in
        // place, and the changes take effect only at updateLoggers.
        LoggerContext context = (LoggerContext)LogManager.getContext(false);
        Configuration config = context.getConfiguration();

        // konzolui prilis nevypisujeme
        config.getRootLogger().removeAppender("Console");

        // ostatne appendre
        PatternLayout patternLayout = PatternLayout.newBuilder().withPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} [%t] %-5level %logger{36}:%L %M - %msg%n").withConfiguration(config).build();
        // The active file rolls once it reaches 10 MB; the strategy keeps at most 10 archives
        // numbered through %i in the file pattern, and the .zip suffix makes Log4j compress them.
        SizeBasedTriggeringPolicy sizeBasedTriggeringPolicy = SizeBasedTriggeringPolicy.createPolicy("10MB");
        DefaultRolloverStrategy defaultRolloverStrategy = DefaultRolloverStrategy.newBuilder().withMax("10").withConfig(config).build();

        RollingFileAppender rollingFileAppender = RollingFileAppender.newBuilder().withFileName(getLogFilePath()).
                withFilePattern(Paths.get(AppPaths.loggingFolder, "dortara_logging-%i.log.zip").toString()).
                withAppend(true).withName("RollingFileAppender").
                withPolicy(sizeBasedTriggeringPolicy).withStrategy(defaultRolloverStrategy).withLayout(patternLayout).withImmediateFlush(true).
                build();
        // An appender must be started before it accepts events; adding it to the configuration
        // does not start it.
        rollingFileAppender.start();

        config.addAppender(rollingFileAppender);

        // The empty name returns the root logger configuration.
        LoggerConfig rootLoggerConfig = config.getLoggerConfig("");
        // With the appender filter at INFO and the root level at INFO, DEBUG and TRACE events from
        // loggers that inherit the root are dropped.
        rootLoggerConfig.addAppender(rollingFileAppender, Level.INFO, null);
        rootLoggerConfig.setLevel(Level.INFO);

        // The logger is added only when absent, so a level for eu.europa.esig from a configuration
        // file is kept; the new logger is additive, so its WARN and higher events still reach the
        // root appenders.
        boolean doSetLogger = !config.getLoggers().containsKey("eu.europa.esig");
        if (doSetLogger) {
            config.addLogger("eu.europa.esig", new LoggerConfig("eu.europa.esig", Level.WARN, true));
        }
        // Without this call, existing loggers keep their old configuration.
        context.updateLoggers();
    }

    public static void logSystemInformation() {
        Logger LOG = LogManager.getLogger(LoggingConfig.class);
        LOG.info("*************************** SYSTEM INFORMATIONS ***************************");
        // System properties may carry credentials, so they are masked before logging.
        LOG.info("System properties: \n{}", LoggingConfig.propertiesToMaskedString(System.getProperties()));

        // Informacie o pamati JVM
        Runtime rt = Runtime.getRuntime();
        LOG.info("Runtime.totalMemory = " + rt.totalMemory());
        LOG.info("Runtime.maxMemory = " + rt.maxMemory());
        LOG.info("Runtime.freeMemory = " + rt.freeMemory());
    }

    public static void logClientInformation() {
        Logger LOG = LogManager.getLogger(LoggingConfig.class);
        LOG.info("*************************** DORTARA CLIENT INFORMATIONS ***************************");
        LOG.info("DortaRa application folder = {}", ApplicationDirectory.getApplicationDirectory());
        LOG.info("DORTARA_HOME_FOLDER = {}", AppPaths.homeFolder);
        LOG.info("DORTARA_HOME_FOLDER_ALLUSERS = {}", AppPaths.allUsersHomeFolder);
        LOG.info("DORTARA_DATABASE_FOLDER = {}", AppPaths.databaseFolder);
        LOG.info("DORTARA_DATABASE_PATH = {}", AppPaths.databasePath);
        LOG.info("DORTARA_LICENSE_FOLDER = {}", AppPaths.licenseFolder);
        LOG.info("DORTARA_LOGGING_FOLDER = {}", AppPaths.loggingFolder);
        LOG.info("DORTARA_TEMPORARY_FOLDER = {}", AppPaths.temporaryFolder);
        LOG.info("DORTARA_CONFIG_FOLDER = {}", AppPaths.configFolder);
        LOG.info("USER_PREFERENCES_PATH = {}", AppPaths.userPreferencesPath);
        LOG.info("SERVICE_SETTINGS_PATH = {}", AppPaths.serviceSettingsPath);
        LOG.info("TRUSTED_RECORDS_SETTINGS_PATH = {}", AppPaths.trustedRecordsPath);
        LOG.info("DORTARA_DATABASE_SETTINGS_PATH = {}", AppPaths.databaseSettingsPath);
        LOG.info("REGISTRATION_CODE_PATH = {}", AppPaths.registrationFormPath);
        LOG.info("LICENSE_PATH = {}", AppPaths.licenseKeyPath);
        LOG.info("***************************************************************************");
    }

    /** Obsah stavových Properties (napr. System.getProperties()) s maskovanými citlivými hodnotami pre log. */
    public static String propertiesToMaskedString(Properties props) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // list writes one key=value line per property, the form secretLinePattern expects; the
        // PrintStream and the String both use the platform default charset, so the text converts
        // back unchanged.
        props.list(new PrintStream(out, true));
        return maskSecrets(new String(out.toByteArray()));
    }

    /**
     * Z reťazca (napr. z Properties.list()) vyhodí heslá a citlivé hodnoty:
     * <ul>
     *   <li>XML tagy: &lt;password&gt;, &lt;pin&gt;, &lt;secondaryPin&gt;, &lt;pemKey&gt;, &lt;JKSToken&gt; (aj s predponou) -> neprázdny obsah sa nahradí ***.</li>
     *   <li>Dlhé hodnoty medzi tagmi (256 a viac znakov) -> nahradia sa textom [dlha hodnota vynechana].</li>
     *   <li>Riadky s kľúčom password / passwd / secret (a predponami ako ui., hsql.) v tvare KEY=hodnota -> hodnota sa nahradí ***.</li>
     * </ul>
     * Poradie: najprv tagy, potom dlhé hodnoty, až potom riadky s heslom.
     */
    public static String maskSecrets(String str) {
        // appendReplacement takes a StringBuffer in this form; quoteReplacement keeps any '$' or
        // '\' in the rebuilt tag from being read as group references.
        StringBuffer sb = new StringBuffer();
        Matcher m = secretTagPattern.matcher(str);
        while (m.find()) {
            String secretRaw = m.group(2);
            // Empty tags stay empty so the log still shows whether a value was set.
            String secretVal = secretRaw.isEmpty() ? "" : "***";
            m.appendReplacement(sb, Matcher.quoteReplacement("<" + m.group(1) + ">" + secretVal + "</" + m.group(1) + ">"));
        }
        m.appendTail(sb);
        String result = sb.toString();

        result = hugeTextPattern.matcher(result).replaceAll(">[dlha hodnota vynechana]<");

        // $1 keeps the key and '=', and the rest of the line is replaced: "ui.password=abc"
        // becomes "ui.password=***".
        result = secretLinePattern.matcher(result).replaceAll("$1***");
        return result;
    }
}
