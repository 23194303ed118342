/*
 * A request with no parameters that asks the database thread for every stored web CRL update, sent
 * as getAllRalsaLia_request.
 */
package db.service;

import app.message.OutgoingMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageType;

public class GetAllCrlUpdatesRequest extends OutgoingMessage {

    public GetAllCrlUpdatesRequest(MessageLoopThread source) {

        super(source, MessageType.getAllRalsaLia_request);
    }

}
