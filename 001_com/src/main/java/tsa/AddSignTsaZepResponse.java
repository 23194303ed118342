package tsa;

import app.message.MessageLoopThread;
import app.timestamp2.TsResponseBase;

import com.brisarex.msgfw.enums.MessageType;

/**
 * Answer to an archive time-stamp request for a ZEP container: the time-stamped bytes, or an error code.
 */
public class AddSignTsaZepResponse extends TsResponseBase {

  public AddSignTsaZepResponse(long processId, MessageLoopThread owner, byte[] responseBytes) {
    super(processId, owner, MessageType.addSignatureTSAZep_response, responseBytes);
  }
}
