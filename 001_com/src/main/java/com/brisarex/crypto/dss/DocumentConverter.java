/*
 * Turns incoming signing requests and uploaded files into initialized DSS signer proxies. Request
 * paths first collect shared options in buildSigningParameters: policy, ASiC container type,
 * commitment, location, signing time, EN 319 flag, timestamp sources and certificates. Each create
 * method then adds type-specific settings, builds SigningOptions and picks a PAdES, XAdES, or ASiC
 * XAdES/CAdES signer. File paths take their container type and signer from the file extension
 * alone, and leave policy, commitment, location and signing date absent. Every public factory
 * returns a signer whose initialize() has already been called.
 */
package com.brisarex.crypto.dss;

import com.brisarex.crypto.exceptions.UnableToInsertTimestampException;
import com.brisarex.dortara.dss.signing.AsicCadesSigner;
import com.brisarex.dortara.dss.signing.AsicXadesSigner;
import com.brisarex.dortara.dss.signing.BaseDssSignerProxy;
import com.brisarex.dortara.dss.signing.DssSignerProxy;
import com.brisarex.dortara.dss.signing.PadesSigningService;
import com.brisarex.dortara.dss.signing.SigningOptions;
import com.brisarex.dortara.dss.signing.SigningOptionsBuilder;
import com.brisarex.dortara.dss.signing.XadesSigningService;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.web.SigningRequests.SignatureLevelRequest;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import requestapi.Authenticable;
import requestapi.CalculateDigestRequestInterface;
import requestapi.SignDocumentRequestInterface;
import app.signing.PdfSignMessage;
import app.signing.PdfSignRequest;
import app.signing2.SignDocumentAsicsRequest;
import app.xades.XadesSignRequest;
import dortara.dss.support.PolicyUtils;
import settings.ServiceSettingsHelper;
import settings.ServiceSettingsStore;
import signrequest.AbstractSignRequest;
import landatia.AsiceSignRequest;
import landatia.SimpleSignRequest;

import eu.europa.esig.dss.enumerations.ASiCContainerType;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.x509.tsp.CompositeTSPSource;
import eu.europa.esig.dss.spi.x509.tsp.TSPSource;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DocumentConverter
{
    private static final Logger logger = LogManager.getLogger(DocumentConverter.class);

    /**
     * Collects the per-request options shared by every request-based signer, and the caller may
     * add more, such as a visual signature, before calling build(). It throws
     * UnableToInsertTimestampException when timestamping is requested but no server is known.
     */
    private static SigningOptionsBuilder buildSigningParameters(Authenticable auth) throws UnableToInsertTimestampException
    {
        final Optional policy;

        if (auth instanceof AbstractSignRequest)
        {
            final AbstractSignRequest simple = (AbstractSignRequest) auth;
            // XAdES ETSI requests and SimpleSignRequest read the policy from the request data with
            // parsePolicyAsn1Digest, and every other request uses parsePolicy.
            if (SignatureType.XADES_ETSI.equals(simple.getSignatureType()))
            {
                policy = PolicyUtils.parsePolicyAsn1Digest(auth.getData());
            }
            else
            {
                policy = PolicyUtils.parsePolicy(auth.getData());
            }
        }
        else if (auth instanceof SimpleSignRequest)
        {
            policy = PolicyUtils.parsePolicyAsn1Digest(auth.getData());
        }
        else
        {
            policy = PolicyUtils.parsePolicy(auth.getData());
        }

        final Optional<ASiCContainerType> containerType;
        // Only these request types get a container: AsiceSignRequest and SimpleSignRequest give
        // ASiC-E, SignDocumentAsicsRequest gives ASiC-S, and all others stay absent.
        if (auth instanceof AsiceSignRequest || auth instanceof SimpleSignRequest)
        {
            containerType = Optional.of(ASiCContainerType.ASiC_E);
        }
        else if (auth instanceof SignDocumentAsicsRequest)
        {
            containerType = Optional.of(ASiCContainerType.ASiC_S);
        }
        else
        {
            containerType = Optional.absent();
        }

        // Null-safe unboxing of the settings flag: missing settings or a null flag both count as
        // false, so only an explicit true enables it.
        final boolean en319Enabled = auth.getSettings() != null && auth.getSettings().isUseEN319Xxx() != null && auth.getSettings().isUseEN319Xxx();

        final Optional<TSPSource> tspSource;
        // Timestamp sources are built only when the request asks for timestamping; otherwise the
        // options carry no TSP source.
        if (auth.isTimestampEnabled())
        {
            tspSource = createTspSource(auth.getTimestampServer(), true);
        }
        else
        {
            tspSource = Optional.absent();
        }

        final CertificateToken[] certArray;
        if (auth.getCertificates() != null)
        {
            certArray = DssTypeConverter.toCertificateTokens(auth.getCertificates());
        }
        else
        {
            // A request without certificates passes null, not an empty array, to the builder.
            certArray = null;
        }

        // @formatter:off
        return SigningOptionsBuilder.newBuilder()
                .setContainerType(containerType)
                .setPolicy(policy)
                .setCommitmentType(DssTypeConverter.toDssCommitment(auth.getCommitment()))
                .setSignerLocation(DssTypeConverter.toSignerLocation(auth.getSignerLocation()))
                .setSigningDate(Optional.fromNullable(auth.getSigningTime()))
                .setEn319Enabled(en319Enabled)
                .setTspSource(tspSource)
                .setCertificates(certArray);
        // @formatter:on
    }

    /**
     * Merges the given server with the service-wide configured sources into one CompositeTSPSource
     * backed by a map. The request's server is put first and the configured map is added with
     * putAll, so a configured entry under the same key as the request URL replaces it. For
     * example, request URL A plus configured {A, B} gives two sources, with A taken from settings.
     * UnableToInsertTimestampException is thrown here without a throws clause, so it is unchecked.
     */
    private static Optional<TSPSource> createTspSource(TokenTimeStampServerInfo tokenTimeStampServerInfo, boolean onlyConfigured)
    {
        final Map<String, TSPSource> sources = new HashMap<>();
        if (tokenTimeStampServerInfo != null)
        {
            sources.put(tokenTimeStampServerInfo.getUrl(), DssTypeConverter.toTspSource(tokenTimeStampServerInfo));
        }
        // Both callers pass true, so configured servers are always added to the request's own
        // server.
        if (onlyConfigured)
        {
            sources.putAll(ServiceSettingsHelper.createTimeStampSources(ServiceSettingsStore.getInstance().getSettings()));
        }

        // Fails only when neither the request nor the service settings supply any server, so a
        // successful call never returns absent.
        if (sources.isEmpty())
        {
            throw new UnableToInsertTimestampException("No configured timestamp server");
        }

        final CompositeTSPSource result = new CompositeTSPSource();
        result.setTspSources(sources);
        return Optional.of((TSPSource) result);
    }

    /**
     * Derives options for signing an uploaded file from its extension alone, with policy,
     * commitment, signer location and signing date explicitly absent.
     */
    private static SigningOptionsBuilder buildFileSigningParameters(SignatureLevelRequest req)
    {
        // @formatter:off
        final Optional<ASiCContainerType> containerType;
        // Lower-casing the name first makes "Doc.ASICE" and "doc.asice" map to the same container
        // type, matching the case-insensitive switch in createSignerForFormat.
        final String ext = QFileNames.getExtension(req.dataFile.getName().toLowerCase());
        if (ImmutableList.of("asice", "sce").contains(ext))
        {
            containerType = Optional.of(ASiCContainerType.ASiC_E);
        }
        else if (ImmutableList.of("asics", "scs").contains(ext))
        {
            containerType = Optional.of(ASiCContainerType.ASiC_S);
        }
        else
        {
            containerType = Optional.absent();
        }

        final Optional<TSPSource> tspSource;
        // req.options holds the timestamp server for file requests; if it is null, createTspSource
        // uses the configured servers alone.
        if (req.enabled)
        {
            tspSource = createTspSource(req.options, true);
        }
        else
        {
            tspSource = Optional.absent();
        }

        return SigningOptionsBuilder.newBuilder()
                .setContainerType(containerType)
                .setSigningDate(Optional.absent())
                .setPolicy(Optional.absent())
                .setCommitmentType(Optional.absent())
                .setSignerLocation(Optional.absent())
                .setTspSource(tspSource);
        // @formatter:on
    }

    /**
     * PdfSignRequest is checked first so that PDF requests are never handled by the more general
     * branches. Any other type throws DortaRaRuntimeException.
     */
    public static DssSignerProxy createSignDocumentSigner(SignDocumentRequestInterface signDocument) throws UnableToInsertTimestampException
    {
        if (signDocument instanceof PdfSignRequest)
        {
            return createPdfSigner((PdfSignRequest) signDocument);
        }
        else if (signDocument instanceof AbstractSignRequest)
        {
            // An AbstractSignRequest gets an ASiC signer, XAdES or CAdES by its signature type.
            return createAbstractSigner((AbstractSignRequest) signDocument);
        }
        else if (signDocument instanceof XadesSignRequest)
        {
            // A XadesSignRequest gets a plain XAdES signer.
            return createXadesSigner((XadesSignRequest) signDocument);
        }

        throw new DortaRaRuntimeException("Unsupported instance of SignDocumentRequestInterface.");
    }

    /**
     * Chooses a signer for digest calculation: PdfSignMessage gets a PAdES signer without a visual
     * signature, and SimpleSignRequest gets an ASiC XAdES signer, which buildSigningParameters
     * sets to ASiC-E. Any other type throws DortaRaRuntimeException.
     */
    public static DssSignerProxy createAsicDigestSigner(CalculateDigestRequestInterface toSign) throws UnableToInsertTimestampException
    {
        if (toSign instanceof PdfSignMessage)
        {
            return createPdfDigestSigner((PdfSignMessage) toSign);
        }
        else if (toSign instanceof SimpleSignRequest)
        {
            return createSimpleSigner((SimpleSignRequest) toSign);
        }
        throw new DortaRaRuntimeException("Unsupported instance of CalculateDigestRequestInterface.");
    }

    /**
     * Builds options and signer from the uploaded file, then initializes the signer here because
     * createSignerForFormat returns it uninitialized. Unsupported extensions raise
     * DortaRaRuntimeException, and a missing timestamp server raises the unchecked
     * UnableToInsertTimestampException.
     */
    public static DssSignerProxy createFileSigner(SignatureLevelRequest req)
    {
        DssSignerProxy signer = createSignerForFormat(req.dataFile, buildFileSigningParameters(req).build());
        signer.initialize();
        return signer;
    }

    private static DssSignerProxy createPdfSigner(PdfSignRequest pdf) throws UnableToInsertTimestampException
    {
        final SigningOptionsBuilder options = buildSigningParameters(pdf);
        // The visual signature is applied only on this path; createPdfDigestSigner builds the same
        // PAdES signer without it.
        options.setVisualSignature(pdf.getSigningProfile());
        final SigningOptions build = options.build();
        final PadesSigningService padesSigningService = new PadesSigningService(build);
        // initialize() runs on the configured service before it is returned, so callers receive it
        // already initialized.
        padesSigningService.initialize();
        return padesSigningService;
    }

    private static DssSignerProxy createPdfDigestSigner(PdfSignMessage pdf) throws UnableToInsertTimestampException
    {
        final SigningOptionsBuilder options = buildSigningParameters(pdf);
        final SigningOptions build = options.build();
        final PadesSigningService padesSigningService = new PadesSigningService(build);
        padesSigningService.initialize();
        return padesSigningService;
    }

    private static DssSignerProxy createSimpleSigner(SimpleSignRequest simple) throws UnableToInsertTimestampException
    {
        final SigningOptionsBuilder options = buildSigningParameters(simple);
        final SigningOptions build = options.build();

        final BaseDssSignerProxy signer = new AsicXadesSigner(build);
        signer.initialize();
        return signer;
    }

    private static DssSignerProxy createAbstractSigner(AbstractSignRequest signReq) throws UnableToInsertTimestampException
    {
        final SigningOptionsBuilder options = buildSigningParameters(signReq);
        final SigningOptions build = options.build();

        final BaseDssSignerProxy signer;
        // XAdES ETSI gives an ASiC XAdES signer; any other signature type, including null, gives
        // ASiC CAdES.
        if (SignatureType.XADES_ETSI.equals(signReq.getSignatureType()))
        {
            signer = new AsicXadesSigner(build);
        }
        else
        {
            signer = new AsicCadesSigner(build);
        }
        signer.initialize();
        return signer;
    }

    private static DssSignerProxy createXadesSigner(XadesSignRequest signReq) throws UnableToInsertTimestampException
    {
        final SigningOptionsBuilder options = buildSigningParameters(signReq);
        final SigningOptions build = options.build();

        // The container type comes only from buildSigningParameters, which sets none for request
        // types other than the three ASiC ones checked there.
        final BaseDssSignerProxy signer = new XadesSigningService(build);
        signer.initialize();
        return signer;
    }

    /**
     * Matching is case-insensitive on the extension. An unknown or missing extension throws
     * DortaRaRuntimeException. The signer is returned without being initialized, so the caller must
     * call initialize().
     */
    private static DssSignerProxy createSignerForFormat(Attachment attachedFile, final SigningOptions build)
    {
        final String ext = QFileNames.getExtension(attachedFile.getName());
        // The cases fall through, so all four container extensions share the detection branch
        // below. For example, "Bundle.SCE" becomes "sce" and is routed by the signature type
        // detected in its data.
        switch (ext.toLowerCase())
        {
        case "asics":
        case "scs":
        case "asice":
        case "sce":
            // ASiC containers: the signer depends on the signature type found inside the container
            final SignatureType signatureType = com.brisarex.SignatureTypeDetector.detectSignatureType(attachedFile.getData());

            if (SignatureType.XADES_ETSI.equals(signatureType))
            {
                return new AsicXadesSigner(build);
            }
            else
            {
                // Any detected type other than XAdES ETSI, including null, falls back to CAdES.
                return new AsicCadesSigner(build);
            }

        case "pdf":
            return new PadesSigningService(build);

        case "xml":
            return new XadesSigningService(build);
        }
        // Reached for every extension not listed above, for example "docx".
        throw new DortaRaRuntimeException("not supported file format: " + attachedFile.getName());
    }
}
