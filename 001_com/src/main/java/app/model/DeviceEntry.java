/*
 * Pairs a certificate with the device it came from, and uses that device's driver path as the
 * label.
 */
package app.model;

import app.model2.DeviceHolder;
import com.brisarex.dortara.app.interfaces.models.Device;

public class DeviceEntry extends ModelHolder implements DeviceHolder<Device> {
	private Device device;

	@Override
	public Device getDevice() {
		return device;
	}

	@Override
	public void setDevice(Device device) {
		this.device = device;
	}

	@Override
	public String getLabel() {
		// Throws NullPointerException if no device has been set yet.
		return device.getDriverPath();
	}

	public static DeviceEntry copyDevice(DeviceHolder from, DeviceHolder to) {
		to.setCertificate(from.getCertificate());
		to.setDevice(from.getDevice());
		// to must be a DeviceEntry, otherwise this cast throws ClassCastException.
		return (DeviceEntry)to;
	}
}
