package com.brisarex.dortara.ui.untrusted.activation;

import com.brisarex.dortara.ui.untrusted.activation.webservice.EActivateRetVal;

import java.net.Proxy;

/**
 * Activation of a licence for the product: online through the maker's activation service, or by
 * an e-mailed activation code, and download of the licensed libraries. The maker's activation
 * protocol and code formats are not part of this tree, so every activation step fails with a
 * message saying so and no licence file is written.
 */
public class AppActivator {

  private static final String UNAVAILABLE = "Activation is not available: the maker's activation protocol is not part of this build.";

  private final String licensePath;
  private final String productName;

  public AppActivator(String licensePath, String productName) {
    this.licensePath = licensePath;
    this.productName = productName;
  }

  public EActivateRetVal activateThroughWebService(String activationUrl, Proxy proxy, UserFilledParams params) {
    throw new UnsupportedOperationException(UNAVAILABLE);
  }

  public String generateEmailRegistrationCode(String productKey, String registrationFormPath, UserFilledParams params) {
    throw new UnsupportedOperationException(UNAVAILABLE);
  }

  public void activateAfterEmailActivationCode(String activationCode, String registrationFormPath) {
    throw new UnsupportedOperationException(UNAVAILABLE);
  }

  public byte[] getCommercialLibrariesByLicenseKey(String activationUrl, Proxy proxy, String xmlLicence) {
    throw new UnsupportedOperationException(UNAVAILABLE);
  }
}
