/*
 * Signs documents with XAdES signatures, either as a standalone XAdES_SK signature through the
 * signature service or inside an ASiC container through the sign service. The choice depends on
 * the container type derived from the file extension and the profile settings. The instance keeps
 * mutable state between calls: the name of the last parsed document, the visual transform URI and
 * schema URI read from it, and the XAdES version. The version starts at V2_0 and is replaced
 * whenever a request names a signature format.
 */
package signing4;

import com.brisarex.crypto.signcontainers.xades.xades_sk.XadesSkDocument;
import com.brisarex.crypto.signcontainers.xades.xades_sk.XadesSkVersion;
import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.web.SignRequestBuilder;
import com.brisarex.dortara.web.SignatureService;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.common.ContainerType;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.dortara.web.common.XadesSkConfig;
import com.brisarex.dortara.web.sign.SignResponse;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import app.documents.Document2;
import app.enums.SignatureContainerType;
import app.forms.SignService;
import app.ui.Services;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class XadesSigner extends AbstractSigner {

    /**
     * Cache key for the two fields below: the name of the document they were last read from, or
     * null before the first parse.
     */
    private String lastSignedFile = null;
    private String documentName;
    private String documentType;
    /**
     * Starts as the default version. buildProperties overwrites it whenever the request carries a
     * signature format, and the new value is kept for later calls on this instance.
     */
    private XadesSkVersion xadesVersion = XadesSkVersion.V2_0;

    public XadesSigner(final SignStateModel request) {
        super(request);
    }

    @Override
    protected SignatureType getSignatureType(final String attachment) {
        // Every file gets XADES_ETSI, whatever its name.
        return SignatureType.XADES_ETSI;
    }

    // The document is parsed again only when a different file is requested.
    protected String getDocumentName(final Document2 document) throws Exception {
        if (!Objects.equals(document.getName2(), lastSignedFile)) parseDocument(document);
        return this.documentName;
    }

    protected String getDocumentType(final Document2 document) throws Exception {
        if (!Objects.equals(document, lastSignedFile)) parseDocument(document);
        return this.documentType;
    }

    /**
     * Records the name first, then reads the XAdES-SK document from the raw bytes. For a PDF mime
     * type the name and type fields are left as they were, which is null if no earlier document
     * set them.
     */
    private void parseDocument(final Document2 document) throws Exception {
        lastSignedFile = document.getName2();
        XadesSkDocument xadesDoc = new XadesSkDocument(document.getData());
        if (!"application/pdf".equals(xadesDoc.getMimeType())) {
            this.documentName = xadesDoc.getVisualTransformUri();
            this.documentType = xadesDoc.getSchemaUri();
        }
    }

    /**
     * Builds the XAdES-SK configuration from the version and the profile's policy OID. A null
     * signature format keeps whatever version this instance last used rather than resetting it to
     * V2_0.
     */
    protected XadesSkConfig buildProperties(final SignStateModel request) {
        XadesSkConfig properties = new XadesSkConfig();
        if (request.getSignatureFormat() != null) {
            xadesVersion = parseVersion(request.getSignatureFormat());
        }

        properties.setVersion(xadesVersion);
        properties.setPolicyId(SignHelper.getPolicyIdentifier(request.getSettings()));
        return properties;
    }

    /**
     * Matches case-insensitively, and the Multi variants map to the plain versions, so "multiv2_0"
     * gives V2_0. The exception is MultiV1_0, which is rejected the same way as any unknown name,
     * with a user exception that carries the bad value.
     */
    private XadesSkVersion parseVersion(final String version) {
        if (version.equalsIgnoreCase("V1_0")) return XadesSkVersion.V1_0;
        if (version.equalsIgnoreCase("V1_1")) return XadesSkVersion.V1_1;
        if (version.equalsIgnoreCase("V2_0")) return XadesSkVersion.V2_0;
        if (version.equalsIgnoreCase("MultiV1_0"))
            throw new DortaRaUserException(app.bundles.StringBundles.infoStrings.invalidVersionMessage() + version);
        if (version.equalsIgnoreCase("MultiV1_1")) return XadesSkVersion.V1_1;
        if (version.equalsIgnoreCase("MultiV2_0")) return XadesSkVersion.V2_0;

        throw new DortaRaUserException(app.bundles.StringBundles.infoStrings.invalidVersionMessage() + "  " + version);
    }

    @Override
    protected ContainerType getContainerType(final String name) {
        // Uses the same extension rules as the CAdES signer but maps to the XAdES container types.
        // createSigner uses the result to choose between a standalone signature and a container
        // signature.
        switch (QFileNames.getExtension(name).toLowerCase()) {
            case "zep":
            case "xzep":
            case "zepx":
                throw new DortaRaRuntimeException("Podpora podpisovania do ZEP formátu skončila.");
            case "asice":
                return SignatureContainerType.ASICE_XADES.toContainerType();
            case "asics":
                return SignatureContainerType.ASICS_XADES.toContainerType();
            case "pdf":
                return request.getSettings().getPolicyFallbackValue().toContainerType();
            default:
                return request.getSettings().getPolicyValue().toContainerType();
        }
    }

    @Override
    public SignResponse createSigner(final Document2 doc, final TokenLoginManager tokenLogin) {
        final ContainerType containerType = getContainerType(doc.getName2());
        // XAdES_SK gives a standalone signature and either ASiC variant gives a container
        // signature. Any other type, such as one coming from the profile's policy value, is
        // refused with UnsupportedOperationException.
        switch (containerType) {
            case XAdES_SK: {
                return signAsXadesSk(tokenLogin, doc);
            }
            case ASiCs:
            case ASiCe: {
                return signAsContainer(doc, tokenLogin);
            }
            default: {
                throw new UnsupportedOperationException(containerType + " nie je povoleným parametrom pre xades podpis");
            }
        }

    }

    @Deprecated
    public SignResponse signAsXadesSk(final TokenLoginManager tokenLogin, final Document2 doc) {
        try {
            // The visual transform URI and schema URI read by parseDocument are passed as the
            // document name and type, together with the base file name, a fresh random UUID and
            // the current date.
            final TokenTimeStampServerInfo signParameters = getSignParameters(request, tokenLogin);
            final String uuid = UUID.randomUUID().toString();
            return SignatureService.getInstance().sign(
                    new File(doc.getName2()).getName(),
                    doc.getData(),
                    null,
                    this.getDocumentName(doc),
                    null,
                    this.getDocumentType(doc),
                    getPolicyData(request),
                    SignatureType.XADES_ETSI,
                    signParameters != null,
                    signParameters,
                    getCertificate(request),
                    getCommitment(request),
                    buildProperties(request),
                    tokenLogin,
                    null,
                    uuid,
                    new Date()
                    );
        } catch (final Exception e) {
            throw Throwables.propagate(e);
        }
    }

    public SignResponse signAsContainer(final Document2 doc, final TokenLoginManager tokenLogin) {
        try {
            // Only the document itself is packed, and the extra attachment array is set to null.
            // The user's common settings decide whether the XDCF XML data container is used.
            final List<Attachment> dataFiles = toDataFiles(ImmutableList.of(doc));
            final TokenTimeStampServerInfo signParameters = getSignParameters(request, tokenLogin);
            return SignService.getInstance().sign(
                    SignRequestBuilder.create()
                            .setDataFiles(dataFiles)
                            .setContent(getPolicyData(request))
                            .setSignatureType(SignatureType.XADES_ETSI)
                            .setContainerType(getContainerType(doc.getName2()))
                            .setVerifyChain(signParameters != null)
                            .setUseXdcfXmlDataContainer(AppSettingsAccessor.getUserPreferences().getCommonSettings().isUseXdcfXMLDataContainer())
                            .setOptions(signParameters)
                            .setDataFileArray(null)
                            .setConfig(getCertificate(request))
                            .setCommitment(getCommitment(request))
                            .setTokenLogin(tokenLogin)
                            .setSignature(null)
                            .setSettings(request.getFileSelection())
                            .build());
        } catch (final Exception e) {
            // Checked exceptions are wrapped in RuntimeException, while unchecked ones pass
            // through unchanged.
            throw Throwables.propagate(e);
        }
    }

    @Override
    public SignResponse createSigner(final List<Document2> doc, final TokenLoginManager tokenLogin) {
        // Several documents always go into one ASiC-E container with XADES_ETSI signatures, along
        // with the extra attachments listed in the request, whatever the documents' extensions.
        try {
            final TokenTimeStampServerInfo signParameters = getSignParameters(request, tokenLogin);
            return SignService.getInstance().sign(
                    SignRequestBuilder.create()
                            .setDataFiles(toDataFiles(doc))
                            .setContent(getPolicyData(request))
                            .setSignatureType(SignatureType.XADES_ETSI)
                            .setContainerType(ContainerType.ASiCe)
                            .setVerifyChain(signParameters != null)
                            .setOptions(signParameters)
                            .setDataFileArray(toAttachments(request).toArray(new Attachment[toAttachments(request).size()]))
                            .setConfig(getCertificate(request))
                            .setCommitment(getCommitment(request))
                            .setTokenLogin(tokenLogin)
                            .setSignature(null)
                            .setSettings(request.getFileSelection())
                            .build());
        } catch (final Exception e) {
            throw Throwables.propagate(e);
        }
    }

}
