package app.model2;

import com.brisarex.dortara.app.interfaces.models.CertificateDetails;
import com.brisarex.dortara.app.interfaces.models.Device;

/**
 * A certificate chosen from a signing device (PKCS#11 token).
 */
public interface DeviceHolder<D extends Device> {
  D getDevice();

  void setDevice(D device);

  CertificateDetails getCertificate();

  void setCertificate(CertificateDetails certificate);

  /**
   * The driver path of the device, or null without a device.
   */
  default String getName() {
    // getDevice is called twice, so it must return the same device on both calls.
    return getDevice() == null ? null : getDevice().getDriverPath();
  }
}
