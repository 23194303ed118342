/*
 * Receives signing and digest messages and starts a new process for each one, choosing the process
 * class by message type. Each process is registered with this entity before it receives the
 * message that started it. Failures while starting, including unknown message types, are logged
 * and not passed back to the sender.
 */
package signing2;

import app.message.Message;
import app.message.MessageEntity;
import app.message.MessageProcess;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignDocumentRunEntitySettings;
import com.brisarex.msgfw.qsignentity.signDocument.cms.CalculateDigestCmsProcess;
import com.brisarex.msgfw.qsignentity.signDocument.cms.SignDocumentCmsMimeProcess;
import com.brisarex.msgfw.qsignentity.signDocument.cms.SignDocumentCmsProcess;
import messaging.MessageSender;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SignDocumentHandler extends MessageEntity {
    private static final Logger logger = Logger.getLogger(SignDocumentHandler.class
            .toString());
    private final SignDocumentRunEntitySettings settings;

    public SignDocumentHandler(MessageSender messageSender, SignDocumentRunEntitySettings settings) {
        super(messageSender, SignDocumentHandler.class);
        this.settings = settings;
    }

    @Override
    protected void routeMessage(Message message) {
        try {
            // The XAdES, PDF, ASiC-S and ASiC-E sign requests share SignDocumentProcess, while CMS
            // and CMS-MIME signing each have their own process.
            switch (message.getMessageType()) {
                case signDocumentXadesEtsi_request:
                case signDocumentPdf_request:
                case signDocumentAsics_request:
                case signDocumentAsice_request:
                    // The message id becomes the new process id, so each request gets its own
                    // process instance.
                    startProcess(new SignDocumentProcess(this, message.getMessageId()), message);
                    break;

                case signDocumentCms_request:
                    startProcess(new SignDocumentCmsProcess(this, message.getMessageId()), message);
                    break;

                case signDocumentCmsMime_request:
                    startProcess(new SignDocumentCmsMimeProcess(this, message.getMessageId()), message);
                    break;

                case calculateDigestPdf_request:
                case calculateDigestAsice_request:
                    startProcess(new DigestCalculationProcessor(this, message.getMessageId()), message);
                    break;

                case calculateDigestCms_request:
                    startProcess(new CalculateDigestCmsProcess(this, message.getMessageId()), message);
                    break;
                default:
                    // This is caught just below, so an unknown type only produces a SEVERE log
                    // entry and no reply is sent from here.
                    throw new UnsupportedOperationException(SignDocumentHandler.class.toString() + " Unsupported message: " + message.getMessageType());
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error by process start", e);
        }
    }

    private void startProcess(MessageProcess messageProcess, Message message) {
        // Registers the process before dispatching to it, so the entity already holds the process
        // while it handles its first message.
        registerProcess(messageProcess);
        dispatchToProcess(messageProcess, message);
    }
}
