package com.brisarex.dortara.ui.untrusted.activation;

import com.brisarex.dortara.ui.untrusted.activation.webservice.EActivateRetVal;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activation of a licence for the product: online through the maker's activation service, or by
 * an e-mailed activation code, and download of the licensed libraries. The maker's activation
 * protocol and code formats are not part of this tree: the online activation posts the product key
 * to the service and gives back the service's answer (an unreachable service is a server error),
 * the other steps fail with a message saying so, and no licence file is ever written.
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
    try {
      // A null proxy means a direct connection; otherwise the request goes through the given
      // proxy.
      HttpURLConnection connection = (HttpURLConnection) (proxy == null ? new URL(activationUrl).openConnection() : new URL(activationUrl).openConnection(proxy));
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
      try (OutputStream out = connection.getOutputStream()) {
        // Only the product key text is sent; the contact fields in params are not part of the
        // request.
        out.write(String.valueOf(params.getProductKey()).getBytes(StandardCharsets.UTF_8));
      }
      // Only the first <return> element counts, and its content must be word characters only, or
      // nothing matches and the result is UNKNOWN_ERROR.
      Matcher answer = Pattern.compile("<return>(\\w+)</return>").matcher(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
      // valueOf is case-sensitive, and a name outside EActivateRetVal throws
      // IllegalArgumentException, which the catch below turns into SERVER_ERROR.
      EActivateRetVal ret = answer.find() ? EActivateRetVal.valueOf(answer.group(1)) : EActivateRetVal.UNKNOWN_ERROR;
      // no licence is written here, so an OK cannot activate anything
      return ret == EActivateRetVal.OK ? EActivateRetVal.UNKNOWN_ERROR : ret;
    } catch (IOException | IllegalArgumentException e) {
      // An unreachable service, a malformed URL, an HTTP error status when reading the answer and
      // an unrecognised answer all end here alike.
      return EActivateRetVal.SERVER_ERROR;
    }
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
