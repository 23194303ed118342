/*
 * Gets certificate paths by dispatching a request to the message dispatcher, waiting on the
 * request's process object and turning its outcome into a service result.
 * findCertificatePathForSigning builds on requestCertificatePath: it parses the signer bytes, asks
 * for paths at the current time and rebuilds the first path as a signing path.
 * findCertificateByAlias reads the Windows personal certificate store on its own. One shared
 * instance serves all callers.
 */
package app.forms;

import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.crypto.certificatePath.VerifySourceTypeEnum;
import com.brisarex.dortara.web.CreateCertificatePathForSigningResult;
import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.msgfw.qsignentity.DortaraInterface.CreateCertificatePathApiProcess;
import com.brisarex.msgfw.qsignentity.DortaraInterface.CreateCertificatePathQseRequest;
import com.brisarex.msgfw.qsignentity.DortaraInterface.CreateCertificatePathServiceResult;
import com.brisarex.msgfw.qsignentity.DortaraInterface.MessageDispatcher;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds certificate paths through the certificate path entity: sends the request and blocks
 * until the path process has answered.
 */
public class CertificatePathFinder {
  private static final Logger logger = LogManager.getLogger(CertificatePathFinder.class);

  private static final CertificatePathFinder instance = new CertificatePathFinder();

  public static CertificatePathFinder getInstance() {
    return instance;
  }

  private CertificatePathFinder() {
  }

  /** Paths of the certificate, validated at the given date. Blocks until the answer arrives. */
  public CreateCertificatePathServiceResult requestCertificatePath(CertificateHolder certificate, Date date) {
    // A new process for each call carries the answer; the dispatched request refers to it, and the
    // same object is then waited on and read.
    CreateCertificatePathApiProcess process = new CreateCertificatePathApiProcess(null);
    MessageDispatcher.getInstance().dispatch(
        new CreateCertificatePathQseRequest(process, certificate, date, VerifySourceTypeEnum.CommonSignature));
    // Blocks the calling thread; the result, paths and error are read only after this returns.
    process.waitForMsgProcessNotification();
    CreateCertificatePathApiProcess.ResultType result = process.getResult();
    if (result == null) {
      return new CreateCertificatePathServiceResult(CreateCertificatePathServiceResult.Result.ERROR, null, process.getError());
    }
    switch (result) {
      // Only OK and CERTIFICATE_PATH_CREATED count as success and carry the found paths; every
      // other outcome returns null paths.
      case OK:
      case CERTIFICATE_PATH_CREATED:
        return new CreateCertificatePathServiceResult(CreateCertificatePathServiceResult.Result.OK, process.getCertificatePaths(), process.getError());
      case CERTIFICATE_PATH_NOT_FOUND:
        return new CreateCertificatePathServiceResult(CreateCertificatePathServiceResult.Result.CERTIFICATE_PATH_NOT_FOUND, null, process.getError());
      case BAD_CERTIFICATE_STRUCTURE:
        return new CreateCertificatePathServiceResult(CreateCertificatePathServiceResult.Result.BAD_CERTIFICATE_STRUCTURE, null, process.getError());
      case DATABASE_ERROR:
        return new CreateCertificatePathServiceResult(CreateCertificatePathServiceResult.Result.DATABASE_ERROR, null, process.getError());
      default:
        return new CreateCertificatePathServiceResult(CreateCertificatePathServiceResult.Result.ERROR, null, process.getError());
    }
  }

  /**
   * No certificate needs no path. Otherwise the first path found at the current time is returned
   * as the signing path.
   */
  public CreateCertificatePathForSigningResult findCertificatePathForSigning(byte[] signerCertificate) {
    // Null input is not an error: signing without a signer certificate needs no path.
    if (signerCertificate == null) {
      return new CreateCertificatePathForSigningResult(CreateCertificatePathForSigningResult.ResultTypeEnum.NO_PATH_REQUIRED, null, null);
    }
    CertificateHolder certificate;
    try {
      certificate = new CertificateHolder(signerCertificate);
    } catch (RuntimeException e) {
      return new CreateCertificatePathForSigningResult(CreateCertificatePathForSigningResult.ResultTypeEnum.ERROR_INVALID_PARAMETERS, null,
          "Signer certificate cannot be parsed: " + e.getMessage());
    }
    try {
      // The same timestamp serves both the path request and the new signing path, so both refer to
      // one moment.
      Date now = new Date();
      CreateCertificatePathServiceResult result = requestCertificatePath(certificate, now);
      // A result other than OK, a missing path list or an empty one all give
      // UNABLE_TO_CREATE_PATH, with the result name and the description joined by a space.
      if (result.getResult() != CreateCertificatePathServiceResult.Result.OK || result.getPaths() == null || result.getPaths().isEmpty()) {
        return new CreateCertificatePathForSigningResult(CreateCertificatePathForSigningResult.ResultTypeEnum.UNABLE_TO_CREATE_PATH, null,
            result.getResult() + " " + result.getDescription());
      }
      CertificatePathValidation validation = result.getPaths().get(0);
      List<CertificateHolder> certificates = validation.getCertificates();
      CertificatePath path = new CertificatePath(certificate, now);
      // index 0 is the signer itself, which the path already starts with
      for (int i = 1; i < certificates.size(); i++) {
        // Adds the rest of the list in order: for signer, intermediate and root, i runs from 1 to
        // 2, adding the intermediate and then the root.
        path.extendPath(certificates.get(i));
      }
      return new CreateCertificatePathForSigningResult(CreateCertificatePathForSigningResult.ResultTypeEnum.OK, path, null);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      return new CreateCertificatePathForSigningResult(CreateCertificatePathForSigningResult.ResultTypeEnum.ERROR, null, e.toString());
    }
  }

  /**
   * The certificate stored under the alias in the user's certificate store (Windows only), or
   * null when there is none.
   */
  public byte[] findCertificateByAlias(String alias) {
    // os.name is lowercased before the test, and a missing property counts as not Windows, so the
    // store is read only on Windows.
    if (!System.getProperty("os.name", "").toLowerCase().startsWith("windows")) {
      return null;
    }
    try {
      KeyStore keyStore = KeyStore.getInstance("Windows-MY");
      keyStore.load(null, null);
      Certificate certificate = keyStore.getCertificate(alias);
      // An unknown alias gives null, as does any exception, which is logged as well.
      return certificate == null ? null : certificate.getEncoded();
    } catch (Exception e) {
      logger.error("Could not read certificate store", e);
      return null;
    }
  }
}
