/*
 * Settings-backed table model of sign devices. The overridden hooks create devices and settings
 * items and convert between them for the base class. loadModels keeps only devices with a
 * non-empty driver path whose library reports at least one slot with a token, then puts a prompt
 * entry at the front. Identifiers come from getId3 for devices and getId for settings items, and
 * the group is the device name. Ordering is unsupported, and both order methods throw.
 */
package app.provider;

import app.ui.Services;
import com.brisarex.components.mvcpattern.Identifiable;
import com.brisarex.dortara.app.interfaces.models.Device;
import com.brisarex.dortara.app.settings.generated.SignDeviceXsdModel;
import com.brisarex.dortara.app.settings.models.AbstractTableSettingsModel;
import com.brisarex.dortara.app.utils.DriverPathResolver;
import com.brisarex.dortara.app.utils.SignUtils;
import com.brisarex.dortara.pkcs11.Pkcs11LibraryLocks;
import com.brisarex.dortara.pkcs11.Pkcs11ServiceLoader;
import com.brisarex.dortara.pkcs11.Pkcs11Utils;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import joptsimple.internal.Strings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignDeviceLoader extends AbstractTableSettingsModel {

    private static final Logger logger = LogManager.getLogger(SignDeviceLoader.class);

    @Override
    protected List<Device> loadModels() {
        List<Device> devices = super.loadModels();

        SignUtils.resetDortaRaCore();

        // keep only devices whose driver currently reports a token present
        devices = devices.stream()
                .filter(d -> !Strings.isNullOrEmpty(d.getDriverPath()))
                .filter(device -> {
                    // Placeholders are expanded before locking, so the lock key matches the one
                    // PkcsTokenLoader uses for the same library.
                    final String driverPath = DriverPathResolver.PathPlaceholderExpander.expandPath(device.getDriverPath());
                    ReentrantLock libLock = Pkcs11LibraryLocks.forLibrary(driverPath);
                    // The per-library lock is held while the slot list is read and is released in
                    // finally, also when probing fails.
                    libLock.lock();

                    try (Pkcs11Utils pkcs11Utils = Pkcs11ServiceLoader.getPkcs11Utils(driverPath)) {
                        List<Long> slotList = pkcs11Utils.getSlotList(true);
                        return !slotList.isEmpty();
                    }
                    catch (Exception e) {
                        // Any probing error is logged and the device is hidden instead of failing
                        // the whole load.
                        logger.catching(e);
                        return false;
                    }
                    finally {
                        libLock.unlock();
                    }
                }).collect(Collectors.toList());
        // The prompt entry is inserted at index 0 after filtering, so it is always first, is never
        // probed and has no driver path.
        devices.add(0, new NamedDevice(app.bundles.StringBundles.commonStrings.selectDeviceText() +"..."));
        return devices;
    }

    @Override
    protected List<SignDeviceXsdModel> getXsdItems() {
        // Devices come from the sign-device list in the common settings.
        return preferences.getCommonSettings().getSignDevices();
    }

    protected Device newDevice() {
        return new SignDevice();
    }

    protected SignDeviceXsdModel newModel() {
        return new SignDeviceXsdModel();
    }

    protected Device mapToDevice(SignDeviceXsdModel place, Device device) {
        return SignDevice.populateDevice(place, device);
    }

    public SignDeviceXsdModel mapToModel(Device device, SignDeviceXsdModel place) {
        return SignDevice.populateModel(device, place);
    }

    protected String getDeviceName(Device device) {
        return device.getName();
    }

    protected String getDeviceId(Device device) {
        // Ids are compared as strings, taken from getId3 on this side and from getId on the
        // settings side.
        return String.valueOf(device.getId3());
    }

    protected String getModelId(SignDeviceXsdModel model) {
        return String.valueOf(model.getId());
    }

    @Override
    public List<String> getOrder() {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public void setOrder(List order) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    protected String getXsdIdentifier(Object item) {
        // The raw settings object must be a SignDeviceXsdModel, otherwise the cast throws.
        return getModelId((SignDeviceXsdModel)item);
    }

    @Override
    protected String getIdentifier(Identifiable item) {
        return getDeviceId((Device)item);
    }

    @Override
    protected String getGroup(Identifiable item) {
        return getDeviceName((Device)item);
    }

    @Override
    public Object toXsdModel(Identifiable item, Object model) {
        return mapToModel((Device)item, (SignDeviceXsdModel)model);
    }

    @Override
    protected Identifiable toModel(Object item, Identifiable model) {
        return mapToDevice((SignDeviceXsdModel)item, (Device)model);
    }

    @Override
    protected Object createXsdModel() {
        return newModel();
    }

    @Override
    protected Identifiable createNewModel() {
        return newDevice();
    }
}
