/*
 * Upgrades a local file-based H2 database in place when its on-disk layout is older than the
 * current driver expects, and leaves every other JDBC configuration untouched. migrateProperties
 * parses the configured URL into an H2Url, detectMigrationTrigger decides from the files on disk
 * whether work is needed, and migrateLocalDatabase then drives a fixed chain of child JVM
 * processes. That chain is cleanup SQL and compaction with the older driver jar, a script export,
 * a rewrite of that script in this process, and an import with the current driver into a
 * side-by-side file set, which is finally swapped in over the originals. Static atomic flags let
 * the migration body run at most once per process and replay the first failure to later callers.
 */
package ixnelor;

import com.brisarex.dortara.database.exceptions.InitDatabaseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Migrates a local file-based H2 database from a legacy format to the current one.
 * <p>
 * The legacy bundled H2 driver is run in a separate JVM process to clean up, compact and export the old database.
 * The current H2 driver is run in another JVM process to create the migrated database from the exported script.
 * Separate JVMs are used because the legacy and current H2 driver classes use the same names.
 */
final class LegacyH2Migration {
    private static final Logger LOG = LogManager.getLogger(LegacyH2Migration.class);

    /**
     * Finds the first "format:" followed by digits. The leading word boundary means "xformat:3" is
     * not matched but " format:3" yields group "3".
     */
    private static final Pattern FORMAT_PATTERN = Pattern.compile("\\bformat:(\\d+)");
    /**
     * Second-resolution suffix appended to backup file names during the swap.
     */
    private static final DateTimeFormatter BACKUP_TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
    /**
     * Every file suffix one database base path can own. It is used to clear leftover migrated
     * files and to move both originals and migrated files during the swap.
     */
    private static final String[] DB_FILE_SUFFIXES = { ".mv.db", ".h2.db", ".trace.db" };
    /**
     * Set by the first caller that finds a trigger and never reset, so the migration body runs at
     * most once in this JVM.
     */
    private static final AtomicBoolean migrationStarted = new AtomicBoolean(false);
    /**
     * Becomes true only after the swap and cleanup have finished; read through isMigrated.
     */
    private static final AtomicBoolean migrationDone = new AtomicBoolean(false);
    /**
     * Holds the first InitDatabaseException raised by a migration attempt; later failures never
     * replace it.
     */
    private static final AtomicReference<InitDatabaseException> firstMigrationFailure = new AtomicReference<>();

    /**
     * This and the next three patterns are matched against the trimmed, upper-cased line, so each
     * must match the whole statement from its first keyword.
     */
    private static final Pattern PRIMARY_KEY_LOB_PATTERN = Pattern.compile("^CREATE\\s+PRIMARY\\s+KEY\\s+SYSTEM_LOB_.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern INDEX_LOB_PATTERN = Pattern.compile("^CREATE\\s+(UNIQUE\\s+)?INDEX\\s+SYSTEM_LOB_.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern LOB_STREAM_TABLE_PATTERN = Pattern.compile("^CREATE\\s+TABLE\\s+IF\\s+NOT\\s+EXISTS\\s+SYSTEM_LOB_STREAM\\(.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern ALIAS_COMBINE_PATTERN = Pattern.compile("^(CREATE|DROP)\\s+ALIAS\\s+IF\\s+(NOT\\s+EXISTS|EXISTS)\\s+SYSTEM_COMBINE_(BLOB|CLOB).*", Pattern.CASE_INSENSITIVE);
    /**
     * Matches only a complete CALL line with the literal argument -1, optionally ending in a
     * semicolon.
     */
    private static final Pattern CALL_COMBINE_PATTERN = Pattern.compile("^CALL\\s+SYSTEM_COMBINE_(BLOB|CLOB)\\(-1\\);?\\s*$", Pattern.CASE_INSENSITIVE);
    /**
     * Applied to the raw statement with find(), so several references on one line are each
     * replaced; group 1 is the numeric id looked up in the assembled LOB map.
     */
    private static final Pattern COMBINE_BLOB_PATTERN = Pattern.compile("SYSTEM_COMBINE_BLOB\\((\\d+)\\)", Pattern.CASE_INSENSITIVE);

    private LegacyH2Migration() {
    }

    /**
     * Always works on a copy, so the caller's Properties object is never modified. For a non-local
     * or non-H2 URL the copy is returned unchanged. For a local file URL the URL property is
     * rewritten even when no migration was needed.
     */
    static Properties migrateProperties(final Properties properties) throws InitDatabaseException {
        final Properties normalizedProperties = copyProperties(properties);
        final Optional<H2Url> maybeLocalUrl = parseLocalUrl(normalizedProperties);
        if (maybeLocalUrl.isEmpty()) {
            LOG.info("H2 migration skipped: configured database is not a local file-based H2 database.");
            return normalizedProperties;
        }

        final H2Url localUrl = maybeLocalUrl.get();
        migrateLocalDatabase(localUrl, normalizedProperties);
        // The rewritten URL is the normalized form from H2Url.toJdbcUrl, so
        // "jdbc:h2:~/data/app;AUTO_SERVER=TRUE" becomes "jdbc:h2:file:" plus the expanded home
        // path plus ";AUTO_SERVER=TRUE".
        normalizedProperties.setProperty("jakarta.persistence.jdbc.url", localUrl.toJdbcUrl());
        return normalizedProperties;
    }

    /**
     * Returns empty unless the URL starts with "jdbc:h2:" (case-sensitive) and names an on-disk
     * path. The location is everything before the first ';' and the options are everything after
     * it.
     */
    static Optional<H2Url> parseLocalUrl(final Properties properties) {
        final String jdbcUrl = properties.getProperty("jakarta.persistence.jdbc.url");
        if (jdbcUrl == null || !jdbcUrl.startsWith("jdbc:h2:")) {
            return Optional.empty();
        }

        final String urlRest = jdbcUrl.substring("jdbc:h2:".length());
        String location = urlRest;
        String optionsString = "";
        final int optionIndex = urlRest.indexOf(';');
        if (optionIndex >= 0) {
            location = urlRest.substring(0, optionIndex);
            optionsString = urlRest.substring(optionIndex + 1);
        }

        final String lowerLocation = location.toLowerCase(Locale.ROOT);
        // Memory, remote and zip locations cannot be migrated by moving files, so they are
        // reported as non-local.
        if (lowerLocation.startsWith("mem:") || lowerLocation.startsWith("tcp:") || lowerLocation.startsWith("ssl:") || lowerLocation.startsWith("zip:")) {
            return Optional.empty();
        }

        String pathPart = location;
        // The "file:" prefix is matched case-insensitively through lowerLocation but cut from the
        // original string, so the path keeps its own case.
        if (lowerLocation.startsWith("file:")) {
            pathPart = location.substring("file:".length());
        }
        // Only a leading "~/" or "~\" is expanded. substring(1) keeps the separator, so "~/db/app"
        // becomes user.home + "/db/app", while "~" alone or "~other" is left as written.
        if (pathPart.startsWith("~/") || pathPart.startsWith("~\\")) {
            pathPart = System.getProperty("user.home") + pathPart.substring(1);
        }

        // Covers URLs such as "jdbc:h2:file:" or "jdbc:h2:;X=1" that leave no path to migrate.
        if (pathPart.isEmpty()) {
            return Optional.empty();
        }

        // Options keep their insertion order so toJdbcUrl writes them back in the order they were
        // configured.
        final LinkedHashMap<String, String> options = parseUrlOptions(optionsString);
        return Optional.of(new H2Url(jdbcUrl, Paths.get(pathPart), options));
    }

    /**
     * Returns at once when no trigger is found. Otherwise it runs each step in order, and any step
     * that throws stops the chain before the swap, so the original files stay where they were.
     */
    private static void migrateLocalDatabase(final H2Url currentUrl, final Properties properties) throws InitDatabaseException {
        final MigrationTrigger trigger = detectMigrationTrigger(currentUrl, properties);
        if (trigger == MigrationTrigger.NONE) {
            return;
        }

        // Only the caller that flips the flag proceeds. A concurrent or later caller that still
        // sees a trigger gets an exception from previousMigrationFailure, which carries the
        // generic message if nothing has been cached yet.
        if (!migrationStarted.compareAndSet(false, true)) {
            throw previousMigrationFailure();
        }

        try {
            // Both jars are located before any file is touched, so a missing jar fails without
            // side effects.
            final Path legacyH2Jar = findLegacyH2Jar().orElseThrow(() -> new InitDatabaseException("Legacy H2 migration required, but h2-1.4.197.jar was not found."));
            final Path currentH2Jar = currentH2DriverJar().orElseThrow(() -> new InitDatabaseException("Unable to locate the current H2 driver jar for database migration."));

            // Work files sit beside the database. A base path of /data/app gives
            // /data/app-h2-migration-export.sql and migrated files named
            // /data/app-h2-migrated.mv.db and so on.
            final Path exportScript = Paths.get(currentUrl.basePath + "-h2-migration-export.sql");
            final Path migratedBasePath = Paths.get(currentUrl.basePath + "-h2-migrated");
            // Leftovers from an earlier interrupted run are removed so the import writes into an
            // empty target and stale files cannot be swapped in later.
            deleteMigrationArtifacts(exportScript, migratedBasePath);

            LOG.warn("Migrating local H2 database from legacy format. basePath={}, trigger={}", currentUrl.basePath, trigger);

            // The legacy driver reads the source without MODE or NON_KEYWORDS. MV_STORE=FALSE is
            // added only for the PageStore trigger, while for LEGACY_MV_STORE any configured
            // MV_STORE option is kept.
            final H2Url sourceRead = currentUrl.withMvStoreOption(trigger == MigrationTrigger.LEGACY_PAGE_STORE);
            // The import target keeps the configured options but points at the side-by-side base
            // path and uses the legacy-mode option set, which drops MV_STORE.
            final H2Url target = currentUrl.withBasePath(migratedBasePath).withLegacyMode();

            // Cleanup runs before compaction so the deleted rows are compacted away and never
            // reach the export script.
            runLegacyCrlCleanup(legacyH2Jar, sourceRead, properties);
            compactLegacyDatabase(legacyH2Jar, sourceRead, properties);
            runProcess(buildScriptExportCommand(legacyH2Jar, sourceRead, properties, exportScript), "H2 Script export");
            // The script must be rewritten before import because the current driver is fed the
            // sanitized file, not the raw export.
            sanitizeExportScript(exportScript);
            runProcess(buildRunScriptCommand(currentH2Jar, target, properties, exportScript), "H2 RunScript import");
            // The migrated files are opened with the current driver before the originals are
            // moved, so a target that cannot be opened aborts the migration with the originals
            // still in place.
            validateWithCurrentDriver(target, properties);

            final List<Path> backups = swapMigratedFiles(currentUrl.basePath, migratedBasePath);
            cleanupAfterMigration(exportScript, backups);
            migrationDone.set(true);
            LOG.info("Local H2 database migration completed successfully. basePath={}", currentUrl.basePath);
        } catch (final InitDatabaseException e) {
            // Routes the failure through the process-wide cache so this caller and later callers
            // see the same first failure.
            throw cacheFailure(e);
        }
    }

    /**
     * True only after a migration finished in this process; stays false when no trigger was found.
     */
    static boolean isMigrated() {
        return migrationDone.get();
    }

    /**
     * Builds a new exception on each call. If a failure has been cached it is wrapped as the cause
     * and its message is repeated; otherwise a generic message is used.
     */
    static InitDatabaseException previousMigrationFailure() {
        final InitDatabaseException cause = firstMigrationFailure.get();
        if (cause == null) {
            return new InitDatabaseException("H2 migration already failed earlier in this process. Restart the application after fixing the migration issue.");
        }
        return new InitDatabaseException("Previous H2 migration attempt failed earlier in this process: " + cause.getMessage(), cause);
    }

    static InitDatabaseException cacheFailure(final InitDatabaseException exception) {
        // updateAndGet keeps an existing value, so only the first exception is ever stored.
        final InitDatabaseException cachedException = firstMigrationFailure.updateAndGet(current -> current != null ? current : exception);
        LOG.error("Caching first H2 migration failure for this process: {}", cachedException.getMessage(), cachedException);
        // The first failure is returned as is. A later one is replaced by a wrapper of the stored
        // failure so every caller reports the same root cause.
        return cachedException == exception ? exception : previousMigrationFailure();
    }

    /**
     * Checks are ordered from cheapest to most expensive. An existing .h2.db file wins even when a
     * .mv.db file is also present. A missing .mv.db file means there is nothing to migrate. A
     * readable header can skip the driver open, and only then is the file actually opened.
     */
    private static MigrationTrigger detectMigrationTrigger(final H2Url currentUrl, final Properties properties) throws InitDatabaseException {
        if (Files.exists(Paths.get(currentUrl.basePath + ".h2.db"))) {
            LOG.warn("H2 migration trigger detected: legacy PageStore file found at {}", currentUrl.basePath + ".h2.db");
            return MigrationTrigger.LEGACY_PAGE_STORE;
        }

        final Path mvStoreFile = Paths.get(currentUrl.basePath + ".mv.db");
        if (!Files.exists(mvStoreFile)) {
            return MigrationTrigger.NONE;
        }

        if (isCurrentFormatMvStore(mvStoreFile)) {
            LOG.info("H2 migration check: {} is a current-format MVStore (header format>={}); skipping redundant current-driver validation open.", mvStoreFile, 2);
            return MigrationTrigger.NONE;
        }

        try {
            // Opening with the current driver in legacy mode is the final test. A successful open
            // means the file is already readable and no migration is needed.
            validateWithCurrentDriver(currentUrl.withLegacyMode(), properties);
            return MigrationTrigger.NONE;
        } catch (final InitDatabaseException e) {
            // Only the cause is classified; it is the SQLException wrapped by
            // validateWithCurrentDriver.
            if (isLegacyFormatError(e.getCause())) {
                LOG.warn("H2 migration trigger detected: current driver could not open {} due to legacy format: {}", mvStoreFile, e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
                return MigrationTrigger.LEGACY_MV_STORE;
            }

            // Any other open failure is rethrown without touching the migration flags, so the
            // configuration error surfaces as is instead of starting a migration.
            LOG.error("H2 migration check failed for {} with a non-migration error.", mvStoreFile, e);
            throw e;
        }
    }

    /**
     * Fast-path check used before the current-driver validation open of an existing MVStore file.
     * <p>
     * Controlled via the system property {@code dortara.db.skipRedundantCurrentDriverValidation} (default: enabled).
     */
    static boolean isCurrentFormatMvStore(final Path path) {
        // The && short-circuits, so the file header is never read when the skip is disabled and
        // the caller falls through to the driver open.
        return isValidationSkipped() && hasCurrentMvStoreHeader(path);
    }

    private static boolean isValidationSkipped() {
        // Boolean.parseBoolean accepts only "true" in any letter case, so a value such as "yes" or
        // "1" disables the fast path; an unset property means enabled.
        return Boolean.parseBoolean(System.getProperty("dortara.db.skipRedundantCurrentDriverValidation", "true"));
    }

    /**
     * Reads only the first bytes of the file and checks the {@code format:} value of the MVStore header
     * (at least 2), without opening the store.
     */
    static boolean hasCurrentMvStoreHeader(final Path path) {
        // Every failure, including an I/O error, yields false, which sends the caller to the
        // slower driver open instead of aborting.
        try {
            if (!Files.exists(path)) {
                return false;
            }

            // The first 4096 bytes are read; a shorter file gives a shorter array, and an empty
            // file gives none.
            final byte[] headerBytes = readHeaderBytes(path, 4096);
            if (headerBytes.length == 0) {
                return false;
            }

            // ISO-8859-1 maps each byte to exactly one char, so binary header bytes never cause
            // decoding errors. A header containing "format:1" gives 1 and returns false,
            // "format:2" gives 2 and returns true, and no match gives null and returns false.
            final Integer format = parseFormatVersion(new String(headerBytes, StandardCharsets.ISO_8859_1));
            return format != null && format.intValue() >= 2;
        } catch (final Exception e) {
            LOG.warn("Fast MVStore header check failed for {}; falling back to current-driver validation. Reason: {}", path, e.toString());
            return false;
        }
    }

    /**
     * Returns null for null input, for text without a match, and for digits too large for an int,
     * for example "format:99999999999".
     */
    static Integer parseFormatVersion(final String headerText) {
        if (headerText == null) {
            return null;
        }

        final Matcher matcher = FORMAT_PATTERN.matcher(headerText);
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group(1));
            } catch (final NumberFormatException ignored) {
                return null;
            }
        }

        return null;
    }

    /**
     * read may return fewer bytes than requested, so the loop keeps filling the buffer until it is
     * full or the stream ends.
     */
    private static byte[] readHeaderBytes(final Path path, final int maxBytes) throws IOException {
        try (var in = Files.newInputStream(path)) {
            final byte[] buffer = new byte[maxBytes];
            int offset = 0;
            while (offset < maxBytes) {
                final int read = in.read(buffer, offset, maxBytes - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }

            // A full read returns the buffer itself. A 100-byte file returns a copy of length 100,
            // so callers never see trailing zero bytes.
            return offset == maxBytes ? buffer : Arrays.copyOf(buffer, offset);
        }
    }

    /**
     * The pattern-matching instanceof also returns false for null. Matching is case-insensitive on
     * substrings of the message, so any message containing one of the listed phrases counts as a
     * legacy-format error.
     */
    static boolean isLegacyFormatError(final Throwable throwable) {
        if (!(throwable instanceof SQLException sqlException)) {
            return false;
        }

        final String message = sqlException.getMessage();
        if (message == null) {
            return false;
        }

        final String lower = message.toLowerCase(Locale.ROOT);
        return lower.contains("unsupported database file version")
                || lower.contains("file version")
                || lower.contains("write format")
                || lower.contains("old database")
                || lower.contains("wrong user version")
                || lower.contains("invalid file header");
    }

    /**
     * Uses DriverManager in this JVM, so the current driver on the runtime classpath does the
     * open. The connection is closed at once, and user and password default to empty strings when
     * not configured. A failing close is also wrapped as an open failure.
     */
    private static void validateWithCurrentDriver(final H2Url url, final Properties properties) throws InitDatabaseException {
        final String jdbcUrl = url.toJdbcUrl();
        try {
            final Connection connection = DriverManager.getConnection(jdbcUrl, properties.getProperty("jakarta.persistence.jdbc.user", ""), properties.getProperty("jakarta.persistence.jdbc.password", ""));
            if (connection != null) {
                connection.close();
            }
        } catch (final SQLException e) {
            LOG.error("Validation failed for H2 database at basePath={}: {}", url.basePath, e.getMessage());
            throw new InitDatabaseException("Failed to open H2 database with the current driver: " + url.basePath, e);
        }
    }

    /**
     * Runs org.h2.tools.Script in a child JVM whose classpath holds only the legacy jar, so the
     * older driver classes do the export. Credentials travel as command-line arguments.
     */
    private static List<String> buildScriptExportCommand(final Path legacyH2Jar, final H2Url source, final Properties properties, final Path exportScript) {
        final List<String> command = new ArrayList<>();
        command.add(javaExecutable().toString());
        command.add("-cp");
        command.add(legacyH2Jar.toString());
        command.add("org.h2.tools.Script");
        command.add("-url");
        command.add(source.toJdbcUrl());
        command.add("-user");
        command.add(properties.getProperty("jakarta.persistence.jdbc.user", ""));
        command.add("-password");
        command.add(properties.getProperty("jakarta.persistence.jdbc.password", ""));
        command.add("-script");
        command.add(exportScript.toString());
        return command;
    }

    /**
     * Same shape as the export command, but runs org.h2.tools.RunScript from the current driver
     * jar against the migrated target URL.
     */
    private static List<String> buildRunScriptCommand(final Path currentH2Jar, final H2Url target, final Properties properties, final Path exportScript) {
        final List<String> command = new ArrayList<>();
        command.add(javaExecutable().toString());
        command.add("-cp");
        command.add(currentH2Jar.toString());
        command.add("org.h2.tools.RunScript");
        command.add("-url");
        command.add(target.toJdbcUrl());
        command.add("-user");
        command.add(properties.getProperty("jakarta.persistence.jdbc.user", ""));
        command.add("-password");
        command.add(properties.getProperty("jakarta.persistence.jdbc.password", ""));
        command.add("-script");
        command.add(exportScript.toString());
        return command;
    }

    private static List<String> buildLegacySqlCommand(final Path legacyH2Jar, final H2Url url, final Properties properties, final String sql) throws InitDatabaseException {
        final List<String> command = new ArrayList<>();
        command.add(javaExecutable().toString());
        command.add("-cp");
        // The classpath joins the legacy jar and this code's own location with the platform path
        // separator, so the child JVM can start LegacySqlTool next to the older driver.
        command.add(legacyH2Jar + System.getProperty("path.separator") + ownClasspathLocation());
        command.add(LegacySqlTool.class.getName());
        command.add(url.toJdbcUrl());
        command.add(properties.getProperty("jakarta.persistence.jdbc.user", ""));
        command.add(properties.getProperty("jakarta.persistence.jdbc.password", ""));
        // The whole SQL text is one argument; LegacySqlTool splits it on ';' itself.
        command.add(sql);
        return command;
    }

    /**
     * Compaction and defragmentation run as two separate processes because each SHUTDOWN closes
     * the database, so the second command needs a fresh connection.
     */
    private static void compactLegacyDatabase(final Path legacyH2Jar, final H2Url sourceRead, final Properties properties) throws InitDatabaseException {
        runProcess(buildLegacySqlCommand(legacyH2Jar, sourceRead, properties, "SHUTDOWN COMPACT"), "H2 legacy compact");
        runProcess(buildLegacySqlCommand(legacyH2Jar, sourceRead, properties, "SHUTDOWN DEFRAG"), "H2 legacy defrag");
    }

    /**
     * Removes CRL rows and unreferenced hash values from the legacy database before export.
     */
    private static void runLegacyCrlCleanup(final Path legacyH2Jar, final H2Url sourceRead, final Properties properties)
            throws InitDatabaseException {
        // The multi-statement cleanup script is passed as a single argument and executed statement
        // by statement in the child JVM.
        runProcess(buildLegacySqlCommand(legacyH2Jar, sourceRead, properties, crlCleanupSql()), "H2 legacy CRL cleanup");
    }

    /**
     * Statements run in order: unreferenced HashValue rows are deleted first, then every Crl row,
     * then HashValues rows that no listed table references. Each statement ends with ';', which
     * LegacySqlTool uses to split them.
     */
    private static String crlCleanupSql() {
        return "DELETE FROM HashValue WHERE hashValues NOT IN (SELECT hashValues FROM Certificate    WHERE hashValues IS NOT NULL)"
                + " AND hashValues NOT IN (SELECT hashValues FROM SignaturePolicy WHERE hashValues IS NOT NULL)"
                + " AND hashValues NOT IN (SELECT hashValues FROM Xslt           WHERE hashValues IS NOT NULL)"
                + " AND hashValues NOT IN (SELECT hashValues FROM Xsd            WHERE hashValues IS NOT NULL);"
                + "DELETE FROM Crl;"
                + "DELETE FROM HashValues WHERE id NOT IN (SELECT hashValues FROM Certificate    WHERE hashValues IS NOT NULL)"
                + " AND id NOT IN (SELECT hashValues FROM Crl             WHERE hashValues IS NOT NULL)"
                + " AND id NOT IN (SELECT hashValues FROM SignaturePolicy WHERE hashValues IS NOT NULL)"
                + " AND id NOT IN (SELECT hashValues FROM Xslt           WHERE hashValues IS NOT NULL)"
                + " AND id NOT IN (SELECT hashValues FROM Xsd            WHERE hashValues IS NOT NULL);";
    }

    /**
     * Returns the jar or class directory this class was loaded from, which the child JVM needs on
     * its classpath to load LegacySqlTool.
     */
    private static Path ownClasspathLocation() throws InitDatabaseException {
        final CodeSource codeSource = LegacyH2Migration.class.getProtectionDomain().getCodeSource();
        if (codeSource == null || codeSource.getLocation() == null) {
            throw new InitDatabaseException("Unable to locate dortara-db classes for legacy H2 SQL execution.");
        }
        try {
            return Paths.get(codeSource.getLocation().toURI());
        } catch (final URISyntaxException e) {
            throw new InitDatabaseException("Unable to resolve dortara-db classpath for legacy H2 SQL execution.", e);
        }
    }

    /**
     * Stderr is merged into stdout so only one stream has to be drained. The output is read to the
     * end before waitFor, so the child cannot block on a full pipe. A non-zero exit becomes an
     * InitDatabaseException that includes the captured output.
     */
    private static void runProcess(final List<String> command, final String description) throws InitDatabaseException {
        LOG.info("{} starting.", description);
        final ProcessBuilder processBuilder = new ProcessBuilder(command);
        processBuilder.redirectErrorStream(true);
        try {
            final Process process = processBuilder.start();
            final String output;
            try (var processOutput = process.getInputStream()) {
                output = readStream(processOutput);
            }
            final int exitCode = process.waitFor();
            if (exitCode != 0) {
                LOG.error("{} failed with exit code {}. Output={}", description, exitCode, output.trim());
                throw new InitDatabaseException(description + " failed with exit code " + exitCode + ". Output: " + output);
            }
            LOG.info("{} finished successfully with exit code {}", description, exitCode);
        } catch (final IOException e) {
            LOG.error("{} failed to start.", description, e);
            throw new InitDatabaseException(description + " failed to start.", e);
        } catch (final InterruptedException e) {
            // Restores the interrupt flag so code further up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
            LOG.error("{} was interrupted.", description, e);
            throw new InitDatabaseException(description + " was interrupted.", e);
        }
    }

    /**
     * deleteIfExists treats absent files as done, so a clean directory passes. Any other I/O error
     * aborts the migration before it starts.
     */
    private static void deleteMigrationArtifacts(final Path exportScript, final Path migratedBasePath) throws InitDatabaseException {
        try {
            Files.deleteIfExists(exportScript);
            for (final String suffix : DB_FILE_SUFFIXES) {
                Files.deleteIfExists(Paths.get(migratedBasePath + suffix));
            }
        } catch (final IOException e) {
            throw new InitDatabaseException("Failed to clean previous H2 migration artifacts.", e);
        }
    }

    /**
     * Each line of the export is treated as one statement. LOB data is collected from all lines
     * first, so a SYSTEM_COMBINE_BLOB reference can be resolved wherever its data appears. A
     * second pass then drops the LOB helper statements, inlines references, and writes the result
     * back over the same file.
     */
    private static void sanitizeExportScript(final Path exportScript) throws InitDatabaseException {
        try {
            final List<String> statements = Files.readAllLines(exportScript);
            final List<String> sanitizedStatements = new ArrayList<>(statements.size());
            final Map<Integer, String> lobStreamData = extractLobStreams(statements);
            int removedCount = 0;
            int inlinedCount = 0;

            for (final String statement : statements) {
                if (isSkippedStatement(statement)) {
                    removedCount++;
                    continue;
                }

                // Statements without references come back unchanged with a count of zero.
                final InlinedScript inlinedScript = inlineBlobReferences(statement, lobStreamData);
                inlinedCount += inlinedScript.inlinedCount;
                sanitizedStatements.add(inlinedScript.sql);
            }

            Files.write(exportScript, sanitizedStatements);
            LOG.info("Sanitized H2 migration script. removedStatements={}, inlinedBlobReferences={}, extractedLegacyBlobs={}", removedCount, inlinedCount, lobStreamData.size());
        } catch (final IOException e) {
            throw new InitDatabaseException("Failed to sanitize the exported H2 migration script.", e);
        }
    }

    /**
     * The regexes run on the trimmed upper-cased text, while parseLobStreamInsert gets the raw
     * statement. A malformed SYSTEM_LOB_STREAM insert therefore throws here instead of being kept,
     * and that aborts sanitizing.
     */
    static boolean isSkippedStatement(final String statement) throws InitDatabaseException {
        final String normalized = statement.trim().toUpperCase(Locale.ROOT);
        return PRIMARY_KEY_LOB_PATTERN.matcher(normalized).matches()
                || INDEX_LOB_PATTERN.matcher(normalized).matches()
                || LOB_STREAM_TABLE_PATTERN.matcher(normalized).matches()
                || parseLobStreamInsert(statement).isPresent()
                || ALIAS_COMBINE_PATTERN.matcher(normalized).matches()
                || CALL_COMBINE_PATTERN.matcher(normalized).matches();
    }

    /**
     * Groups the parts of each LOB id in first-seen order. The third value of every insert must be
     * NULL, otherwise an exception is thrown. Each id's parts are then sorted and joined, and must
     * be numbered 0..n-1 with no gap or duplicate.
     */
    static Map<Integer, String> extractLobStreams(final List<String> statements) throws InitDatabaseException {
        final Map<Integer, List<LobStreamPart>> rawLobStreams = new LinkedHashMap<>();
        for (final String statement : statements) {
            final Optional<LobStreamInsert> maybeLobStreamInsert = parseLobStreamInsert(statement);
            if (maybeLobStreamInsert.isEmpty()) {
                continue;
            }

            final LobStreamInsert lobStreamInsert = maybeLobStreamInsert.get();
            final int blobId = lobStreamInsert.id;
            final int part = lobStreamInsert.part;
            final String clobMarker = lobStreamInsert.clobMarker;
            final String dataLiteral = lobStreamInsert.literal;

            // Only the NULL marker is accepted in the third column; anything else is reported as
            // CLOB data and stops the migration.
            if (!"NULL".equalsIgnoreCase(clobMarker)) {
                throw new InitDatabaseException("Legacy H2 migration encountered unsupported CLOB data in SYSTEM_LOB_STREAM for id=" + blobId);
            }

            final String data = parseSqlLiteral(dataLiteral);
            rawLobStreams.computeIfAbsent(blobId, ignored -> new ArrayList<>()).add(new LobStreamPart(part, data));
        }

        final Map<Integer, String> assembledBlobs = new LinkedHashMap<>();
        for (final var entry : rawLobStreams.entrySet()) {
            final List<LobStreamPart> parts = entry.getValue();
            // Sorting reorders the local part list in place. Parts 1 then 0 holding 'AB' and 'CD'
            // sort to 0, 1 and assemble to "CDAB".
            Collections.sort(parts);
            final StringBuilder assembled = new StringBuilder();
            int expectedIndex = 0;
            for (final LobStreamPart part : parts) {
                // A gap or a duplicate breaks the count. For parts 0, 0, 1 the second 0 is
                // compared with an expected 1 and throws.
                if (part.index != expectedIndex) {
                    throw new InitDatabaseException("Legacy H2 migration found non-contiguous SYSTEM_LOB_STREAM parts for id=" + entry.getKey() + ": expected part " + expectedIndex + " but found " + part.index);
                }
                assembled.append(part.data);
                expectedIndex++;
            }
            assembledBlobs.put(entry.getKey(), assembled.toString());
        }

        return assembledBlobs;
    }

    /**
     * Replaces each SYSTEM_COMBINE_BLOB(n) with a hex literal built from the assembled data for n,
     * and counts the replacements. For example, "VALUES(1, SYSTEM_COMBINE_BLOB(7))" with 7 mapped
     * to "CDAB" becomes "VALUES(1, X'CDAB')" with a count of 1.
     */
    static InlinedScript inlineBlobReferences(final String statement, final Map<Integer, String> lobStreamData) throws InitDatabaseException {
        final Matcher matcher = COMBINE_BLOB_PATTERN.matcher(statement);
        final StringBuffer sanitized = new StringBuffer();
        int inlinedCount = 0;

        while (matcher.find()) {
            final int blobId = Integer.parseInt(matcher.group(1));
            final String blobData = lobStreamData.get(blobId);
            // An id with no collected data throws instead of leaving a reference the import could
            // not resolve.
            if (blobData == null) {
                throw new InitDatabaseException("Legacy H2 migration could not resolve SYSTEM_COMBINE_BLOB(" + blobId + ") from SYSTEM_LOB_STREAM.");
            }
            // quoteReplacement stops '$' or '\' in the data from being read as group references by
            // appendReplacement.
            matcher.appendReplacement(sanitized, Matcher.quoteReplacement("X'" + blobData + "'"));
            inlinedCount++;
        }
        // Copies the text after the last match, or the whole statement when nothing matched.
        matcher.appendTail(sanitized);

        return new InlinedScript(sanitized.toString(), inlinedCount);
    }

    /**
     * Returns empty for any statement without the SYSTEM_LOB_STREAM insert prefix
     * (case-insensitive, after trimming). A matching statement must close its parenthesis, may
     * only be followed by ';', must hold exactly four values and must start with two integers.
     * "INSERT INTO SYSTEM_LOB_STREAM VALUES(7, 0, NULL, 'CDAB');" gives id 7, part 0, marker NULL
     * and literal 'CDAB' with its quotes.
     */
    static Optional<LobStreamInsert> parseLobStreamInsert(final String statement) throws InitDatabaseException {
        final String trimmed = statement.trim();
        final String prefix = "INSERT INTO SYSTEM_LOB_STREAM VALUES(";
        if (!trimmed.regionMatches(true, 0, prefix, 0, prefix.length())) {
            return Optional.empty();
        }

        // Because the prefix matched, the first '(' is the one that ends the prefix.
        final int openIndex = trimmed.indexOf('(');
        if (openIndex < 0) {
            throw new InitDatabaseException("Malformed SYSTEM_LOB_STREAM insert in legacy H2 migration script.");
        }

        final int closeIndex = findClosingParen(trimmed, openIndex);
        if (closeIndex < 0) {
            throw new InitDatabaseException("Malformed SYSTEM_LOB_STREAM insert in legacy H2 migration script.");
        }

        // Only an empty tail or a single ';' is allowed after the closing parenthesis, so two
        // statements on one line are rejected.
        final String tail = trimmed.substring(closeIndex + 1).trim();
        if (!tail.isEmpty() && !";".equals(tail)) {
            throw new InitDatabaseException("Unexpected trailing content in SYSTEM_LOB_STREAM insert: " + tail);
        }

        final List<String> literals = splitSqlValues(trimmed.substring(openIndex + 1, closeIndex));
        if (literals.size() != 4) {
            throw new InitDatabaseException("Expected 4 values in SYSTEM_LOB_STREAM insert but found " + literals.size());
        }

        try {
            return Optional.of(new LobStreamInsert(
                    Integer.parseInt(literals.get(0).trim()),
                    Integer.parseInt(literals.get(1).trim()),
                    literals.get(2).trim(),
                    literals.get(3).trim()));
        } catch (final NumberFormatException e) {
            throw new InitDatabaseException("Malformed numeric value in SYSTEM_LOB_STREAM insert: " + trimmed, e);
        }
    }

    /**
     * Returns the first ')' outside single quotes, or -1. Inside quotes a doubled '' is an escaped
     * quote and is skipped, so "VALUES(1, 'a)b')" returns the last ')' and not the one inside the
     * literal. Nested parentheses are not tracked.
     */
    private static int findClosingParen(final String statement, final int openIndex) {
        boolean inQuotes = false;
        for (int i = openIndex + 1; i < statement.length(); i++) {
            final char ch = statement.charAt(i);
            if (ch == '\'') {
                if (inQuotes && i + 1 < statement.length() && statement.charAt(i + 1) == '\'') {
                    i++;
                    continue;
                }
                inQuotes = !inQuotes;
                continue;
            }
            if (ch == ')' && !inQuotes) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Splits on commas outside single quotes and keeps the quotes in each piece. "7, 0, NULL,
     * 'a,b'" yields "7", " 0", " NULL" and " 'a,b'". At least one element is always returned, so
     * empty input gives one empty string.
     */
    private static List<String> splitSqlValues(final String values) {
        final List<String> literals = new ArrayList<>(4);
        final StringBuilder current = new StringBuilder();
        boolean inQuotes = false;
        for (int i = 0; i < values.length(); i++) {
            final char ch = values.charAt(i);
            if (ch == '\'') {
                current.append(ch);
                // A doubled quote inside a literal is copied whole and does not end the literal.
                if (inQuotes && i + 1 < values.length() && values.charAt(i + 1) == '\'') {
                    current.append(values.charAt(i + 1));
                    i++;
                    continue;
                }
                inQuotes = !inQuotes;
                continue;
            }
            if (ch == ',' && !inQuotes) {
                literals.add(current.toString());
                current.setLength(0);
                continue;
            }
            current.append(ch);
        }
        literals.add(current.toString());
        return literals;
    }

    /**
     * NULL (any case) maps to null. A single-quoted literal loses its outer quotes and has ''
     * unescaped, so "'it''s'" becomes "it's". Any other form, such as a number or an X'..'
     * literal, throws.
     */
    private static String parseSqlLiteral(final String literal) throws InitDatabaseException {
        final String trimmed = literal.trim();
        if ("NULL".equalsIgnoreCase(trimmed)) {
            return null;
        }
        if (trimmed.length() >= 2 && trimmed.charAt(0) == '\'' && trimmed.charAt(trimmed.length() - 1) == '\'') {
            return trimmed.substring(1, trimmed.length() - 1).replace("''", "'");
        }
        throw new InitDatabaseException("Unsupported SQL literal in legacy H2 migration script: " + literal);
    }

    /**
     * Every existing original is first moved to a timestamped backup name to free its name, and
     * then every migrated file is moved onto the original name. /data/app.h2.db becomes
     * /data/app.h2.db.backup_pre_h2_upgrade_ plus the timestamp. The backups are returned so they
     * can be deleted after success.
     */
    private static List<Path> swapMigratedFiles(final Path originalBasePath, final Path migratedBasePath) throws InitDatabaseException {
        final String timestamp = LocalDateTime.now().format(BACKUP_TIMESTAMP_FORMAT);
        final List<Path> backupFiles = new ArrayList<>();
        try {
            for (final String suffix : DB_FILE_SUFFIXES) {
                final Path original = Paths.get(originalBasePath + suffix);
                if (Files.exists(original)) {
                    final Path backup = Paths.get(originalBasePath + suffix + ".backup_pre_h2_upgrade_" + timestamp);
                    Files.move(original, backup);
                    backupFiles.add(backup);
                    LOG.info("Backed up database file {} -> {}", original, backup);
                }
            }

            boolean movedAny = false;
            for (final String suffix : DB_FILE_SUFFIXES) {
                final Path migrated = Paths.get(migratedBasePath + suffix);
                if (Files.exists(migrated)) {
                    movedAny = true;
                    final Path target = Paths.get(originalBasePath + suffix);
                    Files.move(migrated, target);
                    LOG.info("Activated migrated database file {} -> {}", migrated, target);
                }
            }

            // If no migrated file exists, the originals stay under their backup names and the
            // migration fails.
            if (!movedAny) {
                LOG.error("Migration swap failed: no migrated database files found for basePath={}", migratedBasePath);
                throw new InitDatabaseException("Migration did not produce any H2 database files for " + migratedBasePath);
            }

            LOG.info("H2 migration swap completed for basePath={}", originalBasePath);
            return backupFiles;
        } catch (final IOException e) {
            throw new InitDatabaseException("Failed to swap migrated H2 database files into place.", e);
        }
    }

    /**
     * Removes migration-only artifacts after the migrated files have been swapped into place.
     * <p>
     * The generated SQL script and pre-upgrade DB backups are deleted best-effort; if deletion fails,
     * a warning is logged and the migration still counts as successful.
     */
    private static void cleanupAfterMigration(final Path exportScript, final List<Path> backupFiles) {
        deleteArtifact(exportScript, "generated H2 migration SQL script");

        for (final Path backupFile : backupFiles) {
            deleteArtifact(backupFile, "pre-upgrade H2 database backup");
        }
    }

    /**
     * deleteIfExists returns false for a missing file, so nothing is logged then. An I/O error is
     * logged as a warning and never thrown.
     */
    private static void deleteArtifact(final Path artifact, final String description) {
        try {
            if (Files.deleteIfExists(artifact)) {
                LOG.info("Deleted {} after successful migration: {}", description, artifact);
            }
        } catch (final IOException e) {
            LOG.warn("Failed to delete {} after successful migration: {}", description, artifact, e);
        }
    }

    /**
     * Tries each search root in order, first the db-recovery folder and then the installer
     * resources path below it; the first existing jar wins.
     */
    private static Optional<Path> findLegacyH2Jar() {
        for (final Path root : candidateSearchRoots()) {
            final Path candidate = root.resolve("db-recovery").resolve("h2-1.4.197.jar");
            if (Files.exists(candidate)) {
                return Optional.of(candidate);
            }
            final Path installerCandidate = root.resolve("setups").resolve("client").resolve("DortaRaClientSetup").resolve("src").resolve("main").resolve("resources").resolve("installer").resolve("db-recovery").resolve("h2-1.4.197.jar");
            if (Files.exists(installerCandidate)) {
                return Optional.of(installerCandidate);
            }
        }
        return Optional.empty();
    }

    /**
     * Never returns empty: it either returns the location of the jar holding RunScript or throws.
     * The Optional only lets the caller use orElseThrow.
     */
    private static Optional<Path> currentH2DriverJar() throws InitDatabaseException {
        final Class<?> runScriptClass = loadCurrentH2Driver();
        final CodeSource codeSource = runScriptClass.getProtectionDomain().getCodeSource();
        if (codeSource == null || codeSource.getLocation() == null) {
            throw new InitDatabaseException("Current H2 driver code source is not available.");
        }

        try {
            return Optional.of(Paths.get(codeSource.getLocation().toURI()));
        } catch (final URISyntaxException e) {
            throw new InitDatabaseException("Unable to resolve the current H2 driver path.", e);
        }
    }

    private static Class<?> loadCurrentH2Driver() throws InitDatabaseException {
        try {
            // Loading RunScript by name resolves it through this JVM's classpath, so its code
            // source is the current driver jar handed to the import process.
            return Class.forName("org.h2.tools.RunScript");
        } catch (final ClassNotFoundException e) {
            throw new InitDatabaseException("Current H2 driver class is not available on the runtime classpath.", e);
        }
    }

    /**
     * Collects up to 8 directories, starting with the code location and its ancestors, followed by
     * up to 8 from the working directory upward, so code-location roots are searched first.
     * Duplicates are possible. For code at /opt/app/lib/x.jar the first roots are /opt/app/lib,
     * /opt/app, /opt and /.
     */
    private static List<Path> candidateSearchRoots() {
        final List<Path> roots = new ArrayList<>();
        try {
            final CodeSource codeSource = LegacyH2Migration.class.getProtectionDomain().getCodeSource();
            if (codeSource != null && codeSource.getLocation() != null) {
                Path current = Paths.get(codeSource.getLocation().toURI());
                // A jar location is a file, so the search starts from the directory that holds it.
                if (!Files.isDirectory(current)) {
                    current = current.getParent();
                }

                int depth = 0;
                while (current != null && depth < 8) {
                    roots.add(current);
                    current = current.getParent();
                    depth++;
                }
            }
        } catch (final URISyntaxException ignored) {
            // Ignore and fall back to the current working directory.
        }

        Path cwd = Paths.get("").toAbsolutePath();
        int depth = 0;
        while (cwd != null && depth < 8) {
            roots.add(cwd);
            cwd = cwd.getParent();
            depth++;
        }

        return roots;
    }

    /**
     * Splits on ';', skips empty pieces and cuts key from value at the first '='.
     * "AUTO_SERVER=TRUE;;IFEXISTS" yields AUTO_SERVER to TRUE and IFEXISTS to an empty value. A
     * repeated key keeps its first position but takes the last value, and keys stay case-sensitive
     * as written.
     */
    private static LinkedHashMap<String, String> parseUrlOptions(final String optionsString) {
        final LinkedHashMap<String, String> options = new LinkedHashMap<>();
        if (optionsString == null || optionsString.isEmpty()) {
            return options;
        }

        for (final String option : optionsString.split(";")) {
            if (option == null || option.isEmpty()) {
                continue;
            }

            final int separatorIndex = option.indexOf('=');
            if (separatorIndex < 0) {
                options.put(option, "");
            } else {
                options.put(option.substring(0, separatorIndex), option.substring(separatorIndex + 1));
            }
        }

        return options;
    }

    /**
     * stringPropertyNames includes defaults, so those are flattened into the copy; entries whose
     * key or value is not a String are left out.
     */
    private static Properties copyProperties(final Properties properties) {
        final Properties copy = new Properties();
        for (final String key : properties.stringPropertyNames()) {
            copy.setProperty(key, properties.getProperty(key));
        }
        return copy;
    }

    /**
     * Uses the java binary of the running JVM through java.home; ".exe" is added when os.name
     * contains "win".
     */
    private static Path javaExecutable() {
        final String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        final String executable = os.contains("win") ? "java.exe" : "java";
        return Paths.get(System.getProperty("java.home"), "bin", executable);
    }

    /**
     * Reads until end of stream and decodes the bytes with the platform default charset.
     */
    private static String readStream(final InputStream inputStream) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
        }
        return out.toString();
    }

    /**
     * NONE means no work. LEGACY_PAGE_STORE comes from an existing .h2.db file and makes the
     * source URL add MV_STORE=FALSE. LEGACY_MV_STORE comes from a failed current-driver open of
     * the .mv.db file.
     */
    enum MigrationTrigger {
        NONE,
        LEGACY_PAGE_STORE,
        LEGACY_MV_STORE
    }

    /**
     * Holds a parsed local database location. The constructor copies the options map and every
     * with-method builds a new instance from a fresh copy, so deriving one URL never changes
     * another. originalUrl is kept but not used by toJdbcUrl.
     */
    static final class H2Url {
        final String originalUrl;
        final Path basePath;
        final LinkedHashMap<String, String> options;

        H2Url(final String originalUrl, final Path basePath, final LinkedHashMap<String, String> options) {
            this.originalUrl = Objects.requireNonNull(originalUrl, "originalUrl");
            this.basePath = Objects.requireNonNull(basePath, "basePath");
            this.options = new LinkedHashMap<>(Objects.requireNonNull(options, "options"));
        }

        H2Url withBasePath(final Path basePath) {
            return new H2Url(originalUrl, basePath, options);
        }

        /**
         * Putting an existing key keeps its position and replaces its value; MV_STORE is removed
         * so the driver picks the store type from the files.
         */
        H2Url withLegacyMode() {
            final LinkedHashMap<String, String> updatedOptions = new LinkedHashMap<>(this.options);
            updatedOptions.put("MODE", "LEGACY");
            updatedOptions.put("NON_KEYWORDS", "VALUE");
            updatedOptions.remove("MV_STORE");
            return new H2Url(originalUrl, basePath, updatedOptions);
        }

        /**
         * Clears the legacy-mode options and adds MV_STORE=FALSE only for a PageStore source;
         * otherwise any configured MV_STORE value is kept.
         */
        H2Url withMvStoreOption(final boolean legacyPageStore) {
            final LinkedHashMap<String, String> updatedOptions = new LinkedHashMap<>(this.options);
            updatedOptions.remove("MODE");
            updatedOptions.remove("NON_KEYWORDS");
            if (legacyPageStore) {
                updatedOptions.put("MV_STORE", "FALSE");
            }
            return new H2Url(originalUrl, basePath, updatedOptions);
        }

        /**
         * Always writes the "file:" form with the base path followed by the options in map order,
         * and a key with an empty value is written without '='. Base path /data/app with
         * MODE=LEGACY and NON_KEYWORDS=VALUE gives
         * "jdbc:h2:file:/data/app;MODE=LEGACY;NON_KEYWORDS=VALUE".
         */
        String toJdbcUrl() {
            final StringBuilder url = new StringBuilder();
            url.append("jdbc:h2:file:").append(basePath);
            for (final var entry : options.entrySet()) {
                url.append(';').append(entry.getKey());
                if (!entry.getValue().isEmpty()) {
                    url.append('=').append(entry.getValue());
                }
            }
            return url.toString();
        }
    }

    /**
     * The four values of one SYSTEM_LOB_STREAM insert, trimmed; literal still carries its SQL
     * quotes and is unquoted later by parseSqlLiteral.
     */
    static final class LobStreamInsert {
        final int id;
        final int part;
        final String clobMarker;
        final String literal;

        private LobStreamInsert(final int id, final int part, final String clobMarker, final String literal) {
            this.id = id;
            this.part = part;
            this.clobMarker = clobMarker;
            this.literal = literal;
        }
    }

    /**
     * Result of inlining one statement: the rewritten SQL and how many references were replaced,
     * summed for the log.
     */
    static final class InlinedScript {
        final String sql;
        final int inlinedCount;

        private InlinedScript(final String sql, final int inlinedCount) {
            this.sql = sql;
            this.inlinedCount = inlinedCount;
        }
    }

    /**
     * Ordering uses the part index only, which lets extractLobStreams sort parts and detect gaps
     * or duplicates.
     */
    private static final class LobStreamPart implements Comparable<LobStreamPart> {
        final int index;
        final String data;

        private LobStreamPart(final int index, final String data) {
            this.index = index;
            this.data = data;
        }

        @Override
        public int compareTo(final LobStreamPart other) {
            return Integer.compare(this.index, other.index);
        }
    }

    /**
     * Entry point for the child JVM started with the legacy jar. It runs the given statements over
     * one connection, and any unhandled exception ends the JVM with a non-zero exit code, which
     * runProcess reports as a failure.
     */
    public static final class LegacySqlTool {
        private LegacySqlTool() {
        }

        public static void main(final String[] args) throws Exception {
            if (args.length != 4) {
                throw new IllegalArgumentException("Usage: LegacySqlTool <jdbcUrl> <user> <password> <sql>");
            }

            final String jdbcUrl = args[0];
            final String user = args[1];
            final String password = args[2];
            final String sql = args[3];

            // Loading the driver class registers it with DriverManager before the connection is
            // requested.
            Class.forName("org.h2.Driver");
            try (final Connection connection = DriverManager.getConnection(jdbcUrl, user, password); final Statement statement = connection.createStatement()) {
                // The SQL is split on every ';' and the non-empty pieces run in order on the same
                // Statement.
                for (final String sqlStatement : sql.split(";")) {
                    final String trimmed = sqlStatement.trim();
                    if (trimmed.isEmpty()) {
                        continue;
                    }
                    executeStatement(statement, trimmed);
                }
            }
        }

        private static void executeStatement(final Statement statement, final String sql) throws SQLException {
            try {
                statement.execute(sql);
            } catch (final SQLException e) {
                // Only a SHUTDOWN whose error says the database is already closed is swallowed;
                // every other error propagates and fails the child process.
                if (isIgnorableShutdownError(sql, e)) {
                    return;
                }
                throw e;
            }
        }

        /**
         * Both conditions must hold: the statement starts with SHUTDOWN in any case, and the
         * message contains "database is already closed".
         */
        private static boolean isIgnorableShutdownError(final String sql, final SQLException e) {
            if (!sql.toUpperCase(Locale.ROOT).startsWith("SHUTDOWN")) {
                return false;
            }

            final String message = e.getMessage();
            return message != null && message.toLowerCase(Locale.ROOT).contains("database is already closed");
        }
    }
}
