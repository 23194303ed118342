/*
 * A lazily created single store for user preferences kept in UserPreferencesSettings.xml,
 * converting between the UserPreferences object and XML bytes with XmlSerializer and
 * XmlDeserializer. Serialization and parsing failures are logged and rethrown as RuntimeException.
 * setValue replaces the held preferences, saves them, and then loads their time-stamp entries into
 * a new TimeStampListModel.
 */
package app.settings.screens;

import com.brisarex.common.settings.SettingsFile;
import com.brisarex.dortara.app.settings.generated.TimeStampXsdModel;
import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.settings.models.TimeStampListModel;
import com.brisarex.dortara.app.settings.models.TimeStampModel;
import com.brisarex.dortara.xml.XmlTransformer;
import com.brisarex.dortara.xml.serialization.XmlDeserializer;
import com.brisarex.dortara.xml.serialization.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserPreferencesStore extends SettingsFile {
    private static final Logger log = LogManager.getLogger(UserPreferencesStore.class);
    private static UserPreferencesStore instance;

    /**
     * The first call creates the instance, and later calls return that same one.
     */
    public static UserPreferencesStore getInstance() {
        if (instance == null)
            instance = new UserPreferencesStore();

        return instance;
    }

    private UserPreferencesStore() {
        super("UserPreferencesSettings.xml", true);
    }

    @Override
    protected byte[] serialize() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Marshals getSettings() as a UserPreferences root element into memory and returns the
            // bytes.
            XmlSerializer.marshal("", "UserPreferences", (UserPreferences) getSettings(), UserPreferences.class, baos);
            return baos.toByteArray();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }
    }

    @Override
    public Object deserialize(byte[] data) {
        return parseBytes(data);
    }

    public UserPreferences parseBytes(byte[] encoded) {
        try {
            return (UserPreferences) XmlDeserializer.unmarshalXml(UserPreferences.class,
                    XmlTransformer.convertToSourceStream(encoded), "jaxb");
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }
    }

    public void loadTimeStamps(UserPreferences options) {
        final TimeStampListModel listModel = new TimeStampListModel();
        // getCommonSettings() is expected to be non-null; an empty time-stamp collection loads
        // nothing.
        Collection<TimeStampXsdModel> items = options.getCommonSettings().getTimeStamps();
        items.forEach(item -> {
            listModel.loadItem(0, TimeStampModel.fromXsdModel(item, new TimeStampModel()));
        });
    }

    /**
     * The given preferences replace the current ones and are saved.
     */
    @Override
    public void setValue(Object obj) {
        UserPreferences settings = (UserPreferences) obj;
        value = settings;
        // The save happens before the time-stamp entries load, so a failure while loading them
        // does not undo the save.
        save();
        loadTimeStamps(settings);
    }

}
