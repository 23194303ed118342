/*
 * Reply to GetAllCrlUpdatesRequest, typed getAllRalsaLia_response, holding the WebCrlUpdate list
 * the database returned. When the query threw, the handler sends it with a null list and
 * DATABASE_PROBLEM, so readers should check the code before the list.
 */
package db.service;

import app.message.ResponseMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.database.entity.WebCrlUpdate;

import java.util.List;

public class GetAllCrlUpdatesResponse extends ResponseMessage {

    private List<WebCrlUpdate> webCrlUpdates;

    public GetAllCrlUpdatesResponse(long transactionId, MessageLoopThread source, List<WebCrlUpdate> webCrlUpdates, MessageCode messageCode) {

        super(transactionId, source, MessageType.getAllRalsaLia_response, messageCode);
        this.webCrlUpdates = webCrlUpdates;
    }

    public List<WebCrlUpdate> getWebCrlUpdates() {

        return webCrlUpdates;
    }
}
