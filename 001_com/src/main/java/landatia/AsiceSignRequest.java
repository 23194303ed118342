/*
 * Carries an ASiC-E signing job as a message. It adds no state or behaviour of its own and only
 * fixes the message type, which makes SignDocumentHandler route it to SignDocumentProcess. All
 * request data is held and exposed by AbstractSignRequest.
 */
package landatia;

import app.message.MessageLoopThread;
import app.container.SigningContext;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureCreationSettings;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import signrequest.AbstractSignRequest;

import java.util.Date;
import java.util.List;

public class AsiceSignRequest extends AbstractSignRequest {
    public AsiceSignRequest(MessageLoopThread messageLoop, List<DocumentInfo> documents,
                            byte[] signatureValue, byte[] data, boolean detached, SignatureType signatureType,
                            TokenTimeStampServerInfo options, DocumentInfo[] documentArray, SignerDetailsResult verifyResult,
                            CommitmentEnum commitment, SigningContext certificateProvider, SignatureCreationSettings settings, String name, Date signingTime) {
        // The message type is the only value this class supplies. Every other argument is passed
        // through unchanged and in the same order.
        super(messageLoop, MessageType.signDocumentAsice_request, documents, signatureValue, data, detached, signatureType,
                options, documentArray, verifyResult, commitment, certificateProvider, settings, name, signingTime);
    }
}
