/*
 * Reply message of type saveCertificateCMS_response, carrying the transaction ID and a result
 * code.
 */
package app.cms;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

/**
 * Answer to a SaveCertificateCmsRequest; only the code matters.
 */
public class SaveCertificateCmsResponse extends ResponseMessage {

  public SaveCertificateCmsResponse(long transactionId, MessageLoopThread sender, MessageCode code) {
    super(transactionId, sender, MessageType.saveCertificateCMS_response, code);
  }
}
