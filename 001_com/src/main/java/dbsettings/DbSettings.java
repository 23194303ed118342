/*
 * Loads database connection properties from a bundled classpath resource chosen by code version
 * and application server. It replaces the %DB_URL% placeholder with a database directory path and
 * writes the properties back through the inherited SettingsFile save. One lazily created instance
 * is shared. The overrides createDefault, deserialize and serialize supply SettingsFile with its
 * default, parsing and writing steps. setValue and storeProperties assign the inherited value
 * before saving.
 */
package dbsettings;

import appserver.AppServer;
import appserver.GlassfishServer;
import appserver.WebsphereServer;
import appserver.WildflyServer;

import provider.DirectoryProvider;

import com.brisarex.common.AppPaths;
import com.brisarex.common.GlobalSettings;
import com.brisarex.common.settings.SettingsFile;
import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.brisarex.dortara.qsigncommons.resource.QResources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DbSettings extends SettingsFile  {

    private final static Logger log5 = LogManager.getLogger(DbSettings.class);
    private final String urlPlaceholder = "%DB_URL%";
    private static DbSettings instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DbSettings getInstance() {
        if(instance == null) {
            instance = new DbSettings();
        }
        return instance;
    }

    private DbSettings() {
        super("DortaRaServiceDB-6-3-0.properties", true);
    }

    @Override
    protected byte[] serialize() {
        // getSettings() must hold a Properties object, as set through setValue or produced by
        // createDefault or deserialize, or this cast fails.
        Properties props = (Properties) getSettings();
        try(ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            props.store(baos, "Konfigurácia pripojenia k databáze");
            return baos.toByteArray();
        } catch (IOException e) {
            log5.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    public Properties parseProperties(byte[] data) {
        try {
            Properties props = new Properties();
            // The bytes pass through replaceDbUrl before loading, so stored data that still holds
            // the placeholder gets a real path. Both conversions use the platform default charset.
            props.load(new StringReader(new String(replaceDbUrl(data))));
            return props;
        } catch (IOException e) {
            log5.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    protected Properties readProperties() {
        // Reads the bundled resource for the current environment and parses it, so placeholder
        // replacement also runs on this path.
        return parseProperties(readSettingsBytes());
    }

    public void storeProperties(Properties props) {
        // value is the inherited field that save() writes, so it has to be assigned before save is
        // called.
        value = props;
        save();
    }

    private byte[] readSettingsBytes() {
        try {
            byte[] data = null;
            // Client builds and test runs use the local resource whatever the app server is. The
            // placeholder is already replaced here, so the later pass in parseProperties finds
            // nothing left to replace.
            if(GlobalSettings.CodeVersionEnum.CLIENT.equals(GlobalSettings.codeVersion) || GlobalSettings.isRunningInTest()) {
                return replaceDbUrl(readResource("settings/DortaRaServiceDB_local.properties"));
            } else if (GlobalSettings.CodeVersionEnum.SERVER.equals(GlobalSettings.codeVersion)) {
                // On the server the resource depends on the concrete AppServer type, and any other
                // type raises UnsupportedOperationException. These bytes keep the placeholder,
                // which parseProperties replaces.
                AppServer appServer = DirectoryProvider.getAppServer();
                if(appServer instanceof GlassfishServer) {
                    data = readResource("settings/DortaRaServiceDB_glassfish.properties");
                } else if (appServer instanceof WildflyServer) {
                    data = readResource("settings/DortaRaServiceDB_wildfly.properties");
                } else if (appServer instanceof WebsphereServer) {
                    data = readResource("settings/DortaRaServiceDB_websphere.properties");
                } else {
                    throw new UnsupportedOperationException("Not supported operation for app server: " + appServer.toString());
                }

            } else {
                throw new UnsupportedOperationException("Code version: " + GlobalSettings.codeVersion + " is not supported");
            }
            return data;
        } catch (IOException e) {
            log5.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }

    }

    private byte[] readResource(String resourceName) throws IOException {
        // The lookup goes through this class's class loader. A missing resource raises
        // RuntimeException instead of returning null.
        InputStream stream = getClass().getClassLoader().getResourceAsStream(resourceName);
        if(stream != null) {
            return QResources.resourceAsBytes(stream);
        } else {
            throw new RuntimeException("nenasiel sa resource: " + resourceName);
        }
    }

    // Replaces the DB URL placeholder with the path of the database directory.
    private byte[] replaceDbUrl(byte[] data) {
        String strData = new String(data);
        String newStrData = strData;
        if(strData.contains(urlPlaceholder)) {

            String databasePath;
            if (GlobalSettings.isRunningInTest()) {
                // In tests the path comes from the database resource on the context class loader
                // plus a dortara_6-3-0 subdirectory. On Windows, /C:/x/database becomes
                // \C:\x\database\dortara_6-3-0, and then the leading backslash is dropped.
                final URL url = Thread.currentThread().getContextClassLoader().getResource(Paths.get("database").toString());
                databasePath = url.getFile().replace("/", System.getProperty("file.separator"));

                databasePath += System.getProperty("file.separator") + "dortara_6-3-0";
                if (databasePath.startsWith("\\")) {
                    databasePath = databasePath.substring(1);
                }
            } else {
                databasePath = AppPaths.databasePath;
            }
            // Backslashes must be escaped in the properties format.
            if (OsUtil.isWindows() && !databasePath.contains("\\\\")) {
                // The doubled-backslash check skips paths that are already escaped, so C:\x
                // becomes C:\\x once and is not doubled again on a later pass.
                databasePath = databasePath.replace("\\", "\\\\");
            }
            // Every occurrence of the placeholder is replaced. Data without the placeholder comes
            // back unchanged but re-encoded with the default charset.
            newStrData = strData.replace(urlPlaceholder, databasePath);
        }
        return newStrData.getBytes();
    }

    @Override
    protected Object createDefault() {
        // The default comes from the bundled resource for the current environment, not from an
        // empty Properties.
        return readProperties();
    }

    @Override
    public void setValue(Object value) {
        // A value that is not a Properties throws ClassCastException before anything is saved.
        storeProperties((Properties)value);
    }

    @Override
    public Object deserialize(byte[] data) {
        return parseProperties(data);
    }

}
