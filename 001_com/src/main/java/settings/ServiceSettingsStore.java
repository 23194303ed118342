/*
 * Keeps the service settings as a singleton settings file. The base class handles the file, while
 * this class supplies the XML conversion and routes every value change through a save. serialize
 * marshals the current settings under a fixed namespace with root element serviceSettings, and
 * deserialize and parseSettings unmarshal bytes back. Errors in either direction are rethrown as
 * RuntimeException.
 */
package settings;

import com.brisarex.common.settings.SettingsFile;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;
import com.brisarex.dortara.xml.serialization.XmlDeserializer;
import com.brisarex.dortara.xml.serialization.XmlSerializer;

import java.io.ByteArrayOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Settings file holding the service settings as XML in DortaRaServiceSettings.xml.
 */
public class ServiceSettingsStore extends SettingsFile<DortaRaServiceSettings> {
    private static final Logger logger = LogManager.getLogger(ServiceSettingsStore.class);
    private static ServiceSettingsStore instance;
    
    public static ServiceSettingsStore getInstance() {
        if (instance == null) {
            instance = new ServiceSettingsStore();
        }
        return instance;
    }

    private ServiceSettingsStore() {
        super("DortaRaServiceSettings.xml", true);
    }

    @Override
    protected byte[] serialize() {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            XmlSerializer.marshal("http://www.vendor.example/downloads/DortaRaService/schemas/ServiceSettings", "serviceSettings",
                    getSettings(), DortaRaServiceSettings.class, output);
            return output.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public DortaRaServiceSettings parseSettings(byte[] newSettings) {
        try {
            return (DortaRaServiceSettings) XmlDeserializer.unmarshalXml(DortaRaServiceSettings.class, newSettings);
        } catch (Exception e) {
            // The failure is logged before it is rethrown, so malformed XML leaves a log entry
            // even if the caller swallows the exception.
            logger.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The given settings replace the current ones and are saved.
     */
    public void applySettings(DortaRaServiceSettings settings) {
        // value is the field inherited from the base class. Writing it directly and then calling
        // save avoids setValue, which would call back into this method.
        value = settings;
        save();
    }

    @Override
    public void setValue(DortaRaServiceSettings settings) {
        // Routing the base setter here means any value set through the base API is saved at once.
        applySettings(settings);
    }

    @Override
    public DortaRaServiceSettings deserialize(byte[] newSettings) {
        return parseSettings(newSettings);
    }

    /**
     * The pending string is held statically for the whole process. Every access synchronizes on
     * the class, so takePending reads and clears it in one step and a pending value goes to only
     * one caller.
     */
    public static class PendingSettings {
        private static String pending = null;

        public static synchronized boolean hasPending() {
            return pending != null;
        }

        public static synchronized String takePending() {
            String p = pending;
            pending = null;
            return p;
        }
    }
}
