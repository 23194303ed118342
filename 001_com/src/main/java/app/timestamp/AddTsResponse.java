/*
 * Reply from AddTsProcess to its caller, typed addTS_response and carrying the timestamp token,
 * which may be null.
 */
package app.timestamp;

import app.message.MessageLoopThread;
import app.timestamp2.TsResponseBase;

import com.brisarex.msgfw.enums.MessageType;

public class AddTsResponse extends TsResponseBase {

  public AddTsResponse(long transactionId, MessageLoopThread owner, byte[] token) {
    super(transactionId, owner, MessageType.addTS_response, token);
  }

}
