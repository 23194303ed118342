/*
 * Table model listing signing certificates read from a PKCS#11 token through the driver of the
 * selected device. setDevice stores the device and reloads. loadItems expands the driver path,
 * reads certificates from every slot reported with a token, and keeps only valid signing
 * certificates. A listener, if set, is told on the Swing event thread when loading starts and
 * ends. Library failures become user exceptions with specific messages, and a cancelled login
 * gives an empty list.
 */
package app.provider;

import app.ui.Services;
import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.dortara.crypto.CertificateTypeChecker;
import com.brisarex.components.table.models.LoadingTableModel;
import com.brisarex.crypto.exceptions.CannotFindCertificateException;
import com.brisarex.crypto.exceptions.CannotFindDriverException;
import com.brisarex.crypto.exceptions.CannotFindTokenException;
import com.brisarex.crypto.exceptions.DeviceDriverErrorException;
import com.brisarex.crypto.exceptions.ProcessCanceledException;
import com.brisarex.dortara.app.implementations.models.CertificateModel;
import com.brisarex.dortara.app.interfaces.models.Device;
import com.brisarex.dortara.app.utils.DriverPathResolver;
import com.brisarex.dortara.pkcs.AbstractPkcs11LoginManager;
import com.brisarex.dortara.pkcs11.Pkcs11LibraryLocks;
import com.brisarex.dortara.pkcs11.Pkcs11ServiceLoader;
import com.brisarex.dortara.pkcs11.Pkcs11SignatureTokenFactory;
import com.brisarex.dortara.pkcs11.Pkcs11Utils;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.google.common.collect.ImmutableList;

import eu.europa.esig.dss.token.DSSPrivateKeyEntry;
import eu.europa.esig.dss.token.SignatureTokenConnection;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PkcsTokenLoader extends LoadingTableModel<CertificateModel> {
    public interface LoadingListener {
        void loadingChanged(boolean loading);
    }

    private static final Logger logger = LogManager.getLogger(PkcsTokenLoader.class);

    private Device device = null;
    /**
     * Volatile so that a listener set on one thread is seen by a load running on another.
     */
    private volatile LoadingListener listener;

    public PkcsTokenLoader() {
    }

    public void setDevice(Device device) {
        this.device = device;
        reload();
    }

    public void setListener(LoadingListener listener) {
        this.listener = listener;
    }

    private void notifyLoading(boolean loading) {
        // Read once into a local so a concurrent setListener cannot swap it between the null check
        // and the call.
        LoadingListener listener = this.listener;
        if (listener == null) {
            return;
        }

        if (SwingUtilities.isEventDispatchThread()) {
            listener.loadingChanged(loading);
        } else {
            // Off the event thread the call is queued, so the listener may receive the true and
            // false notifications after loadItems has already returned.
            SwingUtilities.invokeLater(() -> listener.loadingChanged(loading));
        }
    }

    @Override
    protected List<CertificateModel> loadItems() {
        // With no device selected the result is an empty list and no loading notification is sent.
        if (device == null) {
            return new LinkedList<>();
        }

        try {
            // Paired with the finally block, so the listener gets false again even when an
            // exception is thrown.
            notifyLoading(true);

            final String driverPath = DriverPathResolver.PathPlaceholderExpander.expandPath(device.getDriverPath());
            final List<CertificateModel> certificates;

            try {
                certificates = loadTokenCertificates(driverPath).stream()
                        .map(CertificateModel::fromParsedCertificate)
                        .filter(cert -> cert.getParsedCertificate().getValidity().isValid())
                        .filter(cert -> CertificateTypeChecker.check(cert.getParsedCertificate()).isSigningCertificate())
                        .collect(Collectors.toList());
            }
            catch (NoClassDefFoundError e) {
                // NoClassDefFoundError is caught on its own because it is an Error and would
                // bypass the Exception handler below.
                throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.tokenDeviceDriverReading(), e);
            }
            catch (ProcessCanceledException e) {
                // A cancelled login is not an error, and the table simply shows nothing.
                return ImmutableList.of();
            }
            catch (DeviceDriverErrorException e) {
                throw new DortaRaUserException(app.bundles.StringBundles.signServiceResultBundle.errorDeviceDriverError(), e);
            }
            catch (CannotFindTokenException e) {
                throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.tokenNotFound(), e);
            }
            catch (final CannotFindCertificateException e) {
                throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.notAnyCertificateFound(), e);
            }
            catch (final CannotFindDriverException e) {
                throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.tokenDeviceFileNotFound(), e);
            }
            catch (Exception e) {
                throw new DortaRaUserException(app.bundles.StringBundles.signServiceResultBundle.errorDeviceDriverError(), e);
            }

            return certificates;
        }
        finally {
            notifyLoading(false);
        }

    }

    private List<CertificateHolder> loadTokenCertificates(String driverPath) throws Exception {
        List<DSSPrivateKeyEntry> tokenKeys = new ArrayList<>();

        Pkcs11SignatureTokenFactory connectionFactory = Pkcs11ServiceLoader.getPkcs11TokenConnectionFactory();
        AbstractPkcs11LoginManager loginManager = new AbstractPkcs11LoginManager(null);

        // Calls into one driver library are serialised through a per-library lock, which
        // SignDeviceLoader also takes, and it is released in the outer finally.
        ReentrantLock libLock = Pkcs11LibraryLocks.forLibrary(driverPath);
        libLock.lock();

        try {
            List<Long> slotList;

            try (Pkcs11Utils pkcs11Utils = Pkcs11ServiceLoader.getPkcs11Utils(driverPath)) {
                slotList = pkcs11Utils.getSlotList(true);
            }

            // Having no slot with a token is reported as a missing token, which loadItems maps to
            // the token-not-found message.
            if (slotList.isEmpty()) {
                throw new CannotFindTokenException(app.bundles.StringBundles.errorStrings.tokenNotFound());
            }

            Throwable firstError = null;

            // Each slot is tried on its own, and a failing slot is logged and skipped so that keys
            // from the other slots are still returned.
            for (Long tokenSlot : slotList) {
                try (SignatureTokenConnection tokenConnection = connectionFactory.
                        getPkcs11TokenConnection(driverPath, tokenSlot.intValue(), -1, null, loginManager)) {

                    tokenKeys.addAll(tokenConnection.getKeys());
                }
                catch (Throwable e) {
                    if (firstError == null) {
                        firstError = e;
                    }
                    logger.warn("Could not load keys from slotId={} for token={}", tokenSlot, driverPath, e);
                }
            }

            // Keys from any slot win over errors. For example, if slot 1 fails and slot 2 yields
            // two keys, two certificates are returned and the error is dropped. If every slot
            // fails, the first error is thrown, and no keys with no error gives an empty list.
            if (!tokenKeys.isEmpty() || firstError == null) {
                return tokenKeys.stream()
                        .map(key -> key.getCertificate())
                        .map(token -> CertificateHolder.parse(token.getEncoded()))
                        .collect(Collectors.toList())
                        ;
            }

            // Exceptions are rethrown unchanged so that loadItems can match their types, and any
            // other throwable is wrapped in RuntimeException.
            if (firstError instanceof Exception) {
                throw (Exception)firstError;
            }
            else {
                throw new RuntimeException(firstError);
            }
        }
        finally {
            libLock.unlock();
        }
    }
}
