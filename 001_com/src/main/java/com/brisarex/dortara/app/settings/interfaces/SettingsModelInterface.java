/*
 * Observable model for the general settings: update, OCSP, data container and warning flags,
 * signature formats, how signed documents are named and saved, and the connection type. load and
 * save move these values to and from storage.
 */
package com.brisarex.dortara.app.settings.interfaces;

import com.brisarex.components.mvcpattern.ObservableModel;

public interface SettingsModelInterface extends ObservableModel {
    /**
     * GeneralSettingsModel stores this as its ordinal, so reordering the constants changes how
     * saved values read back.
     */
    public static enum SIGNED_DOCUMENT_NAME_STRATEGY { ASK, COMPUTE }

    /**
     * Also stored as an ordinal; ProxySettingsModel.save writes PROXY_SERVER directly, apart from
     * GeneralSettingsModel.
     */
    public static enum CONNECTION_TYPE { DIRECT, PROXY_SERVER }

    public Boolean getAutoUpdate();
    public void setAutoUpdate(Boolean value);
    public Boolean getUseOcsp();
    public Boolean getUseXdcfDataContainer();
    public void setUseOcsp(Boolean value);
    public void setUseXdcfDataContainer(Boolean value);

    public Boolean getUnrecommendedDocumentsWarning();
    public void setUnrecommendedDocumentsWarning(Boolean value);

    public int getPdfSignatureFormat2();
    public void setPdfSignatureFormat(int value);
    public boolean isIncludeVisualSignature2();
    public void setIncludeVisualSignature(boolean value);
    public int getDefaultSignatureFormat2();
    public void setDefaultSignatureFormat(int value);

    public SIGNED_DOCUMENT_NAME_STRATEGY getSignedDocumentNameStrategy2();
    public void setSignedDocumentNameStrategy(SIGNED_DOCUMENT_NAME_STRATEGY value);
    public String getSignedDocumentSaveLocation();
    public void setSignedDocumentSaveLocation(String value);
    public String getSignedDocumentNameTemplate2();
    public void setSignedDocumentNameTemplate(String value);

    public CONNECTION_TYPE getConnectionType2();
    public void setConnectionType(CONNECTION_TYPE value);

    public void save();
    public void load();
}
