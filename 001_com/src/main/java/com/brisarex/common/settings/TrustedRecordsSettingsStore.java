/*
 * Stores trusted-record settings as XML in TrustedRecordsSettings.xml and creates that file from
 * the bundled default when it is missing. getInstance lazily keeps one shared store, and setValue
 * replaces the held settings and writes them to disk at once. Reads and writes go through the XML
 * serializer and deserializer, and their failures are rethrown as RuntimeException.
 */
package com.brisarex.common.settings;

import com.brisarex.dortara.xml.XmlTransformer;
import com.brisarex.dortara.xml.serialization.XmlDeserializer;
import com.brisarex.dortara.xml.serialization.XmlSerializer;

import generated.TrustedRecordSettings;

import java.io.ByteArrayOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TrustedRecordsSettingsStore extends SettingsFile<TrustedRecordSettings> {
    private final Logger log3 = LogManager.getLogger(TrustedRecordsSettingsStore.class);
    private static TrustedRecordsSettingsStore instance;

    public static TrustedRecordsSettingsStore getInstance() {
        if (instance == null) {
            instance = new TrustedRecordsSettingsStore();
        }

        return instance;
    }

    public TrustedRecordsSettingsStore() {
        super("TrustedRecordsSettings.xml", true);
    }

    @Override
    protected byte[] serialize() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Marshals the object returned by getSettings, so value must already be set;
            // getSettings throws SettingsException while it is null.
            XmlSerializer.marshal("", "TrustedRecordSettings", getSettings(), TrustedRecordSettings.class, out);
            return out.toByteArray();
        } catch (Exception ex) {
            log3.error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Converts the bytes to a source stream, unmarshals them in "jaxb" mode and casts the result
     * to TrustedRecordSettings.
     */
    public TrustedRecordSettings unmarshalSettings(byte[] as) {
        try {
            return (TrustedRecordSettings) XmlDeserializer.unmarshalXml(TrustedRecordSettings.class,
                    XmlTransformer.convertToSourceStream(as), "jaxb");
        } catch (Exception ex) {
            log3.error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void setValue(TrustedRecordSettings t) {
        value = t;
        save();
    }

    @Override
    public TrustedRecordSettings deserialize(byte[] data) {
        return unmarshalSettings(data);
    }
}
