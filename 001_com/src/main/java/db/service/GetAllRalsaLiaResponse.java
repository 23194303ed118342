package db.service;

import app.message.ResponseMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.database.entity.WebRalsaLia;

import java.util.List;

/**
 * Reply listing the web CRL update records. The list is null when the database failed.
 */
public class GetAllRalsaLiaResponse extends ResponseMessage {

    private List<WebRalsaLia> webCrlUpdates;

    public GetAllRalsaLiaResponse(long transactionId, MessageLoopThread source, List<WebRalsaLia> webCrlUpdates, MessageCode messageCode) {

        super(transactionId, source, MessageType.getAllRalsaLia_response, messageCode);
        this.webCrlUpdates = webCrlUpdates;
    }

    public List<WebRalsaLia> getWebCrlUpdates() {

        return webCrlUpdates;
    }
}
