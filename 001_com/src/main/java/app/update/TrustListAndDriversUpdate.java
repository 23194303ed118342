/*
 * Runs three independent changes in order: it overwrites the stored hash of one trusted-list
 * entry, appends PKCS#11 driver entries to an eID sign device, and sets the update URL. Each
 * change saves its own store right after editing, so if a later step fails, the earlier changes
 * are already saved.
 */
package app.update;

import com.brisarex.dortara.app.settings.generated.SignDeviceXsdDriver;
import com.brisarex.dortara.app.settings.generated.SignDeviceXsdModel;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.projectversions.updates.UpdateScript;
import com.brisarex.common.settings.TrustedRecordsSettingsStore;


import java.util.Base64;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TrustListAndDriversUpdate implements UpdateScript {
    private final static Logger logger = LogManager.getLogger(TrustListAndDriversUpdate.class);

    @Override
    public void runUpdate() {
        logger.entry();
        updateTrustedListHash();
        addEidDrivers();
        setUpdateUrl2();
        logger.exit();
    }

    /**
     * Only the first trusted item whose key equals the given URL receives the decoded hash; if
     * none matches, nothing changes, yet the store is still saved.
     */
    private void updateTrustedListHash() {
        TrustedRecordsSettingsStore trustedRecordsSettingsStore = TrustedRecordsSettingsStore.getInstance();
        trustedRecordsSettingsStore.getSettings().getTrustedItem().stream()
                .filter(ti -> "http://ep.nbu.gov.sk/kca/tsl/tsl.xml".equals(ti.getKey()))
                .findFirst()
                .ifPresent(item -> item.setHashValue(Base64.getDecoder().decode("Nxpm+dUT0AdaFTJBa+kwomvB3k/AZQtx4ebdo8LHhwQ=")));

        trustedRecordsSettingsStore.save();
    }

    /**
     * Overwrites whatever update URL was stored, then saves the preferences.
     */
    private void setUpdateUrl2() {
        AppSettingsAccessor.getUserPreferences().setUpdateUrl("https://www.vendor.example/downloads/DortaRa/repo/stable/v6/updates.xml");
        AppSettingsAccessor.saveUserPreferences();
    }

    /**
     * Takes the first sign device whose lower-cased name contains the given text and appends seven
     * drivers: four Windows entries (x86 and x64 libraries under both program-files variables),
     * two Unix and one macOS entry with an empty architecture. Preferences are saved only when
     * such a device was found.
     */
    private static void addEidDrivers() {
        Optional<SignDeviceXsdModel> modelOptional = AppSettingsAccessor.getUserPreferences().getCommonSettings().getSignDevices()
                .stream().filter(x->x.getName().toLowerCase().contains("eid sk"))
                .findFirst();
        if (modelOptional.isPresent()) {
            modelOptional.get().getDrivers().add(new SignDeviceXsdDriver("{Env:PROGRAMFILES}\\eID_klient\\pkcs11_x86.dll", "windows", "x86", "BlankBlankPinStrategy"));
            modelOptional.get().getDrivers().add(new SignDeviceXsdDriver("{Env:PROGRAMFILES(X86)}\\eID_klient\\pkcs11_x86.dll", "windows", "x86", "BlankBlankPinStrategy"));
            modelOptional.get().getDrivers().add(new SignDeviceXsdDriver("{Env:PROGRAMFILES}\\eID_klient\\pkcs11_x64.dll", "windows", "x64", "BlankBlankPinStrategy"));
            modelOptional.get().getDrivers().add(new SignDeviceXsdDriver("{Env:PROGRAMFILES(X86)}\\eID_klient\\pkcs11_x64.dll", "windows", "x64", "BlankBlankPinStrategy"));
            modelOptional.get().getDrivers().add(new SignDeviceXsdDriver("/usr/lib/eID_klient/libpkcs11_x86.so","unix","x86", "BlankBlankPinStrategy"));
            modelOptional.get().getDrivers().add(new SignDeviceXsdDriver("/usr/lib/eID_klient/libpkcs11_x64.so","unix","x64", "BlankBlankPinStrategy"));
            modelOptional.get().getDrivers().add(new SignDeviceXsdDriver("/Applications/Aplikacia_pre_eID.app/Contents/pkcs11/libPkcs11.dylib","mac","", "BlankBlankPinStrategy"));

            AppSettingsAccessor.saveUserPreferences();
        }
    }
}
