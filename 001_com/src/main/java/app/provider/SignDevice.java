/*
 * Observable device record holding a name and a driver path, with static helpers that copy fields
 * between a device and its settings model.
 */
package app.provider;

import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.dortara.app.interfaces.models.Device;
import com.brisarex.dortara.app.settings.generated.SignDeviceXsdModel;
import com.brisarex.dortara.app.utils.DriverPathResolver;

public class SignDevice extends BaseObservableModel<Integer> implements Device {

    private String name = "";
    private String driverPath;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDriverPath() {
        return driverPath;
    }

    @Override
    public void setDriverPath(String driverPath) {
        this.driverPath = driverPath;
    }

    public static Device populateDevice(SignDeviceXsdModel model, Device entry) {
        entry.setId(model.getId());
        entry.setName(model.getName());
        // Only one path, resolved from the model's driver list, is stored on the device.
        entry.setDriverPath(DriverPathResolver.findDriverPath(model.getDrivers()));
        return entry;
    }

    public static SignDeviceXsdModel populateModel(Device device, SignDeviceXsdModel model) {
        // This reverse mapping writes only the id and the name, so the driver path never goes back
        // into the model.
        model.setId(device.getId3());
        model.setName(device.getName());
        return model;
    }
}
