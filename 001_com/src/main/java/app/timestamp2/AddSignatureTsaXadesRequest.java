/*
 * Wraps a parsed XAdES signature in the shared timestamp-request fields under the XAdES
 * signature-timestamp message type; the receiver reads it through getContainer and replies to the
 * process id set on the request.
 */
package app.timestamp2;

import app.message.MessageLoopThread;

import com.brisarex.crypto.signcontainers.xades.validator.XadesValidationResult;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.msgfw.enums.MessageType;

/**
 * Request to add a signature time-stamp to a parsed XAdES signature.
 */
public class AddSignatureTsaXadesRequest extends TsRequestBase<XadesValidationResult> {

  public AddSignatureTsaXadesRequest(MessageLoopThread owner, String fileName, XadesValidationResult signature,
      TokenTimeStampServerInfo requestContext, String signatureName) {
    super(owner, MessageType.addSignTSXades_request, fileName, signature, requestContext, signatureName);
  }
}
