package com.brisarex.common.settings;

import com.brisarex.common.AppPaths;
import com.brisarex.common.LoggingConfig;
import com.brisarex.dortara.qsigncommons.resource.QResources;
import com.google.common.base.Throwables;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class SettingsFile<T> {
    private static final Logger log = LogManager.getLogger(SettingsFile.class);
    protected T value = null;

    private final File file;
    private final boolean createIfMissing;

    public SettingsFile(String configFileNameWithExtension, boolean createIfMissing) {
        file = new File(AppPaths.resolveConfigFile(configFileNameWithExtension));
        this.createIfMissing = createIfMissing;
        load();
        log.info("Config file path: " + file.getAbsolutePath());
    }

    public final String getFileName() {
        return file.getName();
    }

    public final String getFilePath() {
        return file.getAbsolutePath();
    }

    public final File getFile() {
        return file;
    }

    protected void ensureExists() throws FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException("Could not find config file at location: " + file.getAbsolutePath());
        }
    }

    protected abstract byte[] serialize();

    public abstract T deserialize(byte[] data);

    public final String getNormalizedText() {
        String localText = new String(serialize(), StandardCharsets.UTF_8);
        return LoggingConfig.maskSecrets(localText);
    }

    public abstract void setValue(T t);

    /**
     * When createIfMissing is set, a missing file is first filled from createDefault and written
     * to disk. The file is then always read back and deserialized, so a default value makes one
     * full serialize and deserialize round trip. Any read or parse failure is logged and rethrown
     * as RuntimeException, and in that case value keeps whatever it held before.
     */
    public void load() {
        if (createIfMissing) {
            try {
                ensureExists();
            } catch (FileNotFoundException e) {
                log.warn(getFileName() + " does not exists. Settings is about to create.", e);
                log.info("Creating default settings: " + getFileName());
                value = createDefault();
                save();
            }
        }
        try {
            ensureExists();
            byte[] content = FileUtils.readFileToByteArray(new File(getFilePath()));
            value = deserialize(content);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }
    }

    public final T getSettings() {
        if (value == null) {
            throw new SettingsException("Settings not yet loaded");
        }
        return value;
    }

    protected T createDefault() {
        String resPath = "settings/" + getFileName();
        try {
            byte[] ba = QResources.resourceAsBytes(resPath);
            return deserialize(ba);
        } catch (IOException e) {
            throw Throwables.propagate(e);
        }
    }

    public void resetToDefaults() {
        log.info("Creating default settings: " + getFileName());
        value = createDefault();
        save();
    }

    /**
     * Serializes the current value and writes it over the whole file. FileUtils creates missing
     * parent directories, so the first save works even before the config folder exists.
     */
    public final void save() {
        try {
            byte[] theNewOne = serialize();
            FileUtils.writeByteArrayToFile(new File(getFilePath()), theNewOne);
            log.trace("Settings saved at location: {}", getFilePath());
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }
    }
}
