package app.timestamp2;

import app.message.MessageLoopThread;

import zep.CmsContainer;

import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.msgfw.enums.MessageType;

/**
 * Request to add a signature time-stamp to the signatures of a ZEP (CMS) container.
 */
public class AddSignatureTsaCmsRequest extends TsRequestBase<CmsContainer> {

  /**
   * Sent as addSignatureTSZep_request. The parsed CMS container travels as the request's
   * container, and signatureName selects the signature to timestamp.
   */
  public AddSignatureTsaCmsRequest(MessageLoopThread owner, String fileName, CmsContainer container,
      TokenTimeStampServerInfo requestContext, String signatureName) {
    super(owner, MessageType.addSignatureTSZep_request, fileName, container, requestContext, signatureName);
  }
}
