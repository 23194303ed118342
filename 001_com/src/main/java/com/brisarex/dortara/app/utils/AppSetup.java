/*
 * Prepares the application's local data and certificate trust. On a first run it erases the config
 * and database folders and writes default settings files. It then loads bundled certificates,
 * signature policies and trusted forms into fresh stores, and overlays custom settings and a
 * license from a CustomDataLoader. A second path manages a localhost keystore whose server
 * certificate chains to a locally generated root: an existing keystore is reused if
 * checkJksContents accepts it and its root can be placed in the OS trust store, otherwise a new
 * root and server certificate are generated, trusted and saved. On Windows the
 * RootCertificateHandler interface carries the install steps, and Firefox profiles receive the
 * root on a background daemon thread.
 */
package com.brisarex.dortara.app.utils;

import com.brisarex.common.AppPaths;
import com.brisarex.common.osutils.OsSupport;
import com.brisarex.common.settings.SettingsFile;
import com.brisarex.common.settings.TrustedRecordsSettingsStore;
import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.dortara.app.choosers.DefaultCertificatesChooser;
import com.brisarex.dortara.app.implementations.views.wizard.ActivationWizardPanel_step1;
import com.brisarex.dortara.app.implementations.views.wizard.ProxyWizardPanel_step1;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.settings.generated.TimeStampXsdModel;
import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;
import com.brisarex.dortara.app.settings.models.FormDataModel;
import com.brisarex.dortara.app.settings.models.SignPolicyOrderModel;
import com.brisarex.dortara.app.settings.models.SignaturePolicyModel;
import com.brisarex.dortara.app.settings.models.TimeStampListModel;
import com.brisarex.dortara.app.settings.models.TimeStampModel;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.file.QFiles;
import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.brisarex.dortara.qsigncommons.resource.QResources;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.install4j.api.Util;
import app.enums.SignOperation;
import app.settings.screens.UserPreferencesStore;
import app.settings.screens.TimeStampSettingsController;
import settings.ServiceSettingsStore;
import dbsettings.DbSettings;
import app.update.SettingsUpdateHelper;
import app.conversion.ByteArrayDocument;
import certs.CertificateGenerator;
import certs.KeyedCertificate;
import eldaren.FirefoxCertificateImporter;
import eldaren.WindowsRootCertificateImporter;
import truststore.macos.MacOsTrustStore;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All members are static; the keystore file at AppPaths.keystorePath is the state shared by the
 * install, check and load methods, each of which reopens it from disk.
 */
public class AppSetup
{
    private static final Logger logger = LogManager.getLogger(AppSetup.class);
    /**
     * Used both to load the keystore and to read its private key; a keystore written with any
     * other password fails to load here, and every check treats that as invalid, so a new root
     * would be generated.
     */
    private static final char[] keystorePassword = "123456".toCharArray();

    /**
     * Collects the bundled certificate resource paths and hands them to
     * CertUtils.importBundledCertificates in one batch, in list order.
     */
    private static void installCertificates()
    {
        logger.entry();

        List<String> certificates = new LinkedList<>();
        certificates.add("security/certificates/kca_nbu_sr_3.cer");
        certificates.add("security/certificates/svk_eid_aca.cer");
        certificates.add("security/certificates/ca_disig.cer");
        certificates.add("security/certificates/camosr2.cer");
        certificates.add("security/certificates/ica_qca.cer");
        certificates.add("security/certificates/psca3.cer");
        certificates.add("security/certificates/snca2_der.cer");
        certificates.add("security/certificates/ica_20151105_der.cer");
        certificates.add("security/certificates/TSA-TSU4_2015.der");
        certificates.add("security/certificates/disig_20160614_der.cer");
        certificates.add("security/certificates/snca3_kca_nbu_sr_3.cer");
        certificates.add("security/certificates/qca4.der");
        certificates.add("security/certificates/svkeidaca2.der");
        certificates.add("security/certificates/I_CA_Root_CA_RSA.cer");
        certificates.add("security/certificates/I_CA_TSACA_RSA 05_2017.cer");
        certificates.add("security/certificates/psca_ca2.der");
        certificates.add("security/certificates/snca4.cer");
        certificates.add("security/certificates/brisarex_QSCA.cer");
        certificates.add("security/certificates/brisarex_TSA_20271108.cer");
        certificates.add("security/certificates/qcask22_rsa.der");
        certificates.add("security/certificates/rca22_rsa.der");

        CertUtils.importBundledCertificates(certificates);
        logger.exit();
    }

    /**
     * Parses each bundled signature policy resource and adds it to a SignPolicyOrderModel; a
     * resource that fails to load or parse is logged and skipped, so one bad file does not stop
     * the rest.
     */
    private static void installPolicies()
    {
        logger.entry();

        List<String> policies = new LinkedList<>();
        policies.add("security/policies/20210330000000zsignaturepolicy.der");
        policies.add("security/policies/20210330000000zsignaturepolicy-old.der");
        policies.add("security/policies/20161002000000zsignaturepolicy.der");
        policies.add("security/policies/20131203000000zsignaturepolicy.der");
        policies.add("security/policies/20050814010100ZSignaturePolicy.der");
        policies.add("security/policies/20050814010100ZSignaturePolicy1.der");
        policies.add("security/policies/20050814010100ZSignaturePolicy2.der");
        policies.add("security/policies/20050814010100ZSignaturePolicy3.der");
        policies.add("security/policies/20050814010100ZSignaturePolicy4.der");
        policies.add("security/policies/20060320010100ZSignaturePolicy.der");
        policies.add("security/policies/20071201010100ZSignaturePolicy.der");
        policies.add("security/policies/20081231230000ZSignaturePolicy.der");
        policies.add("security/policies/20091210000000ZSignaturePolicy.der");
        policies.add("security/policies/20100201000000zsignaturepolicy.der");
        policies.add("security/policies/20100218000000zsignaturepolicy.der");
        policies.add("security/policies/20100823000000zsignaturepolicy.der");
        policies.add("security/policies/20101201000000zsignaturepolicy.der");

        // Created once and shared by every iteration, so all policies are added to the same model
        // in list order.
        final SignPolicyOrderModel data = new SignPolicyOrderModel();

        policies.forEach((policy) -> {
            try {
                data.addPolicy(SignaturePolicyModel.fromBytes(QResources.resourceAsBytesUnchecked(policy)));
            } catch (Exception e) {
                logger.warn(String.format("Error while importing policy: %s", policy), e);
            }
        });
        logger.exit();
    }

    /**
     * Installs each bundled trusted form in array order through installTrustedForm, with a timer
     * checkpoint per file, then updates the XSLT transform types once. There is no catch, so a
     * form that throws stops the remaining forms and skips the update; the timer is still finished
     * in the finally block.
     */
    public static void installTrustedForms()
    {
        logger.entry();
        StartupTimer timer = new StartupTimer("installTrustedForms");
        try {
            String[] fileTab = {
                "formulare_orsr_2016_11_28.qtf", "formulare_orsr_2017_08_21.qtf", "formulare_orsr_2020_08_21.qtf",
                "formulare_orsr_2023_06_09.qtf", "formulare_orsr_2023_08_21.qtf", "formulare_orsr_2024_10_21.qtf",
                "formulare_orsr_2025_08_21.qtf",
                "App.GeneralAgenda.zip", "App.GeneralAgendaAnonymous.zip",
                "Doc.GeneralAgenda.zip", "Doc.GeneralAgendaFiction.zip", "Doc.GeneralAgendaReport.zip",
                "Notify.GeneralAgenda.zip", "ED.DeliveryReport.1.9.zip",
                "00166073.MSSR_Poverenie_pre_exekutora.sk_1_0.zip", "00166073.MSSR_Poverenie_pre_exekutora.sk_1_2.zip",
                "00166073.MSSR_Poverenie_pre_exekutora.sk_1_3.zip", "00166073.MSSR_Poverenie_pre_exekutora.sk_1_4.zip",
                "00166073.RESS_CEEx_infra_sprava_o_chybe.sk_1_0.zip", "00166073.RESS_CEEx_infra_sprava_o_chybe.sk_1_1.zip",
                "00166073.RESS_CEEx_pouzivatel_hlasi_chybu.sk_1_0.zip", "00166073.RESS_CEEx_pouzivatel_hlasi_chybu.sk_1_1.zip",
                "00166073.RESS_CEEx_vypis.sk_1_0.zip", "00166073.RESS_CEEx_vypis.sk_1_2.zip", "00166073.RESS_CEEx_vypis.sk_1_3.zip",
                "00166073.RESS_CEEx_ziadost_o_vypis.sk_1_0.zip", "00166073.RESS_CEEx_ziadost_o_vypis.sk_1_1.zip",
                "00166073.RESS_Exekucne_konanie_Navrh_na_vykonanie_exekucie.sk_1_5.zip",
                "00166073.RESS_Exekucne_konanie_Navrh_na_vykonanie_exekucie.sk_1_6.zip",
                "00166073.RESS_Exekucne_konanie_Oprava_vad_Navrh_na_vykonanie_exekucie.sk_1_0.zip",
                "00166073.RESS_Exekucne_konanie_Oprava_vad_Navrh_na_vykonanie_exekucie.sk_1_2.zip",
                "00166073.RESS_Exekucne_konanie_Opravny_vykaz_exekutora_vymozene_plnenie.sk_1_0.zip",
                "00166073.RESS_Exekucne_konanie_Podanie_k_spisovej_znacke.sk_1_5.zip",
                "00166073.RESS_Exekucne_konanie_Vykaz_exekutora_vymozene_plnenie.sk_1_2.zip",
                "00151742.ConversionRecordForScannedDocument.sk.zip", "00151742.ConversionRecordForPrintedDocument.sk.zip",
                "50349287.ConversionRecordForScannedDocument.sk.zip", "50349287.ConversionRecordForPrintedDocument.sk.zip",
                "50349287.ConversionRecordOfElectronicDocumentToPaper.sk.zip", "50349287.ConversionRecordOfPaperToElectronicDocument.sk.zip",
                "42156424.UradnyList.sk.zip", "42156424.UradnyListDoVlastnychRuk.sk.zip", "42156424.RozhodnutieDoVlastnychRuk.sk.zip",
                "42156424.RozhodnutieOpakovaneListinneDorucenie.sk.zip" };
            for (String file : fileTab) {
                installTrustedForm(file);
                timer.checkpoint("installTrustedForm " + file);
            }
            // Runs once, after every form in the array has been added.
            SettingsUpdateHelper.updateXsltTransformTypes();
            timer.checkpoint("UpdateRoutinesUtils.updateXsltTransTypes");
        } finally {
            timer.finish();
        }
        logger.exit();
    }

    /**
     * Wraps the named resource from the security/trustedlist folder as an in-memory document, adds
     * it to a new FormDataModel and calls refresh. Failures are not caught here and propagate to
     * installTrustedForms.
     */
    public static void installTrustedForm(String fileName)
    {
        logger.entry(fileName);
        FormDataModel m = new FormDataModel();
        m.addDocument(new ByteArrayDocument(fileName, QResources.resourceAsBytesUnchecked("security/trustedlist/" + fileName)));
        m.refresh();
        logger.exit();
    }

    /**
     * Fills a new database in a fixed order: certificates, then policies, then trusted forms. An
     * exception from any step stops the sequence and propagates, while the finally block still
     * finishes the timer.
     */
    public static void initializeNewDatabase()
    {
        StartupTimer timer = new StartupTimer("initializeNewDatabase");
        try {
            installCertificates();
            timer.checkpoint("installCertificates");
            installPolicies();
            timer.checkpoint("installPolicies");
            installTrustedForms();
            timer.checkpoint("installTrustedForms");
        } finally {
            timer.finish();
        }
    }


    /**
     * Tries to reuse the keystore already on disk and, only if that fails, generates a fresh root
     * and server certificate and installs them for the detected OS. Any exception escaping the OS
     * branches deletes the keystore file and is rethrown wrapped in DortaRaRuntimeException.
     */
    public static void installRootCertificate(Component uiContext)
    {
        logger.entry();

        // Ensures the config folder exists before any install step tries to save files.
        QFiles.createFolderIfNeeded(AppPaths.configFolder);

        try {
            // Returns early when the existing keystore passed its checks and its root is trusted
            // for this OS; nothing is regenerated in that case.
            if (tryInstallExistingRootCertificate(uiContext)) {
                return;
            }

            // The server certificate is derived from this root, and the export takes both, so the
            // saved chain ends in the root; loadJksRootCertificate later reads that last element.
            KeyedCertificate rootCert = CertificateGenerator.createRootCertificate();
            KeyedCertificate serverCert = prepareRootCertificate(rootCert);
            byte[] jksBytes = CertificateGenerator.exportKeyStore(serverCert, rootCert);

            // Only Windows and macOS get a system trust store step; every other OS just writes the
            // keystore.
            switch (OsUtil.detectOs()) {
                case WINDOWS: {
                    // Re-parses the root's encoded bytes with the standard X.509
                    // CertificateFactory, so the Windows path works with a plain X509Certificate
                    // whatever type the generator returns.
                    X509Certificate windowsRootCertificate = (X509Certificate) CertificateFactory
                            .getInstance("X.509")
                            .generateCertificate(new ByteArrayInputStream(rootCert.getCertificate().getEncoded()));
                    installRootCertificateOnWindows(jksBytes, windowsRootCertificate, createRootCertificateHandler(uiContext));
                    break;
                }
                case MAC: {
                    try {
                        // A keychain failure is only logged, so it never reaches the outer catch
                        // that deletes the keystore; the finally block still saves the keystore,
                        // starts the Firefox import and shows the manual.
                        // isRootCertificateInstalled keeps reporting false until the keychain
                        // holds the root.
                        CertificateGenerator.installCertificate(new MacOsTrustStore(), "DortaRaRoot", rootCert);
                    } catch (Exception ignored) {
                        logger.warn("Nepodarilo sa naimportovať DortaRaRoot certifikát do MAC OS.", ignored);
                    } finally {
                        saveJksFile(jksBytes, AppPaths.keystorePath);
                        importRootCertificateToFirefox(rootCert);
                        showUserManualDialog();
                    }
                    break;
                }
                default:
                    // no system store to add to: the keystore is what isRootCertificateInstalled looks for
                    saveJksFile(jksBytes, AppPaths.keystorePath);
            }
        } catch (Exception e) {
            // Removing the file makes isJksValid fail on the next start, so a full regeneration
            // happens instead of reusing a half-finished setup.
            new File(AppPaths.keystorePath).delete();
            throw new DortaRaRuntimeException("Chyba počas inicializácie certifikátu.", e);
        }
    }

    /**
     * Binds each RootCertificateHandler step to the Windows Root store, the keystore path, the
     * background Firefox import and dialogs parented to uiContext. Every store call creates a new
     * WindowsRootCertificateImporter.
     */
    private static RootCertificateHandler createRootCertificateHandler(Component uiContext)
    {
        return new RootCertificateHandler() {
            @Override
            public boolean isInRootStore(X509Certificate rootCert)
            {
                return new WindowsRootCertificateImporter().containsCertificate(rootCert);
            }

            @Override
            public void addToRootStore(X509Certificate rootCert) throws Exception
            {
                new WindowsRootCertificateImporter()
                        .storeCertificate("DortaRaRoot", rootCert.getEncoded());
            }

            // Polls instead of checking once; see waitForWindowsRootConfirmation for the retry
            // count and delay.
            @Override
            public boolean isConfirmedInRootStore(X509Certificate rootCert)
            {
                return waitForWindowsRootConfirmation(rootCert);
            }

            @Override
            public boolean saveKeystore(byte[] jksBytes)
            {
                return saveJksFile(jksBytes, AppPaths.keystorePath);
            }

            @Override
            public void storeCertificate(X509Certificate certificate)
            {
                new WindowsRootCertificateImporter().replaceCertificate("DortaRaRoot", certificate);
            }

            @Override
            public void importToFirefox(byte[] certBytes)
            {
                importFirefoxCertificateAsync(certBytes);
            }

            @Override
            public void notifySuccess()
            {
                showInstallSuccess(uiContext);
            }

            @Override
            public void notifyFailure()
            {
                showInstallFailure(uiContext);
            }
        };
    }

    /**
     * Order matters here. The root is added and confirmed in the Windows Root store before the
     * keystore is saved, so when trust cannot be established the keystore already on disk is left
     * unchanged. Only after a successful save is the certificate stored under the fixed name and
     * success reported. The Firefox import comes last, and a failure there is only logged. An
     * exception from the add or the confirmation is logged and treated as unconfirmed.
     */
    static void installRootCertificateOnWindows(byte[] jksBytes, X509Certificate rootCert, RootCertificateHandler handler)
    {
        boolean rootCertInstalledOnWindows = false;
        try {
            handler.addToRootStore(rootCert);
            // Only a positive confirmation sets the flag; an add that throws jumps to the catch
            // and leaves it false.
            rootCertInstalledOnWindows = handler.isConfirmedInRootStore(rootCert);
        } catch (Exception ignored) {
            logger.warn("Nepodarilo sa naimportovať DortaRaRoot certifikát do Windows.", ignored);
        }

        if (!rootCertInstalledOnWindows) {
            logger.warn("DortaRaRoot certifikát nebol potvrdený vo Windows Root store. QLauncher JKS zostáva bez zmeny.");
            handler.notifyFailure();
            return;
        }

        // A failed save is reported as failure even though the root is already in the Root store;
        // storeCertificate and the success dialog are skipped.
        if (!handler.saveKeystore(jksBytes)) {
            handler.notifyFailure();
            return;
        }

        handler.storeCertificate(rootCert);
        handler.notifySuccess();

        try {
            handler.importToFirefox(rootCert.getEncoded());
        } catch (Exception e) {
            logger.warn("Nepodarilo sa načítať DortaRaRoot certifikát pre Firefox import.", e);
        }
    }

    /**
     * Reuse path for a keystore that already passed checkJksContents. The root is added only if
     * the store lacks it, and confirmation is required either way. Success is announced only when
     * this call inserted the root, while the Firefox import runs every time. Example: root already
     * present gives inserted false and confirmation true, so there is no dialog, a Firefox import,
     * and a result of true. A false result, including after any exception, makes the caller
     * generate a new root.
     */
    static boolean installExistingRootCertificate(X509Certificate rootCert, RootCertificateHandler handler)
    {
        try {
            boolean inserted = false;
            if (!handler.isInRootStore(rootCert)) {
                handler.addToRootStore(rootCert);
                inserted = true;
            }

            if (!handler.isConfirmedInRootStore(rootCert)) {
                logger.warn("Existing QLauncher root certificate was not confirmed in Windows Root store. A new DortaRa root certificate will be generated.");
                return false;
            }

            if (inserted) {
                handler.storeCertificate(rootCert);
                handler.notifySuccess();
            }
            handler.importToFirefox(rootCert.getEncoded());
            return true;
        } catch (Exception e) {
            logger.warn("Failed to install existing QLauncher root certificate. A new DortaRa root certificate will be generated.", e);
            return false;
        }
    }

    /**
     * Returns true when the keystore on disk is acceptable and its root has been handled for this
     * OS, and false to request regeneration. On an OS other than Windows or macOS, a valid
     * keystore is enough.
     */
    private static boolean tryInstallExistingRootCertificate(Component uiContext)
    {
        if (!isJksValid()) {
            logger.info("QLauncher JKS is missing or invalid. A new DortaRa root certificate will be generated.");
            return false;
        }

        // The file is read again here; if this read fails, the null result also means regenerate.
        X509Certificate rootCert = loadJksRootCertificate();
        if (rootCert == null) {
            logger.info("QLauncher JKS root certificate could not be loaded. A new DortaRa root certificate will be generated.");
            return false;
        }

        try {
            switch (OsUtil.detectOs()) {
                case WINDOWS:
                    return installExistingRootCertificate(rootCert, createRootCertificateHandler(uiContext));
                case MAC:
                    // The keychain store call runs only when the root is not already there. If it
                    // throws, control goes to the catch below, which returns false and triggers
                    // regeneration.
                    if (!isInstalledInMacKeychain()) {
                        new MacOsTrustStore().storeCertificate("DortaRaRoot", rootCert.getEncoded());
                    }
                    importFirefoxCertificateAsync(rootCert.getEncoded());
                    showUserManualDialog();
                    return true;
                default:
                    return true;
            }
        } catch (Exception e) {
            logger.warn("Failed to install existing QLauncher root certificate. A new DortaRa root certificate will be generated.", e);
            return false;
        }
    }

    /**
     * Returns false instead of throwing, so the Windows handler can turn a failed save into a
     * failure dialog; the macOS install ignores the result.
     */
    private static boolean saveJksFile(byte[] jksBytes, String path)
    {
        try {
            QFiles.saveByteData_unchecked(jksBytes, path);
            logger.info("JKS súbor uložený do {}", path);
            return true;
        } catch (Exception e) {
            logger.warn("Nepodarilo sa uložiť JKS súbor.", e);
            return false;
        }
    }

    private static void showInstallSuccess(Component uiContext)
    {
        MessageDialogs.showInformationDetail(uiContext, "DortaRa Root certifikát bol úspešne nainštalovaný.",
                Optional.of("Podpisovanie cez slovensko.sk je pripravené."));
    }

    private static void showInstallFailure(Component uiContext)
    {
        MessageDialogs.showWarningDetail(uiContext, "DortaRa Root certifikát sa nepodarilo nainštalovať.",
                Optional.of("Podpisovanie cez slovensko.sk zatiaľ nebude dostupné. Inštalácia sa zopakuje pri ďalšom spustení aplikácie."));
    }

    /**
     * Polls up to 20 times, sleeping 500 ms between attempts but not after the last, so it gives
     * up after 19 × 500 ms = 9.5 s plus lookup time. A lookup that throws counts as a miss and
     * polling continues. An interrupt restores the interrupt flag and returns false at once.
     */
    private static boolean waitForWindowsRootConfirmation(X509Certificate rootCert)
    {
        for (int attempt = 1; attempt <= 20; attempt++) {
            try {
                if (new WindowsRootCertificateImporter().containsCertificate(rootCert)) {
                    // A hit on the first attempt is not logged; later hits log how many attempts
                    // were needed.
                    if (attempt > 1) {
                        logger.info("DortaRaRoot certificate confirmed in Windows Root store after {} attempts.", attempt);
                    }
                    return true;
                }
            } catch (Exception e) {
                logger.warn("DortaRaRoot certificate confirmation attempt {} failed.", attempt, e);
            }

            if (attempt < 20) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Shows an information dialog whose HTML label opens the manual URL from user preferences with
     * a fixed page anchor appended. The listener sits on the whole JLabel, so a click anywhere on
     * the label opens it. A browse failure is only logged.
     */
    private static void showUserManualDialog()
    {
        String manualUrl = AppSettingsAccessor.getUserPreferences().getUserManualUrl();
        String pageAnchor = "#page=50";

        JLabel msg = new JLabel("<html><b>Podpisovanie z webových portálov štátnej správy SR</b><br>"
                + "postupujte podľa návodu v príručke: <a href='#'>Príručka DortaRa 6</a></html>");
        msg.setCursor(new Cursor(Cursor.HAND_CURSOR));
        msg.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                try {
                    Desktop.getDesktop().browse(new URI(manualUrl + pageAnchor));
                } catch (Exception ex) {
                    logger.warn("Nepodarilo sa otvoriť URL príručku: " + manualUrl, ex);
                }
            }
        });

        // JOptionPane's message dialog is modal, so the calling thread waits here until the user
        // closes it.
        JOptionPane.showMessageDialog(UiUtils.getParentWindow((Component) null), msg, "Informácia", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * An encoding failure is logged and swallowed, so the macOS finally block goes on to show the
     * manual dialog.
     */
    private static void importRootCertificateToFirefox(KeyedCertificate rootCert)
    {
        try {
            importFirefoxCertificateAsync(rootCert.getCertificate().getEncoded());
        } catch (Exception e) {
            logger.warn("Nepodarilo sa načítať DortaRaRoot certifikát pre Firefox import.", e);
        }
    }

    /**
     * Runs the import on a daemon thread, so the caller is not blocked by the certutil calls and
     * the thread does not keep the JVM alive at exit. Callers get no result, only log entries.
     */
    private static void importFirefoxCertificateAsync(byte[] certBytes)
    {
        Thread importThread = new Thread(() -> importIntoFirefoxProfiles(certBytes), "FirefoxCertificateImport");
        importThread.setDaemon(true);
        importThread.start();
    }

    /**
     * Pushes the current keystore root into Firefox profiles; when the keystore is missing or
     * unreadable it does nothing.
     */
    public static void importFirefoxCertificateFromJks()
    {
        try {
            X509Certificate rootCertificate = loadJksRootCertificate();
            if (rootCertificate != null) {
                importFirefoxCertificateAsync(rootCertificate.getEncoded());
            }
        } catch (Exception e) {
            logger.warn("Nepodarilo sa naimportovať DortaRaRoot certifikát do Firefox profilov z QLauncher JKS.", e);
        }
    }

    /**
     * Locates certutil and the profile list once, then imports into each profile separately, so a
     * failure in one profile is logged and the others still get the root. A failure while locating
     * either one aborts with a single warning; an empty profile list imports nothing.
     */
    private static void importIntoFirefoxProfiles(byte[] certBytes)
    {
        try {
            String certutilPath = FirefoxCertificateImporter.CertutilLocator.findCertutil();
            List<String> profiles = FirefoxCertificateImporter.CertutilLocator.findFirefoxProfiles();
            for (String profilePath : profiles) {
                try {
                    new FirefoxCertificateImporter(certutilPath, profilePath).storeCertificate("DortaRaRoot", certBytes);
                } catch (Exception e) {
                    logger.warn("Nepodarilo sa naimportovať DortaRaRoot certifikát do Firefox profilu: {}", profilePath, e);
                }
            }
        } catch (Exception e) {
            logger.warn("Nepodarilo sa získať informácie o Firefox profiloch.", e);
        }
    }

    /**
     * Requires a keystore file that passes checkJksContents, then asks the OS. On Windows it
     * checks whether the Root store holds the keystore's root, and on macOS whether the login
     * keychain holds it and trusts the leaf. On any other OS the valid keystore alone counts.
     */
    public static boolean isRootCertificateInstalled()
    {
        OsUtil.OS_ENUM os = OsUtil.detectOs();
        // The cheap existence test runs first; by the default branch it is known to be true, so
        // that branch returns true.
        boolean keystoreExists = new File(AppPaths.keystorePath).exists();
        if (!keystoreExists) {
            return false;
        }

        if (!isJksValid()) {
            return false;
        }

        switch (os) {
            case WINDOWS: {
                X509Certificate rootCert = loadJksRootCertificate();
                // Any exception from the store lookup counts as not installed.
                try {
                    return new WindowsRootCertificateImporter().containsCertificate(rootCert);
                } catch (Exception e) {
                    logger.warn("Could not check the Windows Root store for the DortaRa root certificate.", e);
                    return false;
                }
            }
            case MAC:
                return isInstalledInMacKeychain();
            default:
                return keystoreExists;
        }
    }

    /**
     * A missing or unreadable file ends in the catch and reads as invalid, the same as failed
     * content checks.
     */
    private static boolean isJksValid()
    {
        try (InputStream jksStream = new FileInputStream(AppPaths.keystorePath)) {
            return checkJksContents(jksStream);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the server keystore and accepts it only if every check passes. The chain has at least
     * two certificates, and the leaf and root are both currently valid. The root passes
     * isDortaRaRootCertificate and the leaf passes isLocalhostServerCertificate. On macOS the leaf
     * lasts no more than 825 days. The leaf verifies against the root's key, and the private key
     * under the same alias matches the leaf. Any exception yields false, so a corrupt file, a
     * wrong password or an odd key type all count as "regenerate".
     */
    static boolean checkJksContents(InputStream jksStream)
    {
        try {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(jksStream, keystorePassword);

            // Alias "1" is tried first, then the first alias that has a certificate chain. The
            // alias found is kept for the private-key lookup below, so key and chain come from the
            // same entry.
            String alias = "1";
            Certificate[] chain = keyStore.getCertificateChain(alias);
            if (chain == null) {
                Enumeration<String> aliases = keyStore.aliases();
                while (aliases.hasMoreElements() && chain == null) {
                    alias = aliases.nextElement();
                    chain = keyStore.getCertificateChain(alias);
                }
            }

            // A chain of fewer than two entries has no separate root to check, so a single
            // self-signed entry is rejected.
            if (chain == null || chain.length < 2) {
                logger.info("QLauncher JKS does not contain a server certificate chain. It will be regenerated.");
                return false;
            }

            Certificate first = chain[0];
            Certificate last = chain[chain.length - 1];
            if (!(first instanceof X509Certificate) || !(last instanceof X509Certificate)) {
                return false;
            }

            X509Certificate serverCert = (X509Certificate) first;
            X509Certificate rootCert = (X509Certificate) last;
            // checkValidity compares against the current time, so an expired or not-yet-valid
            // certificate forces regeneration.
            try {
                serverCert.checkValidity();
                rootCert.checkValidity();
            } catch (Exception e) {
                return false;
            }

            if (!isDortaRaRootCertificate(rootCert)) {
                return false;
            }

            if (!isLocalhostServerCertificate(serverCert)) {
                return false;
            }

            // Checked only on macOS; on other systems a leaf spanning more than 825 days is still
            // accepted.
            if (OsUtil.isMac() && isValidityTooLong(serverCert)) {
                logger.info("QLauncher server certificate validity exceeds {} days, macOS rejects it. It will be regenerated.",
                        825);
                return false;
            }

            try {
                // Confirms the leaf was signed with the root's key, not merely that the names line
                // up.
                serverCert.verify(rootCert.getPublicKey());
            } catch (Exception e) {
                return false;
            }

            // Uses the alias the chain came from; if there is no key under it, getKey returns null
            // and the instanceof test fails.
            Key key = keyStore.getKey(alias, keystorePassword);
            return key instanceof PrivateKey && isKeyPairMatching((PrivateKey) key, serverCert);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Identifies the generated root by subject and extensions. The subject must contain the root
     * common name and no ST= or L= component. getBasicConstraints returns -1 for a non-CA, so any
     * value of 0 or more passes. Key usage must include keyCertSign (bit 5) and cRLSign (bit 6),
     * and an array of 6 or fewer entries fails.
     */
    static boolean isDortaRaRootCertificate(X509Certificate rootCert)
    {
        String rootName = rootCert.getSubjectX500Principal().getName();
        if (!rootName.contains("CN=DortaRa Root Certificate") || rootName.contains("ST=") || rootName.contains("L=")) {
            return false;
        }
        if (rootCert.getBasicConstraints() < 0) {
            return false;
        }
        boolean[] keyUsage = rootCert.getKeyUsage();
        return keyUsage != null && keyUsage.length > 6 && keyUsage[5] && keyUsage[6];
    }

    /**
     * Creates the server certificate for a root. On macOS it uses the overload with a fixed extra
     * argument, and checkJksContents there rejects any leaf spanning more than 825 days.
     */
    static KeyedCertificate prepareRootCertificate(KeyedCertificate rootCert)
    {
        if (OsUtil.isMac()) {
            return CertificateGenerator.createServerCertificate(rootCert, 19200);
        }
        return CertificateGenerator.createServerCertificate(rootCert);
    }

    /**
     * Measures from notBefore to notAfter, not the remaining time. Example: a leaf spanning 826
     * days gives 826 × 86,400,000 = 71,366,400,000 ms, above the 825-day limit of 71,280,000,000
     * ms, so it is too long. A leaf spanning exactly 825 days is still accepted.
     */
    static boolean isValidityTooLong(X509Certificate cert)
    {
        long validityMillis = cert.getNotAfter().getTime() - cert.getNotBefore().getTime();
        return validityMillis > TimeUnit.DAYS.toMillis(825L);
    }

    private static boolean isLocalhostServerCertificate(X509Certificate cert) throws Exception
    {
        String subject = cert.getSubjectX500Principal().getName();
        if (!subject.contains("CN=localhost") || subject.contains("ST=") || subject.contains("L=")) {
            return false;
        }
        if (cert.getBasicConstraints() != -1) {
            return false;
        }
        boolean[] keyUsage = cert.getKeyUsage();
        if (keyUsage == null || keyUsage.length <= 2 || !keyUsage[0] || !keyUsage[2]) {
            return false;
        }
        List<String> extendedKeyUsage = cert.getExtendedKeyUsage();
        if (extendedKeyUsage == null || !extendedKeyUsage.contains("1.3.6.1.5.5.7.3.1")) {
            return false;
        }

        boolean hasLocalhostDns = false;
        boolean hasLoopbackIp = false;
        Collection<List<?>> subjectAlternativeNames = cert.getSubjectAlternativeNames();
        if (subjectAlternativeNames != null) {
            for (List<?> name : subjectAlternativeNames) {
                // Entries without a value are skipped rather than failing the whole check.
                if (name.size() < 2) {
                    continue;
                }
                // SAN type 2 is a DNS name, type 7 an IP address
                Object type = name.get(0);
                Object value = name.get(1);
                if (Integer.valueOf(2).equals(type) && "localhost".equals(value)) {
                    hasLocalhostDns = true;
                }
                if (Integer.valueOf(7).equals(type) && "127.0.0.1".equals(value)) {
                    hasLoopbackIp = true;
                }
            }
        }

        return hasLocalhostDns && hasLoopbackIp;
    }

    /**
     * Checks that the private key belongs to the certificate by signing a fixed challenge with
     * SHA256withRSA and verifying it with the certificate's public key. A non-RSA key makes
     * initSign throw, which reads as a mismatch, so the keystore is regenerated.
     */
    private static boolean isKeyPairMatching(PrivateKey privateKey, X509Certificate cert)
    {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            byte[] challenge = "dortara-local-wss-key-check".getBytes(StandardCharsets.UTF_8);

            signature.initSign(privateKey);
            signature.update(challenge);
            byte[] signed = signature.sign();

            signature.initVerify(cert.getPublicKey());
            signature.update(challenge);
            return signature.verify(signed);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only if the JKS root appears byte-for-byte among the login keychain's "DortaRa Root
     * Certificate" entries and, when a leaf is available, the trust store accepts the leaf under
     * that root. A non-zero exit from the security tool counts as not installed.
     */
    private static boolean isInstalledInMacKeychain()
    {
        try {
            X509Certificate rootCert = loadJksRootCertificate();
            if (rootCert == null) {
                return false;
            }

            // Lists every login-keychain certificate matching the common name in PEM form: -a for
            // all matches, -c for the name, -p for PEM output.
            Process p = new ProcessBuilder("security", "find-certificate",
                "-a", "-c", "DortaRa Root Certificate", "-p",
                System.getProperty("user.home") + "/Library/Keychains/login.keychain-db").start();
            // Output is read to the end before waitFor, so the child process cannot stall on a
            // full output pipe while this thread waits.
            byte[] output = p.getInputStream().readAllBytes();
            int exitCode = p.waitFor();
            if (exitCode != 0) {
                return false;
            }

            // generateCertificates parses the concatenated PEM blocks, so several entries with the
            // same name are compared one by one; only an exact encoding match counts.
            for (Certificate cert : CertificateFactory.getInstance("X.509")
                    .generateCertificates(new ByteArrayInputStream(output))) {
                if (cert instanceof X509Certificate && Arrays.equals(cert.getEncoded(), rootCert.getEncoded())) {
                    X509Certificate serverCert = loadJksServerCertificate();
                    if (serverCert == null) {
                        return true;
                    }
                    return new MacOsTrustStore().verifyTrust(serverCert.getEncoded(), rootCert.getEncoded());
                }
            }
            return false;
        } catch (Exception e) {
            logger.warn("Error checking DortaRa root certificate in login keychain", e);
            return false;
        }
    }

    /**
     * Takes the last chain element as the root; returns null when the keystore cannot be read or
     * holds no chain of at least two.
     */
    private static X509Certificate loadJksRootCertificate()
    {
        Certificate[] chain = loadJksCertificateChain();
        if (chain == null) {
            return null;
        }
        Certificate root = chain[chain.length - 1];
        return root instanceof X509Certificate ? (X509Certificate) root : null;
    }

    /**
     * Takes the first chain element as the leaf, with the same null rules as
     * loadJksRootCertificate.
     */
    private static X509Certificate loadJksServerCertificate()
    {
        Certificate[] chain = loadJksCertificateChain();
        return chain != null && chain[0] instanceof X509Certificate ? (X509Certificate) chain[0] : null;
    }

    /**
     * Repeats the alias lookup of checkJksContents without the certificate checks: alias "1"
     * first, then the first alias with a chain. A read error or a chain shorter than two yields
     * null, so callers need only a null test.
     */
    private static Certificate[] loadJksCertificateChain()
    {
        try (InputStream jksStream = new FileInputStream(AppPaths.keystorePath)) {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(jksStream, keystorePassword);
            Certificate[] chain = keyStore.getCertificateChain("1");
            if (chain == null) {
                Enumeration<String> aliases = keyStore.aliases();
                while (aliases.hasMoreElements() && chain == null) {
                    chain = keyStore.getCertificateChain(aliases.nextElement());
                }
            }
            if (chain == null || chain.length < 2) {
                return null;
            }
            return chain;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Treats a TCP connect to a fixed public host on port 80 within 4000 ms as internet access; no
     * data is sent. Any IOException, including a failed name lookup or a timeout, is logged and
     * returns false.
     */
    public static boolean isInternetReachable()
    {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("www.google.com", 80), 4000);
            // Reached only after connect returned without throwing, so the result is decided by
            // connect.
            return socket.isConnected();
        } catch (IOException ex) {
            logger.error(ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Opens an HTTP connection to a fixed page through the given proxy, with a 4000 ms connect
     * timeout. Success means the response stream could be obtained. Any exception, such as an HTTP
     * error status surfacing from getInputStream, is logged and returns false.
     */
    public static boolean isReachableThroughProxy(Proxy proxy)
    {
        try {
            URL url = new URL("http://www.howto-site.example/javadetails/java-0085.html");
            URLConnection urlConn = url.openConnection(proxy);
            urlConn.setConnectTimeout(4000);
            urlConn.connect();
            urlConn.getInputStream().close();
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return false;
        }

        return true;
    }

    /**
     * Recursively deletes the config and database folders; applicationFirstRun calls it before the
     * first-run steps and again to undo a failed run.
     */
    public static void eraseUserData()
    {
        logger.entry();
        QFiles.deleteRecursive(AppPaths.configFolder);
        QFiles.deleteRecursive(AppPaths.databaseFolder);
        logger.exit();
    }

    /**
     * Writes defaults only for settings files that do not exist yet, so existing settings survive
     * a repeat call.
     */
    public static void createDefaultConfigFiles()
    {
        logger.entry();

        QFiles.createFolderIfNeeded(AppPaths.configFolder);

        createConfigFileIfMissing(UserPreferencesStore.getInstance());
        createConfigFileIfMissing(ServiceSettingsStore.getInstance());
        createConfigFileIfMissing(TrustedRecordsSettingsStore.getInstance());
        createConfigFileIfMissing(DbSettings.getInstance());

        logger.exit();
    }

    private static void createConfigFileIfMissing(SettingsFile settings)
    {
        if (!settings.getFile().exists())
            settings.resetToDefaults();
    }

    private static boolean isInternetAvailable()
    {
        return AppSetup.isInternetReachable();
    }

    private static boolean isActivated()
    {
        // Either product license is enough for the installation to count as activated.
        return LicenseStatus.isProductLicensed(SignOperation.DOCUMENT_SIGN) || LicenseStatus.isProductLicensed(SignOperation.BATCH_SIGN);
    }

    /**
     * Starts from erased user data, then creates config files, database content and custom
     * settings in that order. If any of those steps throws, including an Error, the partial data
     * is erased again, the timer is finished and the throwable is rethrown. The icepdf viewer
     * folder is created only after success.
     */
    public static void applicationFirstRun()
    {
        StartupTimer timer = new StartupTimer("applicationFirstRun_core");
        AppSetup.eraseUserData();
        timer.checkpoint("eraseUserData");
        try {
            AppSetup.createDefaultConfigFiles();
            timer.checkpoint("createDefaultConfigFiles");
            AppSetup.initializeNewDatabase();
            timer.checkpoint("initializeNewDatabase");
            AppSetup.mergeCustomSettingsData();
            timer.checkpoint("mergeCustomSettingsData");
        } catch (Throwable t) {
            logger.error("chyba pri inicializácii qsignu pri prvom spustení", t);
            AppSetup.eraseUserData();
            timer.checkpoint("eraseUserData after failed first-run core");
            timer.finish();
            throw t;
        }
        // Reached only when every core step above succeeded.
        QFiles.createFolderIfNeeded(Paths.get(AppPaths.userHome, ".icesoft", "icepdf-viewer").toString());
        timer.checkpoint("create icepdf-viewer folder");
        timer.finish();
    }

    /**
     * Runs up to four prompts in order. The proxy wizard opens when the reachability check fails,
     * and the activation wizard when neither license is present. Then come yes/no questions for
     * choosing a default certificate and for adding a time stamp. Each prompt is independent, so
     * declining one does not skip the next.
     */
    public static void showStartupWizards()
    {
        logger.entry();

        if (!AppSetup.isInternetAvailable()) {
            ProxyWizardPanel_step1 step1 = new ProxyWizardPanel_step1(new ActionsPanel());
            step1.showWindow(Util.getParentWindow());
        }

        if (!AppSetup.isActivated()) {
            ActivationWizardPanel_step1 step1 = new ActivationWizardPanel_step1(new ActionsPanel());
            step1.showWindow(Util.getParentWindow());
        }

        if (MessageDialogs.confirmWithIcon(Util.getParentWindow(), app.bundles.StringBundles.infoStrings.defaultCertificateQuestion(), app.ui.Services.icons.certificateIcon32()))
            AppSetup.chooseAndSaveCertificate();

        if (MessageDialogs.confirmWithIcon(Util.getParentWindow(), app.bundles.StringBundles.infoStrings.timeStampQuestion(), app.ui.Services.icons.clockIcon32()))
            AppSetup.addTimeStampSettings();

        logger.exit();
    }

    /**
     * Saves the chosen certificate as the default only when the user picked one; cancelling leaves
     * the settings unchanged.
     */
    private static void chooseAndSaveCertificate()
    {
        // The chooser checks the chosen certificate's path in the core, which the first run starts later.
        SignUtils.initDortaRa();
        Optional<CertificateForSignModelInterface> fillCert = new DefaultCertificatesChooser().choose(null);

        if (fillCert.isPresent())
            CertUtils.setDefaultCertificate(fillCert.get());
    }

    /**
     * Opens the default time-stamp dialog for a new TimeStampModel. On confirmation, the result is
     * turned into an XSD entry through the list model, appended to the user's time-stamp list, and
     * the preferences are saved. Cancelling saves nothing, and any exception becomes a
     * DortaRaRuntimeException with a localized message.
     */
    private static void addTimeStampSettings()
    {
        try {
            TimeStampListModel model = new TimeStampListModel();
            // Created before the dialog opens and passed to saveTimeStamp afterwards.
            TimeStampXsdModel xsdModel = model.createXsdModel3();

            TimeStampModel ts = new TimeStampModel();
            TimeStampSettingsController c = new TimeStampSettingsController(ts);
            Optional<TimeStampSettingsInterface> newregTs = c.openDefaultDialog().getResult();

            if (newregTs.isPresent()) {
                TimeStampXsdModel newTs = model.saveTimeStamp(newregTs.get(), xsdModel);
                AppSettingsAccessor.getUserPreferences().getCommonSettings().getTimeStamps().add(newTs);
                AppSettingsAccessor.saveUserPreferences();
            }
        } catch (Exception ex) {
            throw new DortaRaRuntimeException(app.bundles.StringBundles.errorStrings.timeStampSettingsError());
        }
    }

    /**
     * For each of the four settings stores, looks up a custom entry by the store's file name and
     * the OS user name. A present entry is deserialized and replaces the store value; an absent
     * one leaves the defaults that createDefaultConfigFiles wrote earlier in the first run.
     */
    private static void mergeCustomSettingsData()
    {
        CustomDataLoader dataLoader = new CustomDataLoader();
        // overrides settings with ones from custom data
        ImmutableList.of(UserPreferencesStore.getInstance(), ServiceSettingsStore.getInstance(), TrustedRecordsSettingsStore.getInstance(), DbSettings.getInstance()).forEach(settings -> {
            java.util.Optional<byte[]> bytes = dataLoader.getEntry(settings.getFileName(), OsSupport.getInstance().getUserName());
            bytes.ifPresent(b -> settings.setValue(settings.deserialize(b)));
        });
        // A license entry is written to the license key path, after creating its parent folder,
        // since that folder may not exist yet after the erase.
        java.util.Optional<byte[]> licenseBytes = dataLoader.getEntry("license.key", OsSupport.getInstance().getUserName());
        if (licenseBytes.isPresent()) {
            QFiles.createFolderIfNeeded(new File(AppPaths.licenseKeyPath).getParent());
            QFiles.saveByteData_unchecked(licenseBytes.get(), AppPaths.licenseKeyPath);
        }
    }

    /**
     * The steps that the Windows install sequences call; createRootCertificateHandler supplies the
     * implementation backed by the Windows Root store, the keystore file and the UI.
     */
    interface RootCertificateHandler {
        boolean isInRootStore(X509Certificate rootCert);

        void addToRootStore(X509Certificate rootCert) throws Exception;

        /**
         * Both install sequences stop on false, so it should return true only once the root is
         * actually visible in the store.
         */
        boolean isConfirmedInRootStore(X509Certificate rootCert);

        /**
         * Reports failure by returning false rather than throwing; installRootCertificateOnWindows
         * then reports failure and skips storeCertificate.
         */
        boolean saveKeystore(byte[] jksBytes);

        void storeCertificate(X509Certificate certificate);

        void importToFirefox(byte[] certBytes);

        void notifySuccess();

        void notifyFailure();
    }
}
