package app.forms;

import com.brisarex.dortara.database.entity.Certificate;
import com.brisarex.dortara.web.insert.InsertResult;
import com.brisarex.msgfw.qsignentity.DortaraInterface.InsertCertificateApiProcess;
import com.brisarex.msgfw.qsignentity.DortaraInterface.InsertCertificateQseRequest;
import com.brisarex.msgfw.qsignentity.DortaraInterface.InsertOneCertificateResult;
import com.brisarex.msgfw.qsignentity.DortaraInterface.InsertSignaturePolicyApiProcess;
import com.brisarex.msgfw.qsignentity.DortaraInterface.InsertSignaturePolicyQseRequest;
import com.brisarex.msgfw.qsignentity.DortaraInterface.MessageDispatcher;

import dispatcher.DortaRaDispatcher;

/**
 * Stores signature policies and certificates in the local database through the service's insert
 * processes; each call blocks until the process has answered.
 */
public class FormInserter {

  private static final FormInserter instance = new FormInserter();

  public static FormInserter getInstance() {
    return instance;
  }

  private FormInserter() {
  }

  /** The finished insert process; its result tells whether the policy was saved. */
  public InsertSignaturePolicyApiProcess insertSignaturePolicy(byte[] policy) {
    InsertSignaturePolicyApiProcess process = new InsertSignaturePolicyApiProcess(null);
    MessageDispatcher.getInstance().dispatch(new InsertSignaturePolicyQseRequest(process, policy));
    // The process is returned whether or not the insert succeeded; the caller must check its
    // result.
    process.waitForMsgProcessNotification();
    return process;
  }

  /** Stores one DER certificate and returns the stored database record, or the error. */
  public InsertResult<Certificate> insertFormSingle(byte[] certificate) {
    InsertCertificateApiProcess process = new InsertCertificateApiProcess(null);
    MessageDispatcher.getInstance().dispatch(new InsertCertificateQseRequest(process, certificate));
    process.waitForMsgProcessNotification();
    // A missing result and an empty result list both count as not stored. The process error is
    // used if present, otherwise a fixed text.
    if (process.getResult() == null || process.getResult().getResults().isEmpty()) {
      return new InsertResult<>(null, process.getError() == null ? "Certificate was not stored" : process.getError());
    }
    // Only the first entry is read, as exactly one certificate was sent.
    InsertOneCertificateResult one = process.getResult().getResults().get(0);
    // A saved status without an id is still a failure, because the record could not be read back.
    if (one.getStatus() != InsertOneCertificateResult.Status.CERTIFICATE_SAVED || one.getCertificateId() == null) {
      return new InsertResult<>(null, one.getStatus() + ": " + one.getDetail());
    }
    try {
      // The record is read back so the caller gets the stored entity; a read failure becomes the
      // error text.
      return new InsertResult<>(DortaRaDispatcher.getDatabase().getCertificate(one.getCertificateId()), null);
    } catch (Exception e) {
      return new InsertResult<>(null, e.getMessage());
    }
  }
}
