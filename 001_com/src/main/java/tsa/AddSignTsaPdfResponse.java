package tsa;

import app.message.MessageLoopThread;
import app.timestamp2.TsResponseBase;

import com.brisarex.msgfw.enums.MessageType;

/**
 * Answer to an archive time-stamp request for a PAdES document: the time-stamped bytes, or an error code.
 */
public class AddSignTsaPdfResponse extends TsResponseBase {

  public AddSignTsaPdfResponse(long processId, MessageLoopThread owner, byte[] responseBytes) {
    super(processId, owner, MessageType.addSignTSAPdf_response, responseBytes);
  }
}
