/*
 * Asks the database thread to set the next-update date of the web CRL entry identified by uri. Its
 * reply has no data, so success is shown only by MessageCode.OK.
 */
package db.service;

import app.message.OutgoingMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;

public class UpdateWebCrlNextUpdateRequest extends OutgoingMessage {

    private final String uri;
    private final Date nextUpdate;

    public UpdateWebCrlNextUpdateRequest(long transactionId, MessageLoopThread source, String uri, Date nextUpdate) {
        super(transactionId, source, MessageType.updateWebCrlNextUpdate_request);
        this.uri = uri;
        this.nextUpdate = nextUpdate;
    }

    public String getUri() {
        return uri;
    }

    public Date getNextUpdate() {
        return nextUpdate;
    }
}
