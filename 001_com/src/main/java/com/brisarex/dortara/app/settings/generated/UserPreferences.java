package com.brisarex.dortara.app.settings.generated;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "actualVersion", "activationUrl", "userManualUrl", "updateUrl",
        "lastFileSelectionFolder", "defaultCertificates", "lastSelectedDefaultCertificate", "lastJavaArch",
        "shellServerPort", "httpServerPort", "qmobileRestUrl", "qmobileTlsVersion", "qmobileIamUrl", "qmobileClientId",
        "qmobileRealm", "qmobileBatchSignRefreshInterval", "commonSettings", "proxySettings", "signPlaceXsdModel",
        "visualSignatureXsdModel" })
@XmlRootElement(name = "UserPreferences")
public class UserPreferences {

    // With field access every non-transient field is bound, and propOrder must name each of them
    // exactly once; adding or renaming a field without updating propOrder makes the JAXB context
    // fail to build.
    @XmlElement(required = true)
    protected String actualVersion;
    @XmlElement(required = true)
    protected String activationUrl;
    @XmlElement(required = true)
    protected String userManualUrl;
    @XmlElement(required = true)
    protected String updateUrl;
    // The XML element name differs from the field name by its capital first letter, so a file
    // written with lastFileSelectionFolder as the tag leaves this field null.
    @XmlElement(name = "LastFileSelectionFolder", required = true)
    protected String lastFileSelectionFolder;
    // This field has no XmlElement annotation, so its element name is the field name and it may
    // repeat; it has no setter, and changes go through the live list from getDefaultCertificates.
    protected List<DefaultCertificateXsdModel> defaultCertificates;
    // required = true shapes the generated schema, but unmarshalling does not enforce it, so this
    // field and the other required references can still be null after reading a file.
    @XmlElement(required = true)
    protected DefaultCertificateXsdModel lastSelectedDefaultCertificate;
    // Primitive int fields cannot be null: an element missing from the XML leaves 0 here, and 0
    // read back cannot be told apart from a stored 0.
    protected int lastJavaArch;
    // A port of 0 is what an absent element produces, so any code that opens a socket from this
    // value sees 0 rather than a missing setting.
    protected int shellServerPort;
    protected int httpServerPort;
    @XmlElement(required = true)
    protected String qmobileRestUrl;
    @XmlElement(required = true)
    protected String qmobileTlsVersion;
    @XmlElement(required = true)
    protected String qmobileIamUrl;
    @XmlElement(required = true)
    protected String qmobileClientId;
    @XmlElement(required = true)
    protected String qmobileRealm;
    // Like the other int fields, this defaults to 0 when the element is absent; no range check is
    // made on any value set here.
    protected int qmobileBatchSignRefreshInterval;
    // The XML element name starts with an upper-case letter while the field does not; the two must
    // stay in step with the schema or the element will not bind.
    @XmlElement(name = "CommonSettings", required = true)
    protected CommonSettings commonSettings;
    @XmlElement(name = "ProxySettings", required = true)
    protected ProxySettings proxySettings;
    @XmlElement(name = "SignPlaceXsdModel", required = true)
    protected SignPlaceXsdModel signPlaceXsdModel;
    @XmlElement(name = "VisualSignatureXsdModel", required = true)
    protected VisualSignatureXsdModel visualSignatureXsdModel;

    // The no-argument constructor is used by JAXB during unmarshalling; without it the class
    // cannot be bound. It leaves all references null and all numbers 0.
    public UserPreferences() {
    }

    // Arguments are stored as given with no null or range checks; the order of parameters follows
    // propOrder, so adding a field means changing both this signature and every caller.
    public UserPreferences(String actualVersion, String activationUrl, String userManualUrl, String updateUrl,
            String lastFileSelectionFolder, List<DefaultCertificateXsdModel> defaultCertificates,
            DefaultCertificateXsdModel lastSelectedDefaultCertificate, int lastJavaArch, int shellServerPort,
            int httpServerPort, String qmobileRestUrl, String qmobileTlsVersion, String qmobileIamUrl,
            String qmobileClientId, String qmobileRealm, int qmobileBatchSignRefreshInterval,
            CommonSettings commonSettings, ProxySettings proxySettings, SignPlaceXsdModel signPlaceXsdModel,
            VisualSignatureXsdModel visualSignatureXsdModel) {
        this.actualVersion = actualVersion;
        this.activationUrl = activationUrl;
        this.userManualUrl = userManualUrl;
        this.updateUrl = updateUrl;
        this.lastFileSelectionFolder = lastFileSelectionFolder;
        // The caller's list is stored as given, not copied, so later changes to that list show up
        // here and in the marshalled XML; a null argument is replaced with an empty list on the
        // first call to getDefaultCertificates.
        this.defaultCertificates = defaultCertificates;
        this.lastSelectedDefaultCertificate = lastSelectedDefaultCertificate;
        this.lastJavaArch = lastJavaArch;
        this.shellServerPort = shellServerPort;
        this.httpServerPort = httpServerPort;
        this.qmobileRestUrl = qmobileRestUrl;
        this.qmobileTlsVersion = qmobileTlsVersion;
        this.qmobileIamUrl = qmobileIamUrl;
        this.qmobileClientId = qmobileClientId;
        this.qmobileRealm = qmobileRealm;
        this.qmobileBatchSignRefreshInterval = qmobileBatchSignRefreshInterval;
        this.commonSettings = commonSettings;
        this.proxySettings = proxySettings;
        this.signPlaceXsdModel = signPlaceXsdModel;
        this.visualSignatureXsdModel = visualSignatureXsdModel;
    }

    /**
     * Gets the value of the actualVersion property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getActualVersion() {
        return actualVersion;
    }

    /**
     * Sets the value of the actualVersion property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setActualVersion(String value) {
        this.actualVersion = value;
    }

    /**
     * Gets the value of the activationUrl property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getActivationUrl() {
        return activationUrl;
    }

    /**
     * Sets the value of the activationUrl property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setActivationUrl(String value) {
        this.activationUrl = value;
    }

    /**
     * Gets the value of the userManualUrl property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUserManualUrl() {
        return userManualUrl;
    }

    /**
     * Sets the value of the userManualUrl property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setUserManualUrl(String value) {
        this.userManualUrl = value;
    }

    /**
     * Gets the value of the updateUrl property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUpdateUrl() {
        return updateUrl;
    }

    /**
     * Sets the value of the updateUrl property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setUpdateUrl(String value) {
        this.updateUrl = value;
    }

    /**
     * Gets the value of the lastFileSelectionFolder property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLastFileSelectionFolder() {
        return lastFileSelectionFolder;
    }

    /**
     * Sets the value of the lastFileSelectionFolder property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setLastFileSelectionFolder(String value) {
        this.lastFileSelectionFolder = value;
    }

    /**
     * Gets the value of the defaultCertificates property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to
     * the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for
     * the defaultCertificates property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getDefaultCertificates().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link DefaultCertificateXsdModel }
     * 
     * 
     */
    public List<DefaultCertificateXsdModel> getDefaultCertificates() {
        // The list is created on first access rather than kept null, so callers can always add to
        // the returned list; an element absent from the XML and an empty list both read back as
        // empty, and the two cannot be told apart after unmarshalling.
        if (defaultCertificates == null) {
            defaultCertificates = new ArrayList<>();
        }
        // This is the field's own list, so changes made through it are marshalled with this
        // object; code that needs a snapshot has to copy it.
        return this.defaultCertificates;
    }

    /**
     * Gets the value of the lastSelectedDefaultCertificate property.
     * 
     * @return possible object is {@link DefaultCertificateXsdModel }
     * 
     */
    public DefaultCertificateXsdModel getLastSelectedDefaultCertificate() {
        return lastSelectedDefaultCertificate;
    }

    /**
     * Sets the value of the lastSelectedDefaultCertificate property.
     * 
     * @param value allowed object is {@link DefaultCertificateXsdModel }
     * 
     */
    public void setLastSelectedDefaultCertificate(DefaultCertificateXsdModel value) {
        this.lastSelectedDefaultCertificate = value;
    }

    /**
     * Gets the value of the lastJavaArch property.
     * 
     */
    public int getLastJavaArch() {
        return lastJavaArch;
    }

    /**
     * Sets the value of the lastJavaArch property.
     * 
     */
    public void setLastJavaArch(int value) {
        this.lastJavaArch = value;
    }

    /**
     * Gets the value of the shellServerPort property.
     * 
     */
    public int getShellServerPort() {
        return shellServerPort;
    }

    /**
     * Sets the value of the shellServerPort property.
     * 
     */
    public void setShellServerPort(int value) {
        this.shellServerPort = value;
    }

    /**
     * Gets the value of the httpServerPort property.
     * 
     */
    public int getHttpServerPort() {
        return httpServerPort;
    }

    /**
     * Sets the value of the httpServerPort property.
     * 
     */
    public void setHttpServerPort(int value) {
        this.httpServerPort = value;
    }

    /**
     * Gets the value of the qmobileRestUrl property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getQmobileRestUrl() {
        return qmobileRestUrl;
    }

    /**
     * Sets the value of the qmobileRestUrl property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setQmobileRestUrl(String value) {
        this.qmobileRestUrl = value;
    }

    /**
     * Gets the value of the qmobileTlsVersion property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getQmobileTlsVersion() {
        return qmobileTlsVersion;
    }

    /**
     * Sets the value of the qmobileTlsVersion property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setQmobileTlsVersion(String value) {
        this.qmobileTlsVersion = value;
    }

    /**
     * Gets the value of the qmobileIamUrl property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getQmobileIamUrl() {
        return qmobileIamUrl;
    }

    /**
     * Sets the value of the qmobileIamUrl property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setQmobileIamUrl(String value) {
        this.qmobileIamUrl = value;
    }

    /**
     * Gets the value of the qmobileClientId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getQmobileClientId() {
        return qmobileClientId;
    }

    /**
     * Sets the value of the qmobileClientId property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setQmobileClientId(String value) {
        this.qmobileClientId = value;
    }

    /**
     * Gets the value of the qmobileRealm property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getQmobileRealm() {
        return qmobileRealm;
    }

    /**
     * Sets the value of the qmobileRealm property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setQmobileRealm(String value) {
        this.qmobileRealm = value;
    }

    /**
     * Gets the value of the qmobileBatchSignRefreshInterval property.
     * 
     */
    public int getQmobileBatchSignRefreshInterval() {
        return qmobileBatchSignRefreshInterval;
    }

    /**
     * Sets the value of the qmobileBatchSignRefreshInterval property.
     * 
     */
    public void setQmobileBatchSignRefreshInterval(int value) {
        this.qmobileBatchSignRefreshInterval = value;
    }

    /**
     * Gets the value of the commonSettings property.
     * 
     * @return possible object is {@link CommonSettings }
     * 
     */
    public CommonSettings getCommonSettings() {
        return commonSettings;
    }

    /**
     * Sets the value of the commonSettings property.
     * 
     * @param value allowed object is {@link CommonSettings }
     * 
     */
    public void setCommonSettings(CommonSettings value) {
        this.commonSettings = value;
    }

    /**
     * Gets the value of the proxySettings property.
     * 
     * @return possible object is {@link ProxySettings }
     * 
     */
    public ProxySettings getProxySettings() {
        return proxySettings;
    }

    /**
     * Sets the value of the proxySettings property.
     * 
     * @param value allowed object is {@link ProxySettings }
     * 
     */
    public void setProxySettings(ProxySettings value) {
        this.proxySettings = value;
    }

    /**
     * Gets the value of the signPlaceXsdModel property.
     * 
     * @return possible object is {@link SignPlaceXsdModel }
     * 
     */
    public SignPlaceXsdModel getSignPlaceXsdModel() {
        return signPlaceXsdModel;
    }

    /**
     * Sets the value of the signPlaceXsdModel property.
     * 
     * @param value allowed object is {@link SignPlaceXsdModel }
     * 
     */
    public void setSignPlaceXsdModel(SignPlaceXsdModel value) {
        this.signPlaceXsdModel = value;
    }

    /**
     * Gets the value of the visualSignatureXsdModel property.
     * 
     * @return possible object is {@link VisualSignatureXsdModel }
     * 
     */
    public VisualSignatureXsdModel getVisualSignatureXsdModel() {
        return visualSignatureXsdModel;
    }

    /**
     * Sets the value of the visualSignatureXsdModel property.
     * 
     * @param value allowed object is {@link VisualSignatureXsdModel }
     * 
     */
    public void setVisualSignatureXsdModel(VisualSignatureXsdModel value) {
        this.visualSignatureXsdModel = value;
    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "autoUpdate", "unrecommendedDocumentsWarning", "includeSignaturePolicy",
            "includeVisualSignature", "useOcsp", "useXdcfXMLDataContainer", "defaultSignatureFormat",
            "pdfSignatureFormat", "signedDocumentNameStrategy", "signedDocumentSaveToLocation",
            "signedDocumentNameTemplate", "connectionType", "signProfiles", "timeStamps", "signDevices",
            "signPoliciesOrdering", "signProfilesOrdering", "timeStampsOrdering" })
    public static class CommonSettings {

        // Boolean fields default to false when the element is absent, so a missing flag reads the
        // same as one set to false.
        protected boolean autoUpdate;
        protected boolean unrecommendedDocumentsWarning;
        protected boolean includeSignaturePolicy;
        protected boolean includeVisualSignature;
        protected boolean useOcsp;
        protected boolean useXdcfXMLDataContainer;
        // These int codes are stored without a range check; an absent element leaves 0.
        protected int defaultSignatureFormat;
        protected int pdfSignatureFormat;
        protected int signedDocumentNameStrategy;
        // Declared required in the schema, yet the field stays null if the element is absent,
        // since the no-argument constructor sets nothing.
        @XmlElement(required = true)
        protected String signedDocumentSaveToLocation;
        @XmlElement(required = true)
        protected String signedDocumentNameTemplate;
        protected int connectionType;
        protected List<SignProfileXsdModel> signProfiles;
        protected List<TimeStampXsdModel> timeStamps;
        protected List<SignDeviceXsdModel> signDevices;
        // The element name uses an underscore, so XML written with signPoliciesOrdering as the tag
        // would not bind to this field; the ordering lists are matched to the sibling lists only
        // by code that reads them.
        @XmlElement(name = "signPolicies_ordering", type = Integer.class)
        protected List<Integer> signPoliciesOrdering;
        @XmlElement(name = "signProfiles_ordering")
        protected List<String> signProfilesOrdering;
        @XmlElement(name = "timeStamps_ordering")
        protected List<String> timeStampsOrdering;

        // Used by JAXB when reading; all lists start null and all flags false.
        public CommonSettings() {
        }

        // Parameter order follows propOrder; the values are assigned without checks, and lists are
        // kept by reference.
        public CommonSettings(boolean autoUpdate, boolean unrecommendedDocumentsWarning,
                boolean includeSignaturePolicy, boolean includeVisualSignature, boolean useOcsp,
                boolean useXdcfXMLDataContainer, int defaultSignatureFormat, int pdfSignatureFormat,
                int signedDocumentNameStrategy, String signedDocumentSaveToLocation, String signedDocumentNameTemplate,
                int connectionType, List<SignProfileXsdModel> signProfiles, List<TimeStampXsdModel> timeStamps,
                List<SignDeviceXsdModel> signDevices, List<Integer> signPoliciesOrdering,
                List<String> signProfilesOrdering, List<String> timeStampsOrdering) {
            this.autoUpdate = autoUpdate;
            this.unrecommendedDocumentsWarning = unrecommendedDocumentsWarning;
            this.includeSignaturePolicy = includeSignaturePolicy;
            this.includeVisualSignature = includeVisualSignature;
            this.useOcsp = useOcsp;
            this.useXdcfXMLDataContainer = useXdcfXMLDataContainer;
            this.defaultSignatureFormat = defaultSignatureFormat;
            this.pdfSignatureFormat = pdfSignatureFormat;
            this.signedDocumentNameStrategy = signedDocumentNameStrategy;
            this.signedDocumentSaveToLocation = signedDocumentSaveToLocation;
            this.signedDocumentNameTemplate = signedDocumentNameTemplate;
            this.connectionType = connectionType;
            // The three lists and the three ordering lists are stored by reference, not copied; a
            // null argument stays null until the matching getter replaces it with an empty list.
            this.signProfiles = signProfiles;
            this.timeStamps = timeStamps;
            this.signDevices = signDevices;
            this.signPoliciesOrdering = signPoliciesOrdering;
            this.signProfilesOrdering = signProfilesOrdering;
            this.timeStampsOrdering = timeStampsOrdering;
        }

        /**
         * Gets the value of the autoUpdate property.
         * 
         */
        public boolean isAutoUpdate() {
            return autoUpdate;
        }

        /**
         * Sets the value of the autoUpdate property.
         * 
         */
        public void setAutoUpdate(boolean value) {
            this.autoUpdate = value;
        }

        /**
         * Gets the value of the unrecommendedDocumentsWarning property.
         * 
         */
        public boolean isUnrecommendedDocumentsWarning() {
            return unrecommendedDocumentsWarning;
        }

        /**
         * Sets the value of the unrecommendedDocumentsWarning property.
         * 
         */
        public void setUnrecommendedDocumentsWarning(boolean value) {
            this.unrecommendedDocumentsWarning = value;
        }

        /**
         * Gets the value of the includeSignaturePolicy property.
         * 
         */
        public boolean isIncludeSignaturePolicy() {
            return includeSignaturePolicy;
        }

        /**
         * Sets the value of the includeSignaturePolicy property.
         * 
         */
        public void setIncludeSignaturePolicy(boolean value) {
            this.includeSignaturePolicy = value;
        }

        /**
         * Gets the value of the includeVisualSignature property.
         * 
         */
        public boolean isIncludeVisualSignature() {
            return includeVisualSignature;
        }

        /**
         * Sets the value of the includeVisualSignature property.
         * 
         */
        public void setIncludeVisualSignature(boolean value) {
            this.includeVisualSignature = value;
        }

        /**
         * Gets the value of the useOcsp property.
         * 
         */
        public boolean isUseOcsp() {
            return useOcsp;
        }

        /**
         * Sets the value of the useOcsp property.
         * 
         */
        public void setUseOcsp(boolean value) {
            this.useOcsp = value;
        }

        /**
         * Gets the value of the useXdcfXMLDataContainer property.
         * 
         */
        public boolean isUseXdcfXMLDataContainer() {
            return useXdcfXMLDataContainer;
        }

        /**
         * Sets the value of the useXdcfXMLDataContainer property.
         * 
         */
        public void setUseXdcfXMLDataContainer(boolean value) {
            this.useXdcfXMLDataContainer = value;
        }

        /**
         * Gets the value of the defaultSignatureFormat property.
         * 
         */
        public int getDefaultSignatureFormat() {
            return defaultSignatureFormat;
        }

        /**
         * Sets the value of the defaultSignatureFormat property.
         * 
         */
        public void setDefaultSignatureFormat(int value) {
            this.defaultSignatureFormat = value;
        }

        /**
         * Gets the value of the pdfSignatureFormat property.
         * 
         */
        public int getPdfSignatureFormat() {
            return pdfSignatureFormat;
        }

        /**
         * Sets the value of the pdfSignatureFormat property.
         * 
         */
        public void setPdfSignatureFormat(int value) {
            this.pdfSignatureFormat = value;
        }

        /**
         * Gets the value of the signedDocumentNameStrategy property.
         * 
         */
        public int getSignedDocumentNameStrategy() {
            return signedDocumentNameStrategy;
        }

        /**
         * Sets the value of the signedDocumentNameStrategy property.
         * 
         */
        public void setSignedDocumentNameStrategy(int value) {
            this.signedDocumentNameStrategy = value;
        }

        /**
         * Gets the value of the signedDocumentSaveToLocation property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getSignedDocumentSaveToLocation() {
            return signedDocumentSaveToLocation;
        }

        /**
         * Sets the value of the signedDocumentSaveToLocation property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setSignedDocumentSaveToLocation(String value) {
            this.signedDocumentSaveToLocation = value;
        }

        /**
         * Gets the value of the signedDocumentNameTemplate property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getSignedDocumentNameTemplate() {
            return signedDocumentNameTemplate;
        }

        /**
         * Sets the value of the signedDocumentNameTemplate property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setSignedDocumentNameTemplate(String value) {
            this.signedDocumentNameTemplate = value;
        }

        /**
         * Gets the value of the connectionType property.
         * 
         */
        public int getConnectionType() {
            return connectionType;
        }

        /**
         * Sets the value of the connectionType property.
         * 
         */
        public void setConnectionType(int value) {
            this.connectionType = value;
        }

        /**
         * Gets the value of the signProfiles property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
         * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE>
         * method for the signProfiles property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getSignProfiles().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list {@link SignProfileXsdModel }
         * 
         * 
         */
        public List<SignProfileXsdModel> getSignProfiles() {
            // As with the other list getters, a missing signProfiles element yields an empty list
            // here rather than null, and the list returned is the one that gets marshalled.
            if (signProfiles == null) {
                signProfiles = new ArrayList<>();
            }
            return this.signProfiles;
        }

        /**
         * Gets the value of the timeStamps property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
         * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE>
         * method for the timeStamps property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getTimeStamps().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list {@link TimeStampXsdModel }
         * 
         * 
         */
        public List<TimeStampXsdModel> getTimeStamps() {
            // A null timeStamps field becomes an empty list on first access; after that call the
            // field is never null again through this class.
            if (timeStamps == null) {
                timeStamps = new ArrayList<>();
            }
            return this.timeStamps;
        }

        /**
         * Gets the value of the signDevices property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
         * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE>
         * method for the signDevices property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getSignDevices().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list {@link SignDeviceXsdModel }
         * 
         * 
         */
        public List<SignDeviceXsdModel> getSignDevices() {
            // A null signDevices field becomes an empty list on first access, so callers can
            // iterate without a null check.
            if (signDevices == null) {
                signDevices = new ArrayList<>();
            }
            return this.signDevices;
        }

        /**
         * Gets the value of the signPoliciesOrdering property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
         * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE>
         * method for the signPoliciesOrdering property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getSignPoliciesOrdering().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list {@link Integer }
         * 
         * 
         */
        public List<Integer> getSignPoliciesOrdering() {
            // The elements are Integer, matching type = Integer.class on the field; an XML value
            // that does not parse as an integer cannot become a valid entry here.
            if (signPoliciesOrdering == null) {
                signPoliciesOrdering = new ArrayList<>();
            }
            return this.signPoliciesOrdering;
        }

        /**
         * Gets the value of the signProfilesOrdering property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
         * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE>
         * method for the signProfilesOrdering property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getSignProfilesOrdering().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list {@link String }
         * 
         * 
         */
        public List<String> getSignProfilesOrdering() {
            // A null signProfilesOrdering field becomes an empty list on first access; the XML
            // element name is signProfiles_ordering, not the field name.
            if (signProfilesOrdering == null) {
                signProfilesOrdering = new ArrayList<>();
            }
            return this.signProfilesOrdering;
        }

        /**
         * Gets the value of the timeStampsOrdering property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
         * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE>
         * method for the timeStampsOrdering property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getTimeStampsOrdering().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list {@link String }
         * 
         * 
         */
        public List<String> getTimeStampsOrdering() {
            // A null timeStampsOrdering field becomes an empty list on first access; the XML
            // element name is timeStamps_ordering.
            if (timeStampsOrdering == null) {
                timeStampsOrdering = new ArrayList<>();
            }
            return this.timeStampsOrdering;
        }
    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "connectionProtocol", "server", "port", "loginRequired", "userName", "password" })
    public static class ProxySettings {

        // propOrder for this type fixes the element order in the written XML; a reordered file
        // still binds by name when read.
        protected int connectionProtocol;
        @XmlElement(required = true)
        protected String server;
        // An absent port element leaves 0; no check keeps the value within 0 to 65535.
        protected int port;
        protected boolean loginRequired;
        @XmlElement(required = true)
        protected String userName;
        // The password is stored and marshalled as a plain string, exactly as set; nothing in this
        // class changes it.
        @XmlElement(required = true)
        protected String password;

        // Used by JAXB when reading; string fields start null, the port 0 and loginRequired false.
        public ProxySettings() {
        }

        // Values are assigned as given with no checks; userName and password are kept even when
        // loginRequired is false.
        public ProxySettings(int connectionProtocol, String server, int port, boolean loginRequired, String userName,
                String password) {
            this.connectionProtocol = connectionProtocol;
            this.server = server;
            this.port = port;
            this.loginRequired = loginRequired;
            this.userName = userName;
            this.password = password;
        }

        /**
         * Gets the value of the connectionProtocol property.
         * 
         */
        public int getConnectionProtocol() {
            return connectionProtocol;
        }

        /**
         * Sets the value of the connectionProtocol property.
         * 
         */
        public void setConnectionProtocol(int value) {
            this.connectionProtocol = value;
        }

        /**
         * Gets the value of the server property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getServer() {
            return server;
        }

        /**
         * Sets the value of the server property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setServer(String value) {
            this.server = value;
        }

        /**
         * Gets the value of the port property.
         * 
         */
        public int getPort() {
            return port;
        }

        /**
         * Sets the value of the port property.
         * 
         */
        public void setPort(int value) {
            this.port = value;
        }

        /**
         * Gets the value of the loginRequired property.
         * 
         */
        public boolean isLoginRequired() {
            return loginRequired;
        }

        /**
         * Sets the value of the loginRequired property.
         * 
         */
        public void setLoginRequired(boolean value) {
            this.loginRequired = value;
        }

        /**
         * Gets the value of the userName property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getUserName() {
            return userName;
        }

        /**
         * Sets the value of the userName property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setUserName(String value) {
            this.userName = value;
        }

        /**
         * Gets the value of the password property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getPassword() {
            return password;
        }

        /**
         * Sets the value of the password property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setPassword(String value) {
            this.password = value;
        }
    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "insertSignPlace", "signPlaceTypeId", "countryCode", "city", "placeName",
            "streetAndNumber", "pscAndCity", "country" })
    public static class SignPlaceXsdModel {

        // With insertSignPlace false the address fields are still stored and marshalled; nothing
        // here clears them.
        protected boolean insertSignPlace;
        // An absent element leaves 0; the value is not checked against any set of type ids.
        protected int signPlaceTypeId;
        // All six address strings are declared required but can be null after reading if their
        // elements are absent.
        @XmlElement(required = true)
        protected String countryCode;
        @XmlElement(required = true)
        protected String city;
        @XmlElement(required = true)
        protected String placeName;
        @XmlElement(required = true)
        protected String streetAndNumber;
        @XmlElement(required = true)
        protected String pscAndCity;
        @XmlElement(required = true)
        protected String country;

        // Used by JAXB when reading; strings start null, the flag false and the type id 0.
        public SignPlaceXsdModel() {
        }

        // Parameter order follows propOrder for this type; values are assigned without checks.
        public SignPlaceXsdModel(boolean insertSignPlace, int signPlaceTypeId, String countryCode, String city,
                String placeName, String streetAndNumber, String pscAndCity, String country) {
            this.insertSignPlace = insertSignPlace;
            this.signPlaceTypeId = signPlaceTypeId;
            this.countryCode = countryCode;
            this.city = city;
            this.placeName = placeName;
            this.streetAndNumber = streetAndNumber;
            this.pscAndCity = pscAndCity;
            this.country = country;
        }

        /**
         * Gets the value of the insertSignPlace property.
         * 
         */
        public boolean isInsertSignPlace() {
            return insertSignPlace;
        }

        /**
         * Sets the value of the insertSignPlace property.
         * 
         */
        public void setInsertSignPlace(boolean value) {
            this.insertSignPlace = value;
        }

        /**
         * Gets the value of the signPlaceTypeId property.
         * 
         */
        public int getSignPlaceTypeId() {
            return signPlaceTypeId;
        }

        /**
         * Sets the value of the signPlaceTypeId property.
         * 
         */
        public void setSignPlaceTypeId(int value) {
            this.signPlaceTypeId = value;
        }

        /**
         * Gets the value of the countryCode property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getCountryCode() {
            return countryCode;
        }

        /**
         * Sets the value of the countryCode property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setCountryCode(String value) {
            this.countryCode = value;
        }

        /**
         * Gets the value of the city property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getCity() {
            return city;
        }

        /**
         * Sets the value of the city property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setCity(String value) {
            this.city = value;
        }

        /**
         * Gets the value of the placeName property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getPlaceName() {
            return placeName;
        }

        /**
         * Sets the value of the placeName property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setPlaceName(String value) {
            this.placeName = value;
        }

        /**
         * Gets the value of the streetAndNumber property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getStreetAndNumber() {
            return streetAndNumber;
        }

        /**
         * Sets the value of the streetAndNumber property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setStreetAndNumber(String value) {
            this.streetAndNumber = value;
        }

        /**
         * Gets the value of the pscAndCity property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getPscAndCity() {
            return pscAndCity;
        }

        /**
         * Sets the value of the pscAndCity property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setPscAndCity(String value) {
            this.pscAndCity = value;
        }

        /**
         * Gets the value of the country property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getCountry() {
            return country;
        }

        /**
         * Sets the value of the country property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setCountry(String value) {
            this.country = value;
        }
    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "visualSignatureCustomSize", "visualSignatureCustomText",
            "visualSignatureCustomImage", "insertCustomText", "insertCustomImage",
            "visualSignatureInternationalFormatIndex", "showTutorialWindowForAutomaticInsertVisualSignature" })
    public static class VisualSignatureXsdModel {

        // An absent size element leaves 0; no range check is made when the value is set.
        protected int visualSignatureCustomSize;
        // The custom text and image strings are kept even when insertCustomText or
        // insertCustomImage is false.
        @XmlElement(required = true)
        protected String visualSignatureCustomText;
        @XmlElement(required = true)
        protected String visualSignatureCustomImage;
        protected boolean insertCustomText;
        protected boolean insertCustomImage;
        // An index of 0 is also what an absent element produces; the value is not checked against
        // any list length.
        protected int visualSignatureInternationalFormatIndex;
        protected boolean showTutorialWindowForAutomaticInsertVisualSignature;

        // Used by JAXB when reading; strings start null, numbers 0 and flags false.
        public VisualSignatureXsdModel() {
        }

        // Parameter order follows propOrder for this type; values are assigned as given.
        public VisualSignatureXsdModel(int visualSignatureCustomSize, String visualSignatureCustomText,
                String visualSignatureCustomImage, boolean insertCustomText, boolean insertCustomImage,
                int visualSignatureInternationalFormatIndex,
                boolean showTutorialWindowForAutomaticInsertVisualSignature) {
            this.visualSignatureCustomSize = visualSignatureCustomSize;
            this.visualSignatureCustomText = visualSignatureCustomText;
            this.visualSignatureCustomImage = visualSignatureCustomImage;
            this.insertCustomText = insertCustomText;
            this.insertCustomImage = insertCustomImage;
            this.visualSignatureInternationalFormatIndex = visualSignatureInternationalFormatIndex;
            this.showTutorialWindowForAutomaticInsertVisualSignature = showTutorialWindowForAutomaticInsertVisualSignature;
        }

        /**
         * Gets the value of the visualSignatureCustomSize property.
         * 
         */
        public int getVisualSignatureCustomSize() {
            return visualSignatureCustomSize;
        }

        /**
         * Sets the value of the visualSignatureCustomSize property.
         * 
         */
        public void setVisualSignatureCustomSize(int value) {
            this.visualSignatureCustomSize = value;
        }

        /**
         * Gets the value of the visualSignatureCustomText property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getVisualSignatureCustomText() {
            return visualSignatureCustomText;
        }

        /**
         * Sets the value of the visualSignatureCustomText property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setVisualSignatureCustomText(String value) {
            this.visualSignatureCustomText = value;
        }

        /**
         * Gets the value of the visualSignatureCustomImage property.
         * 
         * @return possible object is {@link String }
         * 
         */
        public String getVisualSignatureCustomImage() {
            return visualSignatureCustomImage;
        }

        /**
         * Sets the value of the visualSignatureCustomImage property.
         * 
         * @param value allowed object is {@link String }
         * 
         */
        public void setVisualSignatureCustomImage(String value) {
            this.visualSignatureCustomImage = value;
        }

        /**
         * Gets the value of the insertCustomText property.
         * 
         */
        public boolean isInsertCustomText() {
            return insertCustomText;
        }

        /**
         * Sets the value of the insertCustomText property.
         * 
         */
        public void setInsertCustomText(boolean value) {
            this.insertCustomText = value;
        }

        /**
         * Gets the value of the insertCustomImage property.
         * 
         */
        public boolean isInsertCustomImage() {
            return insertCustomImage;
        }

        /**
         * Sets the value of the insertCustomImage property.
         * 
         */
        public void setInsertCustomImage(boolean value) {
            this.insertCustomImage = value;
        }

        /**
         * Gets the value of the visualSignatureInternationalFormatIndex property.
         * 
         */
        public int getVisualSignatureInternationalFormatIndex() {
            return visualSignatureInternationalFormatIndex;
        }

        /**
         * Sets the value of the visualSignatureInternationalFormatIndex property.
         * 
         */
        public void setVisualSignatureInternationalFormatIndex(int value) {
            this.visualSignatureInternationalFormatIndex = value;
        }

        /**
         * Gets the value of the showTutorialWindowForAutomaticInsertVisualSignature property.
         * 
         */
        public boolean isShowTutorialWindowForAutomaticInsertVisualSignature() {
            return showTutorialWindowForAutomaticInsertVisualSignature;
        }

        /**
         * Sets the value of the showTutorialWindowForAutomaticInsertVisualSignature property.
         * 
         */
        public void setShowTutorialWindowForAutomaticInsertVisualSignature(boolean value) {
            this.showTutorialWindowForAutomaticInsertVisualSignature = value;
        }
    }
}
