/*
 * Rewrites the user preferences file in place, replacing every javax.persistence occurrence with
 * jakarta.persistence. The raw bytes are first copied to a backup beside the file, then the
 * converted text, prefixed with a header comment, is written back. Finally the preferences loader
 * reloads, so the running application sees the converted keys.
 */
package app.update;

import com.brisarex.dortara.projectversions.updates.UpdateScript;
import com.brisarex.dortara.qsigncommons.file.QFiles;

import preferences.PreferencesLoader;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PersistencePropertiesUpdate implements UpdateScript {
    private final static Logger logger = LogManager.getLogger(PersistencePropertiesUpdate.class);

    @Override
    public void runUpdate() {
        logger.entry();
        String userPrefsFilePath = PreferencesLoader.getInstance().getFile().getAbsolutePath();
        byte[] userPrefContentUtf8 = QFiles.loadByteData_unchecked(userPrefsFilePath);
        // Decoded as UTF-8, matching the charset used when the converted file is written back.
        String userPrefContent = new String(userPrefContentUtf8, StandardCharsets.UTF_8);
        // back up the original file before converting it
        String backupFilePath = userPrefsFilePath + ".before_6_2_0.bak";
        QFiles.saveByteData_unchecked(userPrefContentUtf8, backupFilePath);
        // replace javax.persistence with jakarta.persistence
        String convertedUserPref = MessageFormat.format(
                "# javax.persistence properties prefix has been replaced with jakarta.persistence prefix on {0}. Backup of the original settings has been created at {1}. {2}{3}",
                new Date(), backupFilePath, System.lineSeparator() + System.lineSeparator(),
                userPrefContent.replace("javax.persistence", "jakarta.persistence"));
        QFiles.saveByteData_unchecked(convertedUserPref.getBytes(StandardCharsets.UTF_8), userPrefsFilePath);

        logger.exit();

        PreferencesLoader.getInstance().load();
    }
}
