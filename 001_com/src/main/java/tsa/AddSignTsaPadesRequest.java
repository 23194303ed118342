package tsa;

import app.message.MessageLoopThread;
import app.timestamp2.TsRequestBase;

import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.msgfw.enums.MessageType;

/**
 * Request to add an archive (document) time-stamp to a PAdES document.
 */
public class AddSignTsaPadesRequest extends TsRequestBase<byte[]> {

  public AddSignTsaPadesRequest(MessageLoopThread owner, String fileName, byte[] document, TokenTimeStampServerInfo requestContext,
      String signatureName) {
    super(owner, MessageType.addSignTSAPdf_request, fileName, document, requestContext, signatureName);
  }
}
