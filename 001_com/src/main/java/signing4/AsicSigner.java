/*
 * Signs documents into CAdES-based ASiC containers through the sign service. It picks the
 * container type and signature type from each file's extension and falls back to the profile
 * settings. Both createSigner overloads assemble a SignRequestBuilder request from the data files,
 * policy data, time-stamp options, extra attachments from the request, signature place and
 * commitment supplied by the base class. The ZEP-family extensions zep, xzep and zepx are rejected
 * with a runtime exception before any request is built.
 */
package signing4;

import com.brisarex.SignatureTypeDetector;
import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.web.SignRequestBuilder;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.common.ContainerType;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.dortara.web.sign.SignResponse;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import app.documents.Document2;
import app.enums.SignatureContainerType;
import app.forms.SignService;

import java.util.List;

public class AsicSigner extends AbstractSigner {

    public AsicSigner(final SignStateModel request) {
        super(request);
    }

    @Override
    protected ContainerType getContainerType(final String name) {
        // Extensions are compared in lower case, so "DOC.ASICE" maps the same as "doc.asice". A
        // pdf file takes the profile's fallback policy value, and every other unlisted extension
        // takes the main policy value.
        switch (QFileNames.getExtension(name).toLowerCase()) {
            case "zep":
            case "xzep":
            case "zepx":
                throw new DortaRaRuntimeException("Podpora podpisovania do ZEP formátu skončila.");
            case "asice":
                return SignatureContainerType.ASICE_CADES.toContainerType();
            case "asics":
                return SignatureContainerType.ASICS_CADES.toContainerType();
            case "pdf":
                return request.getSettings().getPolicyFallbackValue().toContainerType();
            default:
                return request.getSettings().getPolicyValue().toContainerType();
        }
    }

    @Override
    protected SignatureType getSignatureType(final String name) {
        // Existing ASiC containers (asice, sce, asics, scs) are signed as CMS_MULTI_ZEP. Any other
        // name uses the detector's signature type when it recognises one, and otherwise
        // XADES_ETSI.
        switch (QFileNames.getExtension(name).toLowerCase()) {
            case "asice":
            case "sce":
            case "asics":
            case "scs":
                return SignatureType.CMS_MULTI_ZEP;
            case "zep":
            case "zepx":
            case "xzep":
                throw new DortaRaRuntimeException("Podpora podpisovania do ZEP formátu skončila.");
            default:
                if (SignatureTypeDetector.hasKnownSignatureType(name)) {
                    return SignatureType.inferSignatureType(name);
                }
                return SignatureType.XADES_ETSI;
        }
    }

    @Override
    public SignResponse createSigner(final Document2 doc, final TokenLoginManager tokenLogin) {
        try {
            // The signature type is resolved before the container type, so a ZEP-family name fails
            // at this call first.
            SignatureType signatureType = getSignatureType(doc.getName2());
            // XAdES types are replaced with CMS plain text. For example, an unrecognised
            // "form.xml" resolves to XADES_ETSI and is sent as CMS_PLAIN_TEXT_UTF8.
            if (ImmutableList.of(SignatureType.XADES_SK, SignatureType.XADES_ETSI).contains(signatureType)) {
                signatureType = SignatureType.CMS_PLAIN_TEXT_UTF8;
            }
            // Null options mean the policy is disabled, and in that case chain verification is set
            // to false below.
            final TokenTimeStampServerInfo signParameters = getSignParameters(request, tokenLogin);
            return SignService.getInstance().sign(
                    SignRequestBuilder.create()
                            .setDataFiles(toDataFiles(ImmutableList.of(doc)))
                            .setContent(getPolicyData(request))
                            .setSignatureType(signatureType)
                            .setContainerType(getContainerType(doc.getName2()))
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
            // Guava rethrows unchecked exceptions unchanged and wraps checked ones in a
            // RuntimeException.
            throw Throwables.propagate(e);
        }
    }

    @Override
    public SignResponse createSigner(final List<Document2> doc, final TokenLoginManager tokenLogin) {
        try {
            final TokenTimeStampServerInfo signParameters = getSignParameters(request, tokenLogin);
            return SignService.getInstance().sign(
                    SignRequestBuilder.create()
                            .setDataFiles(toDataFiles(doc))
                            .setContent(getPolicyData(request))
                            .setSignatureType(SignatureType.CMS_PLAIN_TEXT_UTF8)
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
