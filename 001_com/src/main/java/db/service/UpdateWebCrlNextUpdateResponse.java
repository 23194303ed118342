/*
 * Status-only reply to a next-update change. The code is OK when updateWebCrlNextUpdate returned
 * normally and DATABASE_PROBLEM when it threw.
 */
package db.service;

import app.message.ResponseMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

public class UpdateWebCrlNextUpdateResponse extends ResponseMessage {

    public UpdateWebCrlNextUpdateResponse(long transactionId, MessageLoopThread source, MessageCode messageCode) {
        super(transactionId, source, MessageType.updateWebCrlNextUpdate_response, messageCode);
    }
}
