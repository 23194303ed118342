/*
 * Static helpers for the certificate screens. They save certificates, CRLs and OCSP responses to
 * disk, either as raw bytes or as a formatted text dump. They tell PEM from DER, parse
 * certificates from documents, files or byte arrays, and give a display label for a certificate's
 * type. They also run a once-a-day expiry reminder, add trusted-list issuers to the session
 * certificate database when a path problem is reported, and reinitialise and save the chosen
 * signing certificate. The only static state is lastCheckedDay; the database and the preferences
 * are reached through AppContext and AppSettingsAccessor.
 */
package com.brisarex.dortara.app.utils;

import com.brisarex.common.CommonUtils;
import com.brisarex.components.swing.HyperlinkLabel;
import com.brisarex.crypto.formatters.BaseFormatter;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.CertificateViewerController;
import com.brisarex.dortara.app.implementations.models.CertificateForSignModel;
import com.brisarex.dortara.app.implementations.models.CertificatePathModel;
import com.brisarex.dortara.app.interfaces.models.CertificateDetails;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.settings.generated.DefaultCertificateXsdModel;
import com.brisarex.dortara.dss.validation.requirements.TrustedListManager;
import com.brisarex.dortara.pkcs11.LibraryPath;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaFileAccessDeniedException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.qsigncommons.file.QFiles;
import com.brisarex.dortara.qsigncommons.resource.QResources;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;

import eu.europa.esig.dss.model.x509.CertificateToken;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.val;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import app.cert.CertificateParser;
import com.brisarex.dortara.x509.CrlHolder;
import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.dortara.crypto.CertificateTypeChecker;
import app.documents.Document2;
import app.filechooser.CertificateFileChooser;
import app.filechooser.CrlFileChooser;
import ixnelor.CertificateDatabase;
import ocsp.OcspResponse;

public class CertUtils {

    /**
     * The two encodings that detectEncoding can report; parseCertificate picks a parser based on
     * this value.
     */
    public static enum CertificateEncoding {
        DER, PEM;
    }

    private static final Logger logger = LogManager.getLogger(CertUtils.class);

    private CertUtils() {
        // util class
    }

    /**
     * Writes the certificate's encoded bytes through a save dialog, using a default file name and
     * file filters from the certificate chooser. IOException is rethrown unchecked, so callers get
     * no checked exception.
     */
    public static void saveCertificateBinary(CertificateHolder certificate, Component parent) {
        try {
            final var certData = certificate.getEncoded();
            UiUtils.saveBytesToFile(certData, parent, app.common.strings.StringBundles.actions.save(), CertificateFileChooser.getInstance().toCertificateFileName(certificate), CertificateFileChooser.getInstance().getFileFilters());
        } catch (IOException e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * Saves a readable text dump of the encoded certificate, offering the chooser's file name with
     * its extension changed to "txt". getBytes() encodes the text with the platform default
     * charset.
     */
    public static void saveCertificateText(CertificateHolder certificate, Component parent) {
        try {
            final var certText = BaseFormatter.dumpAsString(certificate.getEncoded());
            UiUtils.saveBytesToFile(certText.getBytes(), parent, app.common.strings.StringBundles.actions.save(), QFileNames.changeExtension(CertificateFileChooser.getInstance().toCertificateFileName(certificate), "txt"), CertificateFileChooser.getInstance().getFileFilters());
        } catch (IOException e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * Works like saveCertificateBinary but for CRL data, taking the file name and filters from the
     * CRL chooser.
     */
    public static void saveCertificateDataBinary(CrlHolder certificateData, Component parent) {
        try {
            final var certData = certificateData.getCrlData();
            UiUtils.saveBytesToFile(certData, parent, app.common.strings.StringBundles.actions.save(), CrlFileChooser.getInstance().toCrlFileName(certificateData), CrlFileChooser.getInstance().getFileFilters());
        } catch (IOException e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * Saves the bytes from getResponse2() under the fixed name "ocsp-asn1.bin", passing an empty
     * filter list.
     */
    public static void saveOcspBinary(OcspResponse certificateData, Component parent) {
        try {
            final var certData = certificateData.getResponse2().getEncoded();
            UiUtils.saveBytesToFile(certData, parent, app.common.strings.StringBundles.actions.save(), "ocsp-asn1.bin", ImmutableList.of());
        } catch (IOException e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * Text dump of the CRL bytes under the CRL file name with a "txt" extension; unlike the binary
     * variant, it passes no file filters.
     */
    public static void saveCertificateDataText(CrlHolder certificateData, Component parent) {
        try {
            final var certText = BaseFormatter.dumpAsString(certificateData.getCrlData());
            UiUtils.saveBytesToFile(certText.getBytes(), parent, app.common.strings.StringBundles.actions.save(), QFileNames.changeExtension(CrlFileChooser.getInstance().toCrlFileName(certificateData), "txt"), ImmutableList.of());
        } catch (IOException e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * The text dump is taken from the basic response's encoding, while saveOcspBinary writes
     * getResponse2()'s encoding.
     */
    public static void saveOcspText(OcspResponse certificateData, Component parent) {
        try {
            final var certText = BaseFormatter.dumpAsString(certificateData.getBasicResponse().getEncoded());
            UiUtils.saveBytesToFile(certText.getBytes(), parent, app.common.strings.StringBundles.actions.save(), "ocsp-asn1.txt", ImmutableList.of());
        } catch (IOException e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * Writes straight to the given file's absolute path with no dialog; an IOException is rethrown
     * unchecked.
     */
    public static void writeCertificateFile(CertificateHolder certificate, File toSaveIn) {
        try {
            QFiles.saveByteData_unchecked(certificate.getEncoded(), toSaveIn.getAbsolutePath());
        } catch (IOException e) {
            throw Throwables.propagate(e);
        }
    }

    public static void writeCertificateDataFile(CrlHolder certificateData, File toSaveIn) {
        try {
            QFiles.saveByteData_unchecked(certificateData.getCrlData(), toSaveIn.getAbsolutePath());
        } catch (IOException e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * The whole byte array is decoded with the platform default charset and searched for the PEM
     * certificate header. Any other content, including empty data, is reported as DER.
     */
    public static CertificateEncoding detectEncoding(Document2 doc) {
        CertificateEncoding result;
        String docAsString = new String(doc.getData());
        if (docAsString.contains("-----BEGIN CERTIFICATE-----")) {
            result = CertificateEncoding.PEM;
        } else {
            result = CertificateEncoding.DER;
        }
        return result;
    }

    /**
     * DER data goes directly to CertificateHolder.parse; PEM data goes through the X.509
     * CertificateFactory. Access-denied errors get their own user message, and every other
     * exception, including a user exception from parseCertificateBytes, is wrapped again with the
     * generic load-failed message.
     */
    public static CertificateHolder parseCertificate(Document2 doc) {
        try {
            switch (CertUtils.detectEncoding(doc)) {
                case DER:
                    return CertificateHolder.parse(doc.getData());
                case PEM:
                    return parseCertificateBytes(doc.getData());
                default:
                    throw new DortaRaRuntimeException("incorrect certificate encoding (not DER and also not PEM)");
            }
        } catch (DortaRaFileAccessDeniedException e) {
            throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.fileAccessDenied(), e);
        } catch (Exception e) {
            throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.getCertificateLoadFailed(), e);
        }
    }

    /**
     * The checks run in a fixed order of precedence. CA status is checked first and split by
     * expiry, then timestamp, then qualified (self-signed gives a root entry), then plain root or
     * end entity. For example, a self-signed, qualified, non-CA certificate that is not a
     * timestamp gets the qualified-root text. The flag selects the Title form or the Label form of
     * the string.
     */
    public static String describeCertificateType(CertificateHolder certificate, boolean upperCaseFirstLetter) {
        final var checker = CertificateTypeChecker.forCertificate(certificate);

        final var isCa = certificate.getCertificateType().isCa();
        // A certificate counts as expired once its end date is before the current instant.
        final var isExpired = certificate.getEndDate().getDate().before(new Date());
        final var isSelfSigned = checker.isSelfSigned();
        final var isTimestamp = checker.isTimestamp();
        final var isQualified = checker.isQualified();

        String val;
        if (isCa && isExpired) {
            if (upperCaseFirstLetter) {
                val = app.security.strings.SecurityStringBundles.certificateTypes.getCaExpiredTitle();
            } else {
                val = app.security.strings.SecurityStringBundles.certificateTypes.getCaExpiredLabel();
            }
        } else if (isCa && !isExpired) {
            if (upperCaseFirstLetter) {
                val = app.security.strings.SecurityStringBundles.certificateTypes.getCaValidTitle();
            } else {
                val = app.security.strings.SecurityStringBundles.certificateTypes.getCaValidLabel();
            }
        }
        // timestamp
        else if (isTimestamp) {
            if (upperCaseFirstLetter) {
                // The timestamp text and the qualified text are the same whichever way the flag is
                // set.
                val = app.bundles.StringBundles.commonStrings.timeStampText();
            } else {
                val = app.bundles.StringBundles.commonStrings.timeStampText();
            }
        }
        // qualified
        else if (isSelfSigned && isQualified) {
            if (upperCaseFirstLetter) {
                val = app.security.strings.SecurityStringBundles.certificateTypes.getQualifiedRootTitle();
            } else {
                val = app.security.strings.SecurityStringBundles.certificateTypes.getQualifiedRootLabel();
            }
        } else if (!isSelfSigned && isQualified) {
            if (upperCaseFirstLetter) {
                val = app.security.strings.SecurityStringBundles.certificate.qualified();
            } else {
                val = app.security.strings.SecurityStringBundles.certificate.qualified();
            }
        }
        // normal
        else if (isSelfSigned && !isQualified) {
            if (upperCaseFirstLetter) {
                val = app.security.strings.SecurityStringBundles.certificateTypes.getRootTitle();
            } else {
                val = app.security.strings.SecurityStringBundles.certificateTypes.getRootLabel();
            }
        } else if (!isSelfSigned && !isQualified) {
            if (upperCaseFirstLetter) {
                val = app.security.strings.SecurityStringBundles.certificateTypes.getEndEntityTitle();
            } else {
                val = app.security.strings.SecurityStringBundles.certificateTypes.getEndEntityLabel();
            }
        } else {
            logger.warn("nedefinovany typ certifikatu");
            val = "undefined certificate type";
        }
        return val;
    }

    /**
     * Re-parses the DER encoding and runs the no-argument validity check. An expired or
     * not-yet-valid certificate returns false instead of throwing; an IOException is rethrown
     * unchecked.
     */
    public static boolean isCertificateValidNow(final CertificateHolder certificate) {
        try {
            CertificateParser.parse(certificate.getEncoded("DER")).checkValidity();
            return true;
        } catch (final CertificateExpiredException | CertificateNotYetValidException e) {
            return false;
        } catch (final IOException e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * Reads only the first certificate in the file; CertificateFactory accepts DER or PEM. The
     * result is re-encoded and passed to CertificateHolder.parse. An empty file, a read failure
     * and a parse failure all raise the same invalid-data user exception.
     */
    public static CertificateHolder loadCertificateFile(String certPath) {
        try (FileInputStream fis = new FileInputStream(certPath)) {
            BufferedInputStream bis = new BufferedInputStream(fis);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // available() is 0 for an empty file, so empty input gets the invalid-data message
            // before parsing is attempted.
            if (bis.available() > 0) {
                Certificate cert = cf.generateCertificate(bis);
                return CertificateHolder.parse(cert.getEncoded());
            } else {
                throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.getInvalidCertificateData());
            }
        } catch (IOException | CertificateException e) {
            throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.getInvalidCertificateData());
        }

    }

    /**
     * Same flow as loadCertificateFile, but over an in-memory byte array. An empty array raises
     * the invalid-data user exception.
     */
    public static CertificateHolder parseCertificateBytes(byte[] certData) {
        try (ByteArrayInputStream fis = new ByteArrayInputStream(certData)) {
            BufferedInputStream bis = new BufferedInputStream(fis);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            if (bis.available() > 0) {
                Certificate cert = cf.generateCertificate(bis);
                return CertificateHolder.parse(cert.getEncoded());
            } else {
                throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.getInvalidCertificateData());
            }
        } catch (IOException | CertificateException e) {
            throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.getInvalidCertificateData());
        }

    }

    /**
     * Each entry is a classpath resource path; each certificate is parsed and added to the session
     * database. The first failure stops the loop, so later entries are not imported, and it is
     * rethrown through Throwables.propagate.
     */
    public static void importBundledCertificates(List<String> certs) {
        try {
            CertificateDatabase db = AppContext.sessionHolder.getDatabase();
            for (String certPath : certs) {
                db.addCertificate(CertificateHolder.parse(QResources.resourceAsBytes(certPath)), false);
            }
        } catch (Throwable tx) {
            Throwables.propagate(tx);
        }
    }

    /**
     * Day of month from the last expiry check; -1 never matches a real day, so the first call
     * always checks.
     */
    static int lastCheckedDay = -1;

    /**
     * Runs at most once per day-of-month value, however often it is called. Example: the expiry is
     * 12 days away, so 12 <= 30 and the warning is shown. An already expired certificate gives a
     * negative day count, which also triggers the warning.
     */
    public static void checkExpiryDaily(Component parentComponent, CertificateDetails model) {
        int nowDay = CommonUtils.currentDayOfMonth();
        if (lastCheckedDay != nowDay) {
            lastCheckedDay = nowDay;
            Date expiryDate = model.getDate();
            long days = CommonUtils.daysBetween(new Date(), expiryDate);
            if (days <= 30L) {
                showExpiryWarning(parentComponent, model, days);
            }
        }
    }

    /**
     * When a certificate path can be built, imports matching issuers from the trusted list, then
     * shows the error if a path can still be built afterwards.
     */
    public static void handleCertificateIssue(Component parentComponent, CertificateDetails model) {
        // The trusted list must be loaded before processIssuerCertificates reads its certificate
        // source.
        Startup.ensureTslReady();
        if (canBuildCertificatePath(model)) {
            processIssuerCertificates(model.getIssuer());
            if (canBuildCertificatePath(model)) {
                showCertificateError(parentComponent);
            }
        }
    }

    /**
     * True when building the certificate path gives a non-empty path; building throws a user
     * error when no path is found.
     */
    public static boolean canBuildCertificatePath(CertificateDetails model) {
        return !SignUtils.buildCertificatePath(model.getParsedCertificate()).getCertificates().isEmpty();
    }

    /**
     * Shows the fixed info title and detail as a warning, owned by the component's window.
     */
    private static void showCertificateError(Component parentComponent) {
        MessageDialogs.showWarningDetail(UiUtils.getParentWindow(parentComponent), app.bundles.StringBundles.infoStrings.getTitle(), Optional.of(app.bundles.StringBundles.infoStrings.getDetail()));
    }

    /**
     * The argument is compared against each trusted-list certificate's issuer CN. Every match is
     * stored, so one CN can add several certificates.
     */
    private static void processIssuerCertificates(String certPath) {
        for (CertificateToken cert : getTrustedCertificates()) {
            if (matchesIssuerCn(cert, certPath)) {
                storeCertificate(cert.getCertificate());
            }
        }
    }

    private static List<CertificateToken> getTrustedCertificates() {
        return TrustedListManager.getInstance().getCertificateSource().getCertificates();
    }

    /**
     * Exact, case-sensitive comparison; a DN with no CN gives "", which only matches an empty
     * name.
     */
    private static boolean matchesIssuerCn(CertificateToken cert, String certName) {
        return certName.equals(extractCommonName(cert.getIssuer().getPrincipal().getName()));
    }

    /**
     * Example: "CN=Root CA,O=Org" splits into "CN=Root CA" and "O=Org", and this returns "Root
     * CA". Parts are not trimmed, and a comma inside an escaped value also splits the string.
     */
    private static String extractCommonName(String dn) {
        return Arrays.stream(dn.split(","))
                .filter(part -> part.startsWith("CN="))
                .map(part -> part.substring(3))
                .findFirst()
                .orElse("");
    }

    /**
     * Failures are logged, not thrown, so one bad certificate does not stop
     * processIssuerCertificates from storing the rest.
     */
    private static void storeCertificate(X509Certificate cert) {
        try {
            CertificateDatabase certDb = AppContext.sessionHolder.getDatabase();
            CertificateHolder signInfo = CertificateHolder.parse(cert.getEncoded());
            certDb.addCertificate(signInfo, false);
            logger.info("Certificate processed (inserted or exists): {}", cert.getIssuerDN());
        } catch (Exception e) {
            logger.error("Error saving certificate {} to database.", cert.getIssuerDN(), e);
        }
    }

    /**
     * Clicking the link opens a certificate viewer for the path built from the model's
     * certificate, owned by the window that contains the link.
     */
    private static void showExpiryWarning(Component parentComponent, CertificateDetails model, long days) {
        HyperlinkLabel messageLabel = new HyperlinkLabel(app.security.strings.SecurityStringBundles.certificate.getDetailsLink());
        SwingEventHandlers.addButtonActionListener(messageLabel, ae -> {
            final CertificateViewerController ctl = new CertificateViewerController(CertificatePathModel.createPath(model.getParsedCertificate()));
            ctl.showInWindow(UiUtils.getParentWindow(messageLabel));
        });
        JPanel contentPanel = new JPanel(new GridLayout(2, 1));
        contentPanel.add(new JLabel(app.bundles.StringBundles.commonStrings.statusText()));
        contentPanel.add(messageLabel);

        // The localized message is a format string that receives the remaining day count.
        String messageText = String.format(app.bundles.StringBundles.infoStrings.certificateWillBeExpiredSoon(), days);
        MessageDialogs.showMessageWithContent(UiUtils.getParentWindow(parentComponent), messageText, messageLabel);
    }

    /**
     * The stored source is an int compared against enum ordinals, so the enum order must stay the
     * same as the order used when settings were saved. A Gemalto library path counts as external
     * whatever the source is.
     */
    public static boolean isExternalTokenSource(DefaultCertificateXsdModel cert) {
        return LibraryPath.isGemalto(cert.getPath()) || CertificateForSignModelInterface.CERT_SOURCE.QMOBILE_TOKEN.ordinal() == cert.getSource() || CertificateForSignModelInterface.CERT_SOURCE.FILE_TOKEN.ordinal() == cert.getSource();
    }

    /**
     * Each source is reinitialised, or for the Windows store has its path built, before anything
     * is saved. If that step fails, the exception skips the preferences update and the previous
     * default is kept.
     */
    public static void setDefaultCertificate(CertificateForSignModelInterface certModel) {
        try {
            if (certModel.getSource() == CertificateForSignModelInterface.CERT_SOURCE.HW_TOKEN) {
                SignUtils.reinitHwToken(certModel.getCertificate(), DriverPathResolver.PathPlaceholderExpander.expandPath(certModel.getPath()));
            } else if (certModel.getSource() == CertificateForSignModelInterface.CERT_SOURCE.FILE_TOKEN) {
                SignUtils.reinitFileToken(certModel.getCertificate(), DriverPathResolver.PathPlaceholderExpander.expandPath(certModel.getPath()));
            } else if (certModel.getSource() == CertificateForSignModelInterface.CERT_SOURCE.WINSTORE_TOKEN) {
                SignUtils.buildCertificatePath(certModel.getCertificate().getParsedCertificate());
            } else if (certModel.getSource() == CertificateForSignModelInterface.CERT_SOURCE.QMOBILE_TOKEN) {
                SignUtils.reinitQMobileToken(certModel.getCertificate());
            } else {
                // An unsupported source throws here and is shown to the user by the catch block
                // below.
                throw new DortaRaRuntimeException("neplatny zdroj pre certifikat na podpisovanie");
            }
            final DefaultCertificateXsdModel cert = CertificateForSignModel.writeToModel(certModel, new DefaultCertificateXsdModel());
            AppSettingsAccessor.getUserPreferences().setLastSelectedDefaultCertificate(cert);
            AppSettingsAccessor.saveUserPreferences();

        } catch (DortaRaRuntimeException e) {
            // These PKCS#11 error codes are turned into the token-device user message; any other
            // runtime error of this type is shown as it is.
            if (e.containsText("CKR_DEVICE_ERROR") || e.containsText("CKR_GENERAL_ERROR")) {
                ErrorReporter.showError(null, new DortaRaUserException(app.bundles.StringBundles.errorStrings.tokenDeviceError(), e));
            } else {
                ErrorReporter.showError(null, e);
            }
        }
    }
}
