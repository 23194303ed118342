/*
 * Sets up file logging for the application and writes a snapshot of its environment to that log.
 * configureFileLogger attaches a size-rolled file appender, kept under the system temporary
 * folder, to the root logger. It should run before logSystemInformation if that snapshot is meant
 * to reach the file. logSystemInformation reports system properties, JVM memory and manifest
 * attributes, and renders the properties with propertiesToText.
 */
package com.brisarex.dortara.webclient.utils;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import com.brisarex.dortara.projectversions.ManifestReader;
import com.brisarex.dortara.qsigncommons.file.QFiles;
import com.brisarex.dortara.webclient.Startup;

import java.nio.file.Paths;
import java.util.Date;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.stream.Collectors;

import org.slf4j.LoggerFactory;

public final class LoggingUtils {

    private LoggingUtils() {
    }

    public static final Integer LOG_FILE_MAXSIZE_MB = 3;
    /**
     * Folder under java.io.tmpdir that holds both the active log file and its rolled archives.
     */
    public static final String ESIGNER_LOGGING_FOLDER = Paths.get(System.getProperty("java.io.tmpdir"), "dortara-esigner").toString();
    public static final String LOG_FILENAME = "esigner_logging.log";
    /**
     * %i is replaced by each archive's fixed-window index, and the .zip suffix makes logback
     * compress the rolled files.
     */
    public static final String ROLLING_FILENAME_PATTERN = "esigner_logging.%i.log.zip";
    public static final String PATTERN = "%date [%thread]  %-5level %class{36}:%L %M - %msg%n";

    public static String getLogFilePath() {
        return Paths.get(ESIGNER_LOGGING_FOLDER, LOG_FILENAME).toString();
    }

    public static void configureFileLogger() {
        // The folder must exist before the appender opens its file inside it.
        QFiles.createFolderIfNeeded(ESIGNER_LOGGING_FOLDER);
        // The cast requires SLF4J to be bound to logback; any other binding fails here with
        // ClassCastException.
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        RollingFileAppender<ILoggingEvent> rfAppender = new RollingFileAppender<>();
        rfAppender.setContext(loggerContext);
        rfAppender.setFile(getLogFilePath());

        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setContext(loggerContext);
        // The parent appender must be set before start, because the policy takes the active file
        // name from it when rolling.
        rollingPolicy.setParent(rfAppender);
        rollingPolicy.setFileNamePattern(Paths.get(ESIGNER_LOGGING_FOLDER, ROLLING_FILENAME_PATTERN).toString());
        rollingPolicy.start();

        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<ILoggingEvent>();
        triggeringPolicy.setMaxFileSize(FileSize.valueOf(LOG_FILE_MAXSIZE_MB + "MB"));
        triggeringPolicy.start();

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(loggerContext);
        encoder.setPattern(PATTERN);
        encoder.start();

        rfAppender.setEncoder(encoder);
        rfAppender.setRollingPolicy(rollingPolicy);
        rfAppender.setTriggeringPolicy(triggeringPolicy);

        // The appender is started only after the encoder and both policies have been attached and
        // started.
        rfAppender.start();

        Logger logbackLogger = loggerContext.getLogger(Logger.ROOT_LOGGER_NAME);
        // Level ALL on the root logger passes every event to this appender and to any appenders
        // already on root.
        logbackLogger.setLevel(Level.ALL);
        logbackLogger.addAppender(rfAppender);
    }

    public static void logSystemInformation() {
        org.slf4j.Logger log = LoggerFactory.getLogger(LoggingUtils.class);
        // Only the property dump is guarded, since building it converts, sorts and joins every
        // system property.
        if (log.isInfoEnabled()) {
            log.info("*************************** SYSTEM INFORMATIONS ***************************");
            // Passing the line separator as the first argument puts the property list on lines of
            // its own.
            log.info("System properties: {} {}", System.getProperty("line.separator"), propertiesToText(System.getProperties()));
        }

        Runtime runtime = Runtime.getRuntime();
        // Runtime reports these three figures in bytes.
        log.info("Runtime.totalMemory = {}", runtime.totalMemory());
        log.info("Runtime.maxMemory = {}", runtime.maxMemory());
        log.info("Runtime.freeMemory = {}", runtime.freeMemory());

        try {
            ManifestReader manifestReader = new ManifestReader(Startup.class);
            log.info("Implementation-Title: {}", manifestReader.getAttribute(Attributes.Name.IMPLEMENTATION_TITLE));
            log.info("Implementation-Version: {}", manifestReader.getAttribute(Attributes.Name.IMPLEMENTATION_VERSION));
            log.info("Implementation-Vendor: {}", manifestReader.getAttribute(Attributes.Name.IMPLEMENTATION_VENDOR));
            log.info("Implementation-Build: {}", manifestReader.getAttribute("Implementation-Build"));
            // Time-Stamp is read as milliseconds since the epoch; a non-numeric value makes
            // Long.parseLong throw into the catch below, after the earlier attributes were already
            // logged.
            log.info("Time-Stamp: {}", new Date(Long.parseLong(manifestReader.getAttribute("Time-Stamp"))));
        } catch (Exception e) {
            log.error("Cannot read manifest file", e);
        }
    }

    /**
     * Each entry becomes key=value, the lines are sorted as whole strings and joined with \n, so
     * {b=2, a=1} gives "a=1\nb=2"; an empty set gives an empty string.
     */
    public static String propertiesToText(Properties properties) {
        return properties.entrySet().stream()
                .map(e -> e.getKey().toString() + "=" + e.getValue().toString()).sorted()
                .collect(Collectors.joining("\n"));
    }

}
