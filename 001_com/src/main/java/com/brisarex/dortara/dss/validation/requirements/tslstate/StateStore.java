package com.brisarex.dortara.dss.validation.requirements.tslstate;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Atomic persistence of the TL snapshot. The HMAC is computed over the complete
 * serialized payload bytes before the payload is written, and payload and MAC are
 * only ever replaced via same-directory temp file + {@code ATOMIC_MOVE}. On load the
 * MAC is verified before the payload is returned; a failed or missing MAC is treated
 * as a cache miss.
 */
public final class StateStore {

    private static final Logger LOG = LogManager.getLogger(StateStore.class);

    private final Path directory;
    private final StateAuthenticator.KeySource keySource;

    public StateStore(Path directory) {
        this(directory, new StateAuthenticator.DpapiKeySource(directory.resolve("key.dpapi")));
    }

    /**
     * Lets the key source be replaced, e.g. in tests.
     */
    StateStore(Path directory, StateAuthenticator.KeySource keySource) {
        this.directory = directory;
        this.keySource = keySource;
    }

    /** Writes the payload and its HMAC (payload first, MAC second); on failure both files are removed. */
    public void save(byte[] payload) {
        try {
            // The key is loaded before anything is written, so a missing key never leaves a fresh
            // payload behind.
            byte[] key = keySource.loadKey();
            if (key == null) {
                // No MAC key available: unsigned state is never written.
                clear();
                return;
            }
            byte[] mac = StateAuthenticator.hmac(key, payload);
            Files.createDirectories(directory);
            // Payload first, then MAC: between the two moves, load sees the new payload with the
            // old MAC and the check fails as a miss.
            writeAtomically(directory.resolve("validated-state.json"), payload);
            writeAtomically(directory.resolve("validated-state.hmac"), mac);
        } catch (IOException | RuntimeException e) {
            LOG.warn("Persisted TSL state could not be written ({}); falling back to full analysis on next start",
                    e.getMessage());
            clear();
        }
    }

    /**
     * Loads the payload bytes only when the HMAC verifies. Any anomaly (missing file,
     * unreadable key, MAC mismatch) returns {@code null}.
     */
    public byte[] load() {
        try {
            Path payloadFile = directory.resolve("validated-state.json");
            Path macFile = directory.resolve("validated-state.hmac");
            // Checks both files before loading the key, so a missing snapshot never creates a key
            // file.
            if (!Files.isRegularFile(payloadFile) || !Files.isRegularFile(macFile)) {
                return null;
            }
            byte[] key = keySource.loadKey();
            if (key == null) {
                return null;
            }
            byte[] payload = Files.readAllBytes(payloadFile);
            // The MAC covers the exact stored bytes, so any change to the payload or MAC file
            // gives null.
            return StateAuthenticator.verify(key, payload, Files.readAllBytes(macFile)) ? payload : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Removes the payload and MAC files. */
    public void clear() {
        deleteQuietly(directory.resolve("validated-state.json"));
        deleteQuietly(directory.resolve("validated-state.hmac"));
    }

    private static void writeAtomically(Path target, byte[] data) throws IOException {
        // A temp file in the same directory keeps the move on one file system, as ATOMIC_MOVE
        // requires.
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");
        Files.write(temp, data);
        // If the platform cannot move atomically this throws, and save then clears both files.
        Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static void deleteQuietly(Path path) {
        try {
            Files.deleteIfExists(path);
        } catch (IOException ignored) {
            // Best effort.
        }
    }
}
