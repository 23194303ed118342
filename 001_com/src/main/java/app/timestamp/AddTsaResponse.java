/*
 * Reply from AddTsaProcess to its caller, typed addTSA_response and carrying the timestamp token,
 * which may be null.
 */
package app.timestamp;

import app.message.MessageLoopThread;
import app.timestamp2.TsResponseBase;

import com.brisarex.msgfw.enums.MessageType;

public class AddTsaResponse extends TsResponseBase {

  public AddTsaResponse(long transactionId, MessageLoopThread owner, byte[] token) {
    super(transactionId, owner, MessageType.addTSA_response, token);
  }
}
