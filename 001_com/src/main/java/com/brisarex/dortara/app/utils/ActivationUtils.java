/*
 * Activates the product licence either online with a product key or from an emailed activation
 * code, and writes the licence to AppPaths.licenseKeyPath. The online path first checks that an
 * existing licence file can be written, deleting it if it cannot. On Linux and macOS it then
 * creates the file, with administrator rights if needed, calls the activation web service, and
 * turns each failure code into a user-facing exception. Both paths re-check the commercial
 * libraries after success, and the email path then shows a confirmation and exits the application.
 */
package com.brisarex.dortara.app.utils;

import com.brisarex.common.AppPaths;
import com.brisarex.common.osutils.MacOsSupport;
import com.brisarex.common.osutils.UnixOsSupport;
import com.brisarex.components.CustomPinDialog;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaWebServiceUserException;
import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import com.brisarex.dortara.ui.untrusted.activation.AppActivator;
import com.brisarex.dortara.ui.untrusted.activation.ProductKey;
import com.brisarex.dortara.ui.untrusted.activation.UserFilledParams;
import com.brisarex.dortara.ui.untrusted.activation.exceptions.ProductKeyFormatException;
import com.brisarex.dortara.ui.untrusted.activation.webservice.EActivateRetVal;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.install4j.api.Util;

import app.bundles.StringBundles;
import app.ui.Services;

import jakarta.xml.ws.WebServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ActivationUtils {

    private static final Logger logger = LogManager.getLogger(ActivationUtils.class);

    /**
     * Opening an existing file in append mode and closing it at once tests write access without
     * changing its content, and a missing file is left alone. If opening fails, the file is
     * deleted so it can be recreated. A user exception naming the path is raised only when that
     * delete also fails.
     */
    private static void ensureFileWritable(String path) {
        File f = new File(path);
        if (f.exists()) {
            try {
                FileOutputStream fos = new FileOutputStream(f, true);
                fos.close();
            } catch (IOException e) {
                boolean b = f.delete();
                if (!b) {
                    throw new DortaRaUserException(String.format(app.bundles.StringBundles.errorStrings.cannotWriteFile(), path));
                }
            }
        }
    }

    public static void activate(String productKey) {
        logger.entry(productKey);
        String activationUrl = AppSettingsAccessor.getUserPreferences().getActivationUrl();
        try {
            // This runs before the activator is created and before createLicenseFile, so an
            // unwritable old licence is removed and then recreated empty.
            ensureFileWritable(AppPaths.licenseKeyPath);
            AppActivator activator = new AppActivator(AppPaths.licenseKeyPath, "DortaRa 6");
            if (OsUtil.isLinux() || OsUtil.isMac()) {
                createLicenseFile();
            }

            // The four user detail strings are empty, so only the parsed product key is sent.
            EActivateRetVal ret = activator.activateThroughWebService(activationUrl, null, new UserFilledParams("", "", "", "", ProductKey.fromString(productKey)));
            if (EActivateRetVal.OK.equals(ret)) {
                AppLifecycle.CommercialLibraries.verifyLibraries(true);
                logger.exit();
                return;
            }
            // Exceptions thrown here are still inside the try, so they reach the last catch. There
            // they are logged and rethrown by Throwables.propagate, which passes runtime
            // exceptions on unchanged and wraps checked ones in a RuntimeException.
            switch (ret) {
                case PRODUCT_KEY_ALREADY_USED:
                    throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.userProductKey());
                case CANNOT_PARSE_REGISTRATION_CODE:
                case INVALID_PRODUCT_KEY:
                    throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.invalidProductKey());
                case SERVER_ERROR:
                    throw new DortaRaWebServiceUserException(app.bundles.StringBundles.errorStrings.unableToConnectActivationServer(), "Server url: " + activationUrl);
                case UNKNOWN_ERROR:
                    throw new DortaRaRuntimeException(ret.toString());

            }
        } catch (ProductKeyFormatException e) {
            logger.error(e.getMessage(), e);
            throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.invalidProductKey());
        } catch (WebServiceException e) {
            logger.error(e.getMessage(), e);
            throw new DortaRaWebServiceUserException(app.bundles.StringBundles.errorStrings.unableToConnectActivationServer(), "Server url: " + activationUrl);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw Throwables.propagate(e);
        }
    }

    /**
     * The method returns at once if the file exists. When the plain create fails with an
     * IOException, Linux asks for the administrator password and uses it to create the directory
     * and file as root and set mode 777, and cancelling the dialog ends in a RuntimeException. On
     * macOS, creation is handed to MacOsSupport.
     */
    private static void createLicenseFile() throws Exception {
        final File file = new File(AppPaths.licenseKeyPath);
        if (file.exists())
            return;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            if (OsUtil.isLinux()) {
                final Optional<KeyStore.PasswordProtection> password = CustomPinDialog.showDialog(Util.getParentWindow(), "Prosím zadajte administrátorské heslo");
                if (password.isPresent()) {
                    char[] pwArray = password.get().getPassword();
                    UnixOsSupport.SudoCommands.mkdirAsRoot(file.getParent(), pwArray);
                    UnixOsSupport.SudoCommands.touchAsRoot(file.getAbsolutePath(), pwArray);
                    UnixOsSupport.SudoCommands.chmodAsRoot("777", file.getAbsolutePath(), pwArray);
                } else {
                    throw new RuntimeException("Nepodarilo sa uložiť licenčný súbor. " + e.getMessage());
                }
            } else if (OsUtil.isMac()) {
                MacOsSupport.createFileAsAdmin(file);
            }
        }

    }

    /**
     * Any exception goes to Throwables.propagate, which always throws, so the exit log line is
     * skipped on failure.
     */
    public static void activateByEmailCode(String code) {
        logger.entry(code);
        try {
            AppActivator appActivator = new AppActivator(AppPaths.licenseKeyPath, "DortaRa 6");
            appActivator.activateAfterEmailActivationCode(code, AppPaths.registrationFormPath);
            AppLifecycle.CommercialLibraries.verifyLibraries();
            // The success text depends on whether the verification just run found the commercial
            // libraries.
            String msg = AppLifecycle.CommercialLibraries.commercialLibrariesPresent() ? app.bundles.StringBundles.activationStrings.activationSuccessMessage() : app.bundles.StringBundles.activationStrings.activationSuccessfulNoLibraries();
            MessageDialogs.showInformationDetail(Util.getParentWindow(), app.bundles.StringBundles.activationStrings.windowTitle(), Optional.of(msg));
            AppLifecycle.exitNormally();
        } catch (Exception e) {
            Throwables.propagate(e);
        }
        logger.exit();
    }
}
