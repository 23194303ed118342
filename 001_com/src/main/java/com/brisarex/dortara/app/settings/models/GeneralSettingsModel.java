/*
 * Holds the general application settings in memory, loading them from the shared user preferences
 * on construction and writing them back on save. save copies each field into the common settings
 * and mirrors the OCSP choice into the service settings. It persists both stores through the base
 * class and starts or stops the update timer. It then rewrites the proxy connection type in the
 * service settings and asks a running dispatcher to reload. Enum settings are stored as ordinals,
 * so the order of the enum constants is part of the saved format.
 */
package com.brisarex.dortara.app.settings.models;

import app.enums.NetworkConnectionProtocol;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkConnectionSettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.NetworkConnectionType;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.ObjectFactory;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;
import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.settings.interfaces.SettingsModelInterface;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.UpdateManager;
import dispatcher.DortaRaDispatcher;

public class GeneralSettingsModel extends AbstractPreferencesModel implements SettingsModelInterface {

    /**
     * Lazily created shared instance; the public constructor still builds separate instances that
     * each load their own copy.
     */
    private static GeneralSettingsModel instance = null;

    private Boolean autoUpdate;
    private Boolean useOcsp;
    private Boolean useXdcfDataContainer;
    private Boolean unrecommendedDocumentsWarning;
    private int defaultSignatureFormat;
    private int pdfSignatureFormat;
    public boolean includeVisualSignature;
    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static GeneralSettingsModel getInstance() {
        if(instance == null) {
            instance = new GeneralSettingsModel();
        }
        return instance;
    }

    /**
     * These starting values are replaced by load() in the constructor, because field initializers
     * run before the constructor body.
     */
    private SIGNED_DOCUMENT_NAME_STRATEGY signedDocumentNameStrategy = SIGNED_DOCUMENT_NAME_STRATEGY.ASK;
    private String signedDocumentSaveLocation = "";
    private String signedDocumentNameTemplate = "";
    private CONNECTION_TYPE connectionType = CONNECTION_TYPE.DIRECT;


    /**
     * The preferences and service settings fields are set by AbstractPreferencesModel's
     * initializers before this body runs, so load() can read them here.
     */
    public GeneralSettingsModel() {
        load();
    }

    @Override
    public Boolean getAutoUpdate() {
        return autoUpdate;
    }

    @Override
    public void setAutoUpdate(Boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    @Override
    public Boolean getUseOcsp() {
        return useOcsp;
    }

    @Override
    public Boolean getUseXdcfDataContainer() {
        return useXdcfDataContainer;
    }

    @Override
    public void setUseOcsp(Boolean useOcsp) {
        this.useOcsp = useOcsp;
    }

    @Override
    public void setUseXdcfDataContainer(Boolean useXdcfDataContainer) {
        this.useXdcfDataContainer = useXdcfDataContainer;
    }

    @Override
    public Boolean getUnrecommendedDocumentsWarning() {
        return unrecommendedDocumentsWarning;
    }

    @Override
    public void setUnrecommendedDocumentsWarning(Boolean unrecommendedDocumentsWarning) {
        this.unrecommendedDocumentsWarning = unrecommendedDocumentsWarning;
    }

    @Override
    public int getPdfSignatureFormat2() {
        return pdfSignatureFormat;
    }

    @Override
    public void setPdfSignatureFormat(int pdfSignatureFormat) {
        this.pdfSignatureFormat = pdfSignatureFormat;
    }

    @Override
    public boolean isIncludeVisualSignature2() {
        return includeVisualSignature;
    }

    @Override
    public void setIncludeVisualSignature(boolean includeVisualSignature) {
        this.includeVisualSignature = includeVisualSignature;
    }

    @Override
    public int getDefaultSignatureFormat2() {
        return defaultSignatureFormat;
    }

    @Override
    public void setDefaultSignatureFormat(int defaultSignatureFormat) {
        this.defaultSignatureFormat = defaultSignatureFormat;
    }

    @Override
    public SIGNED_DOCUMENT_NAME_STRATEGY getSignedDocumentNameStrategy2() {
        return signedDocumentNameStrategy;
    }

    @Override
    public String getSignedDocumentSaveLocation() {
        return signedDocumentSaveLocation;
    }

    @Override
    public String getSignedDocumentNameTemplate2() {
        return signedDocumentNameTemplate;
    }

    @Override
    public CONNECTION_TYPE getConnectionType2() {
        return connectionType;
    }

    @Override
    public void setSignedDocumentNameStrategy(SIGNED_DOCUMENT_NAME_STRATEGY value) {
        this.signedDocumentNameStrategy = value;
    }

    @Override
    public void setSignedDocumentSaveLocation(String value) {
        this.signedDocumentSaveLocation = value;
    }

    @Override
    public void setSignedDocumentNameTemplate(String value) {
        this.signedDocumentNameTemplate = value;
    }

    @Override
    public void setConnectionType(CONNECTION_TYPE value) {
        this.connectionType = value;
    }

    @Override
    public void save() {
        // When the preferences have no CommonSettings yet, an empty one is created and attached,
        // so a first save on fresh preferences has somewhere to write.
        UserPreferences.CommonSettings commonSettings = preferences.getCommonSettings();
        if(commonSettings == null) {
            commonSettings = new UserPreferences.CommonSettings();
            preferences.setCommonSettings(commonSettings);
        }

        commonSettings.setAutoUpdate(autoUpdate);

        commonSettings.setUnrecommendedDocumentsWarning(unrecommendedDocumentsWarning);
        commonSettings.setDefaultSignatureFormat(defaultSignatureFormat);
        commonSettings.setPdfSignatureFormat(pdfSignatureFormat);
        commonSettings.setIncludeVisualSignature(isIncludeVisualSignature2());

        commonSettings.setUseOcsp(getUseOcsp());
        commonSettings.setUseXdcfXMLDataContainer(getUseXdcfDataContainer());

        // Stored as the ordinal: ASK becomes 0 and COMPUTE 1, and load maps the number back
        // through values().
        commonSettings.setSignedDocumentNameStrategy(signedDocumentNameStrategy.ordinal());
        commonSettings.setSignedDocumentSaveToLocation(signedDocumentSaveLocation);
        commonSettings.setSignedDocumentNameTemplate(signedDocumentNameTemplate);
        commonSettings.setConnectionType(connectionType.ordinal());

        // Use OCSP General Setting
        ObjectFactory objectFactory = new ObjectFactory();
        // The OCSP flag is mirrored into the service settings' certificate path settings so the
        // service sees the same choice; it must be set before super.save() persists that store.
        serviceSettings.getCertificatePathRunEntitySettings().setFeatureOcspAllowed(objectFactory.createCertificatePathRunEntitySettingsFeatureOcspAllowed(useOcsp));

        // Persists user preferences and service settings only after every value above has been
        // written into them.
        super.save();

        // The update timer follows the saved flag right away.
        if(autoUpdate) {
            UpdateManager.startUpdateTimer();
        } else {
            UpdateManager.stopUpdateTimer();
        }

        // Runs after the save, so the connection type it writes is applied to the persisted
        // service settings, which it saves a second time.
        applyProxySettings();
    }


    /**
     * Final because the constructor calls it. Each value is read through
     * SwingEventHandlers.supplyOrDefault with the default given beside it: auto update off, OCSP
     * on, data container off, warning off, both formats 0, visual signature on, strategy ASK,
     * empty location and template, and connection DIRECT.
     */
    @Override
    public final void load() {
        autoUpdate = SwingEventHandlers.supplyOrDefault(() -> preferences.getCommonSettings().isAutoUpdate(), false);
        useOcsp = SwingEventHandlers.supplyOrDefault(() -> preferences.getCommonSettings().isUseOcsp(), true);
        useXdcfDataContainer = SwingEventHandlers.supplyOrDefault(() -> preferences.getCommonSettings().isUseXdcfXMLDataContainer(), false);
        unrecommendedDocumentsWarning = SwingEventHandlers.supplyOrDefault(() -> preferences.getCommonSettings().isUnrecommendedDocumentsWarning(), false);
        defaultSignatureFormat = SwingEventHandlers.supplyOrDefault(() -> preferences.getCommonSettings().getDefaultSignatureFormat(), 0);
        pdfSignatureFormat = SwingEventHandlers.supplyOrDefault(() -> preferences.getCommonSettings().getPdfSignatureFormat(), 0);
        includeVisualSignature = SwingEventHandlers.supplyOrDefault(() -> preferences.getCommonSettings().isIncludeVisualSignature(), true);
        // The stored integer is an index into values(), so 1 yields COMPUTE; an index outside the
        // enum throws inside the supplier, and ASK is the default passed alongside it.
        signedDocumentNameStrategy = SwingEventHandlers.supplyOrDefault(() -> SIGNED_DOCUMENT_NAME_STRATEGY.values()[preferences.getCommonSettings().getSignedDocumentNameStrategy()], SIGNED_DOCUMENT_NAME_STRATEGY.ASK);
        signedDocumentSaveLocation = SwingEventHandlers.supplyOrDefault(() -> preferences.getCommonSettings().getSignedDocumentSaveToLocation(), "");
        signedDocumentNameTemplate = SwingEventHandlers.supplyOrDefault(() -> preferences.getCommonSettings().getSignedDocumentNameTemplate(), "");
        connectionType = SwingEventHandlers.supplyOrDefault(() -> CONNECTION_TYPE.values()[preferences.getCommonSettings().getConnectionType()], CONNECTION_TYPE.DIRECT);
    }

    /**
     * Translates the general connection type into the service settings' proxy entry. DIRECT gives
     * a direct connection. PROXY_SERVER gives SOCKET when the stored proxy protocol is SOCKS, and
     * HTTP otherwise. Only the connection type changes here; address, port and credentials are
     * written by ProxySettingsModel.save.
     */
    private void applyProxySettings() {
        // The protocol id is read from the user preferences' proxy settings, which this method
        // expects to be present.
        NetworkConnectionProtocol proxyProtocol = NetworkConnectionProtocol.fromId(preferences.getProxySettings().getConnectionProtocol());
        DortaRaServiceSettings serviceSettings;
        // Fetched afresh from the accessor rather than taken from the inherited field.
        serviceSettings  = AppSettingsAccessor.getServiceSettings();
        NetworkConnectionSettings proxySettings = serviceSettings.getNetworkRunEntitySettings().getProxy();
        // When no proxy entry exists yet, a new one is created and attached below.
        if (proxySettings == null) {
            proxySettings = new NetworkConnectionSettings();
        }

        if(CONNECTION_TYPE.DIRECT.equals(connectionType)) {
            proxySettings.setConnectionType(NetworkConnectionType.DIRECT);
        }
        else {
            if (NetworkConnectionProtocol.SOCKS.equals(proxyProtocol)) {
                proxySettings.setConnectionType(NetworkConnectionType.SOCKET);
            }
            else  {
                proxySettings.setConnectionType(NetworkConnectionType.HTTP);
            }
        }

        serviceSettings.getNetworkRunEntitySettings().setProxy(proxySettings);
        AppSettingsAccessor.saveServiceSettings();

        // The reload is requested only when peekInstance returns a dispatcher; when it returns
        // null, the saved files alone carry the change.
        if(DortaRaDispatcher.peekInstance() != null) {
            DortaRaDispatcher.peekInstance().reloadSettings();
        }
    }
}
