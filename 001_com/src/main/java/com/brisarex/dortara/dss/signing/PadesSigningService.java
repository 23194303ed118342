/*
 * Produces PAdES signatures on PDF documents through the DSS PAdESService, supplying the
 * PDF-specific parameters, level mapping and visible signature box to a shared base signer. The
 * overrides cast getParameters() to PAdESSignatureParameters, relying on it holding the object
 * built by createSignatureParameters. When the options carry a visual-signature holder with a
 * configured profile, VisualSignatureHelper runs before the data to sign is computed and again
 * before the signature value is inserted, so the signing step sees the same box as the hashing
 * step. The helper builds that box from the profile, the signer certificate's common name, the
 * signing date and a language template.
 */
package com.brisarex.dortara.dss.signing;

import app.bundles.StringBundles;
import com.brisarex.dortara.app.utils.VisualSignatureOptions;
import com.brisarex.dortara.app.utils.VisualSignatureFormatType;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.ImageScaling;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.enumerations.SignerTextHorizontalAlignment;
import eu.europa.esig.dss.enumerations.SignerTextPosition;
import eu.europa.esig.dss.enumerations.SignerTextVerticalAlignment;
import eu.europa.esig.dss.enumerations.VisualSignatureAlignmentHorizontal;
import eu.europa.esig.dss.enumerations.VisualSignatureAlignmentVertical;
import eu.europa.esig.dss.enumerations.VisualSignatureRotation;
import eu.europa.esig.dss.model.AbstractSerializableSignatureParameters;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.pades.PAdESSignatureParameters;
import eu.europa.esig.dss.pades.SignatureFieldParameters;
import eu.europa.esig.dss.pades.SignatureImageParameters;
import eu.europa.esig.dss.pades.SignatureImageTextParameters;
import eu.europa.esig.dss.pades.signature.PAdESService;
import eu.europa.esig.dss.signature.DocumentSignatureService;

import java.awt.Color;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class PadesSigningService extends BaseDssSignerProxy<DocumentSignatureService, AbstractSerializableSignatureParameters> {

    /**
     * Day, month and year, then 24-hour time and the zone name; every caller here passes a GMT
     * time, so the zone part prints as GMT.
     */
    private static final DateTimeFormatter dateFormat =
            DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm z");
    private static final Logger logger = LogManager.getLogger(PadesSigningService.class);

    public PadesSigningService(SigningOptions options) {
        super(options);
    }


    @Override
    protected void setSignatureLevel2(DssSignerProxy.SignatureLevelClass slc) {
        // Maps the four level classes one to one onto PAdES baseline B, T, LT and LTA; any other
        // constant throws DortaRaRuntimeException.
        switch (slc) {
            case B -> ((PAdESSignatureParameters) getParameters()).setSignatureLevel(SignatureLevel.PAdES_BASELINE_B);
            case T -> ((PAdESSignatureParameters) getParameters()).setSignatureLevel(SignatureLevel.PAdES_BASELINE_T);
            case LT -> ((PAdESSignatureParameters) getParameters()).setSignatureLevel(SignatureLevel.PAdES_BASELINE_LT);
            case LTA -> ((PAdESSignatureParameters) getParameters()).setSignatureLevel(SignatureLevel.PAdES_BASELINE_LTA);
            default -> throw new DortaRaRuntimeException("neplatná hodnota pre signature level class: " + slc);
        }
    }

    @Override
    public void prepareParameters() {
        // The PAdES adjustments below act on the parameters after the base preparation, so they
        // override whatever it left there.
        super.prepareParameters();
        // Commitment type indications are cleared when no signature policy is set, so the B-level
        // attributes carry commitment types only together with a policy.
        if (((PAdESSignatureParameters) getParameters()).bLevel().getSignaturePolicy() == null)
            ((PAdESSignatureParameters) getParameters()).bLevel().setCommitmentTypeIndications(null);

        // The PDF reason field takes the holder's path and the location field takes its name; both
        // are read from the holder itself, not from its profile.
        if (getConfig().getVisualSignature().isPresent()) {
            ((PAdESSignatureParameters) getParameters()).setReason(getConfig().getVisualSignature().get().getPath());
            ((PAdESSignatureParameters) getParameters()).setLocation(getConfig().getVisualSignature().get().getName());
        }
    }


    /**
     * Builds the DSS PAdES service around the base class's certificate verifier;
     * createSignatureService returns this.
     */
    protected final PAdESService initService() {
        return new PAdESService(getCertificateVerifier());
    }

    @Override
    protected void setSigningCertificate2(CertificateToken token) {
        ((PAdESSignatureParameters) getParameters()).setSigningCertificate(token);
    }

    @Override
    public ToBeSigned getDataToSign2(DSSDocument document) {
        // Only a present holder whose profile reports configured triggers the visual step;
        // otherwise the parameters reach the base class unchanged.
        if (getConfig().getVisualSignature().isPresent() && getConfig().getVisualSignature().get().getProfile().getConfigured()) {
            // The profile's image parameters are installed first, so the helper reads page,
            // position, size, font size, image and any preset text from them rather than from a
            // previous run.
            SignatureImageParameters imageParameters = getConfig().getVisualSignature().get().getProfile().getImageParameters();
            ((PAdESSignatureParameters) getParameters()).setImageParameters(imageParameters);
            VisualSignatureOptions profile = getConfig().getVisualSignature().get().getProfile();
            // The helper replaces those image parameters with a new set; when the profile carries
            // no text, the signing certificate and signing date must already be set on the
            // parameters, since the text is built from them.
            VisualSignatureHelper.applyVisualSignature((PAdESSignatureParameters) getParameters(), profile);
        }
        return super.getDataToSign2(document);
    }

    @Override
    public ToBeSigned getDataToSignMultiple(List<DSSDocument> documents) {
        // Same visual preparation as getDataToSign2, done once before the base class computes the
        // data to sign for the whole list, so one set of image parameters serves every document in
        // it.
        if (getConfig().getVisualSignature().isPresent() && getConfig().getVisualSignature().get().getProfile().getConfigured()) {
            SignatureImageParameters imageParameters = getConfig().getVisualSignature().get().getProfile().getImageParameters();
            ((PAdESSignatureParameters) getParameters()).setImageParameters(imageParameters);
            VisualSignatureOptions profile = getConfig().getVisualSignature().get().getProfile();
            VisualSignatureHelper.applyVisualSignature((PAdESSignatureParameters) getParameters(), profile);
        }
        return super.getDataToSignMultiple(documents);
    }

    @Override
    public DSSDocument signDocument2(DSSDocument doc, SignatureValue signatureValue) {
        if (getConfig().getVisualSignature().isPresent() && getConfig().getVisualSignature().get().getProfile().getConfigured()) {
            // The configured profile is passed again, so the field placement matches the one used
            // before hashing; text already built before hashing is kept because it is no longer
            // null.
            VisualSignatureHelper.applyVisualSignature((PAdESSignatureParameters) getParameters(), getConfig().getVisualSignature().get().getProfile());
        }
        return super.signDocument2(doc, signatureValue);
    }

    @Override
    public DSSDocument signDocuments(List<DSSDocument> documents, SignatureValue signatureValue) {
        if (getConfig().getVisualSignature().isPresent() && getConfig().getVisualSignature().get().getProfile().getConfigured()) {
            // Same as the single-document signing path: reapplies with the configured profile
            // before the base class signs.
            VisualSignatureHelper.applyVisualSignature((PAdESSignatureParameters) getParameters(), getConfig().getVisualSignature().get().getProfile());
        }
        return super.signDocuments(documents, signatureValue);
    }

    /**
     * Defaults for a fresh parameter set: baseline B, SHA-256 for the signature and for both the
     * signature and archive timestamps, and EN 319 122 mode taken from the options.
     */
    protected final PAdESSignatureParameters createSignatureParameters() {
        final PAdESSignatureParameters params = new PAdESSignatureParameters();
        // Defaultné hodnoty
        params.setSignatureLevel(SignatureLevel.PAdES_BASELINE_B);
        params.setDigestAlgorithm(DigestAlgorithm.SHA256);
        params.getSignatureTimestampParameters().setDigestAlgorithm(DigestAlgorithm.SHA256);
        params.getArchiveTimestampParameters().setDigestAlgorithm(DigestAlgorithm.SHA256);
        params.setEn319122(getConfig().isEn319Enabled());
        return params;
    }

    @Override
    protected String getFileExtension() {
        return "pdf";
    }

    @Override
    protected AbstractSerializableSignatureParameters createParameters() {
        return createSignatureParameters();
    }

    @Override
    protected DocumentSignatureService createSignatureService() {
        return initService();
    }

    public static class VisualSignatureHelper {

        private static String sharedText = "";


        public static void setSharedText(String text) {
            sharedText = text;
        }

        public static void applyVisualSignature(PAdESSignatureParameters signingParams, VisualSignatureOptions profile) throws RuntimeException {
            configureVisualSignature(signingParams, profile);
        }

        /**
         * Reads the current image parameters as input and installs a freshly built set in their
         * place; text that is already non-null is kept as it is, otherwise it is generated from
         * the signer's common name.
         */
        public static void configureVisualSignature(PAdESSignatureParameters signingParams, VisualSignatureOptions profile) throws RuntimeException {
            try {
                CertificateToken signingToken = signingParams.getSigningCertificate();
                Date signingDate = signingParams.getSigningDate();
                String text = signingParams.getImageParameters().getTextParameters().getText();

                if (text == null) { // text z aplikacie je prioritny
                    // Extract the Common Name (CN) from the subject's distinguished name (DN)
                    String subjectDN = signingToken.getSubject().getPrettyPrintRFC2253();
                    String commonName = subjectDN;  // Default to the full DN in case CN is not found
                    // The subject is reparsed with Bouncy Castle so the CN attribute can be looked
                    // up by type; when there are several CN values, only the first is used.
                    X500Name x500Name = X500Name.getInstance(signingToken.getSubject().getEncoded());
                    RDN[] rdNs = x500Name.getRDNs(BCStyle.CN);
                    if (rdNs.length > 0) {
                        commonName = rdNs[0].getFirst().getValue().toString();
                    }
                    // Put the common name on a new line and split long names to avoid text overflow
                    if (commonName.length() > 20 && commonName.length() < 43) {
                        // A name of 21 to 42 characters is moved onto its own line; names of 20 or
                        // fewer stay inline.
                        commonName = "\r\n" + commonName;
                    } else if (commonName.length() > 43) {
                        // Longer names are split at the last space at or before index 43 and both
                        // parts get their own line; for example a 50-character name whose last
                        // such space is at index 30 becomes a line of 30 characters and a line of
                        // 19, the space itself dropped.
                        int breakPosition = commonName.lastIndexOf(' ', 43);
                        if (breakPosition != -1) {
                            commonName = "\r\n" + commonName.substring(0, breakPosition) + "\r\n" + commonName.substring(breakPosition + 1);
                        } else {
                            // With no space in range, the name only moves to its own line and is
                            // not split.
                            commonName = "\r\n" + commonName;
                        }
                    }
                    text = formatSignatureText(profile.getFormatType(), commonName, signingDate);
                }
                // A new text object is built rather than editing the old one; only the font size
                // carries over from the previous text parameters.
                SignatureImageTextParameters imageTextParameters = new SignatureImageTextParameters();
                imageTextParameters.setText(text);
                imageTextParameters.getFont().setSize(signingParams.getImageParameters().getTextParameters().getFont().getSize());
                imageTextParameters.setTextColor(new Color(0, 51, 102)); // dark blue
                imageTextParameters.setSignerTextVerticalAlignment(SignerTextVerticalAlignment.MIDDLE);
                imageTextParameters.setSignerTextHorizontalAlignment(SignerTextHorizontalAlignment.LEFT);
                // Text sits to the left when there is no image and to the right of the image when
                // there is one.
                if (signingParams.getImageParameters().getImage() == null) {
                    imageTextParameters.setSignerTextPosition(SignerTextPosition.LEFT);
                } else {
                    imageTextParameters.setSignerTextPosition(SignerTextPosition.RIGHT);
                }
                // Create a signature field
                SignatureFieldParameters fieldParameters;
                // An enabled profile targets a named form field, with id, width and height from
                // its callback, so no page or origin is set; otherwise page, origin and size are
                // copied from the current field parameters, which on the hashing pass are the
                // profile's own.
                if (profile.getEnabled()) {
                    fieldParameters = new SignatureFieldParameters();
                    fieldParameters.setFieldId(profile.getCallback().getFieldId());
                    fieldParameters.setWidth(profile.getCallback().getSize().getWidth());
                    fieldParameters.setHeight(profile.getCallback().getSize().getHeight());
                } else {
                    fieldParameters = new SignatureFieldParameters();
                    fieldParameters.setPage(signingParams.getImageParameters().getFieldParameters().getPage());
                    fieldParameters.setOriginX(signingParams.getImageParameters().getFieldParameters().getOriginX());
                    fieldParameters.setOriginY(signingParams.getImageParameters().getFieldParameters().getOriginY());
                    fieldParameters.setWidth(signingParams.getImageParameters().getFieldParameters().getWidth());
                    fieldParameters.setHeight(signingParams.getImageParameters().getFieldParameters().getHeight());
                }

                // Create the main signature image parameters
                SignatureImageParameters imageParameters = new SignatureImageParameters();
                imageParameters.setFieldParameters(fieldParameters);
                imageParameters.setTextParameters(imageTextParameters);
                // The image carries over unchanged and is zoomed and centred inside the box; the
                // box alignment is set to right and bottom.
                imageParameters.setImage(signingParams.getImageParameters().getImage());
                imageParameters.setImageScaling(ImageScaling.ZOOM_AND_CENTER);
                imageParameters.setAlignmentHorizontal(VisualSignatureAlignmentHorizontal.RIGHT);
                imageParameters.setAlignmentVertical(VisualSignatureAlignmentVertical.BOTTOM);

                // Rotation is set on the field object already attached above, so it takes effect
                // in the installed parameters too.
                fieldParameters.setRotation(VisualSignatureRotation.NONE);

                // Apply the image parameters
                signingParams.setImageParameters(imageParameters);

            } catch (Exception e) {
                // Any failure, checked or not, leaves as a RuntimeException whose cause is the
                // original exception.
                throw new RuntimeException(e);
            }
        }


        /**
         * A null type fails on the switch itself and an unhandled constant throws; both end up
         * wrapped by configureVisualSignature.
         */
        private static String formatSignatureText(VisualSignatureFormatType type, String commonName, Date signingDate) {
            return switch (type) {
                case SLOVAK -> formatSlovak(commonName, signingDate);
                case ENGLISH -> formatEnglish(commonName, signingDate);
                case CZECH -> formatCzech(commonName, signingDate);
                case GERMAN -> formatGerman(commonName, signingDate);
                case SHORT -> formatShort(commonName, signingDate);
                default -> throw new RuntimeException("Neznámy typ vizuálneho podpisu: " + type);
            };
        }


        /**
         * The bundle string is used as a format pattern, with the common name as first argument
         * and the GMT-formatted signing time as second; the English, Czech and German variants
         * differ only in which bundle string they use.
         */
        private static String formatSlovak(String commonName,  Date signingDate) {
            return String.format(app.bundles.StringBundles.infoStrings.digitallySigned(), commonName, dateFormat.format(ZonedDateTime.ofInstant(signingDate.toInstant(), ZoneId.of("GMT"))));
        }

        private static String formatEnglish(String commonName, Date signingDate) {
            return String.format(app.bundles.StringBundles.infoStrings.digitallySignedEn(), commonName, dateFormat.format(ZonedDateTime.ofInstant(signingDate.toInstant(), ZoneId.of("GMT"))));
        }

        private static String formatCzech(String commonName, Date signingDate) {
            return String.format(app.bundles.StringBundles.infoStrings.digitallySignedCz(), commonName, dateFormat.format(ZonedDateTime.ofInstant(signingDate.toInstant(), ZoneId.of("GMT"))));
        }

        private static String formatGerman(String commonName, Date signingDate) {
            return String.format(app.bundles.StringBundles.infoStrings.digitallySignedDe(), commonName, dateFormat.format(ZonedDateTime.ofInstant(signingDate.toInstant(), ZoneId.of("GMT"))));
        }

        private static String formatShort(String commonName, Date signingDate) {
            // Name and GMT time are joined by a newline and wrapped to 40 columns; wrapText does
            // not break at that newline but counts it as an ordinary character, as it does any
            // line breaks already in the name.
            String initialSignatureText = commonName + "\n" + dateFormat.format(ZonedDateTime.ofInstant(signingDate.toInstant(), ZoneId.of("GMT")));
            return wrapText(initialSignatureText, 40);
        }

        /**
         * Greedy word wrap: each line takes up to maxWidth characters, backs off to the last space
         * in range when more text follows, is padded with spaces to exactly maxWidth and ends with
         * a newline. For example "aaa bbb cc" at width 4 yields "aaa ", "bbb " and "cc", the final
         * trim removing only the last line's padding and newline. maxWidth must be positive, since
         * with zero start never advances.
         */
        public static String wrapText(String text, int maxWidth) {
            StringBuilder wrappedText = new StringBuilder();
            int length = text.length();
            int start = 0;

            while (start < length) {
                int end = Math.min(start + maxWidth, length);

                // Prispôsobenie na konci riadku aby sa neodrezal text
                if (end < length) {
                    int lastSpace = text.lastIndexOf(' ', end);
                    // The space must lie past start; when none does, the line is cut hard at
                    // maxWidth, splitting the word.
                    if (lastSpace > start) {
                        end = lastSpace;
                    }
                }

                // Pridanie riadku
                String line = text.substring(start, end);
                if (line.length() < maxWidth) {
                    line += " ".repeat(maxWidth - line.length());
                }

                // Pridanie riadku do výsledku
                wrappedText.append(line).append("\n");
                // The next line begins at the break, so the breaking space is skipped by the loop
                // below instead of starting the line.
                start = end;

                // Odstránenie medzier zo začiatku riadku ak existuju
                while (start < length && text.charAt(start) == ' ') {
                    start++;
                }
            }

            return wrappedText.toString().trim();
        }


    }


}
