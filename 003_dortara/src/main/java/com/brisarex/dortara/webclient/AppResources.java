/*
 * Gives static access to the client's classpath resources: the string bundle, tray icon, settings
 * XML, FXML view loaders and manifest version data. The bundle is created on first use and then
 * cached.
 */
package com.brisarex.dortara.webclient;

import com.brisarex.dortara.projectversions.ManifestReader;
import com.brisarex.dortara.webclient.settings.DortaRaWebClientSettings;
import com.brisarex.dortara.xml.serialization.XmlDeserializer;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.xml.sax.SAXException;

public class AppResources {

    private static final XLogger log = XLoggerFactory.getXLogger(AppResources.class);
    /**
     * Null until the first getResources call; no synchronization guards the lazy creation.
     */
    private static ResourceBundle resources = null;

    private static final String iconImageLoc = "/images/esnr_icon_256.png";

    public static ResourceBundle getResources() {
        if (resources == null) {
            // The locale is fixed to sk-SK, so the bundle does not follow the system locale.
            resources = ResourceBundle.getBundle("Strings", new Locale("sk", "SK"));
        }
        return resources;
    }

    /**
     * Returns a new stream on each call, which the caller must close, or null if the image is
     * absent.
     */
    public static InputStream getTrayIcon() {
        return AppResources.class.getResourceAsStream(iconImageLoc);
    }

    public static DortaRaWebClientSettings loadSettings() throws IOException, ClassNotFoundException, SAXException, JAXBException {

        log.info("Loading settings");

        DortaRaWebClientSettings settings;

        // If the resource is absent, getResourceAsStream returns null and the available() call
        // below throws NullPointerException.
        try (InputStream settingsResource = AppResources.class.getResourceAsStream("/settings/DortaRaWebClientSettings.xml")) {
            byte[] settingsData = new byte[ settingsResource.available() ];
            settingsResource.read(settingsData);

            if (settingsData == null) {
                throw new InvalidParameterException("Resource not found: settings/DortaRaWebClientSettings.xml");
            }

            log.info("Loading settings: {}", new String(settingsData));

            log.info("Unmarshalling settings");

            // The raw XML bytes are unmarshalled by XmlDeserializer into the settings bean, and
            // the result is cast to that type.
            settings = (DortaRaWebClientSettings) XmlDeserializer.unmarshalXml(DortaRaWebClientSettings.class, settingsData);

            log.info("Settings loaded");
        }

        return settings;
    }

    public static FXMLLoader mainFxml() {
        FXMLLoader fxmlLoader = new FXMLLoader(AppResources.class.getResource("/views/Main.fxml"));

        // Only the main view gets the bundle, so only Main.fxml can resolve %key text; the other
        // loaders are created without it.
        fxmlLoader.setResources(getResources());

        return fxmlLoader;
    }

    public static FXMLLoader certDetailFxml() {
        return new FXMLLoader(AppResources.class.getResource("/views/CertDetail.fxml"));
    }

    public static FXMLLoader policyDetailFxml() {
        return new FXMLLoader(AppResources.class.getResource("/views/PolicyDetail.fxml"));
    }

    public static FXMLLoader aboutFxml() {
        return new FXMLLoader(AppResources.class.getResource("/views/About.fxml"));
    }

    public static String getVersion() {
        // Creates a new reader on each call, reading the manifest tied to this class.
        ManifestReader manifestReader = new ManifestReader(AppResources.class);
        return manifestReader.getImplementationVersion();
    }

    public static String getBuildNumber() {
        ManifestReader manifestReader = new ManifestReader(AppResources.class);
        return manifestReader.getImplementationBuild();
    }

    public static byte[] getLogo() throws IOException {
        // Uses the context class loader, so the name has no leading slash, unlike the
        // class-relative paths above.
        InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream("eSigner_logo_RGB_87x24px.png");
        byte[] targetArray = new byte[ is.available() ];
        is.read(targetArray);
        return targetArray;
    }

}
