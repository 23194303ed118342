/*
 * Stores one certificate sent as raw bytes, in two messages: the request is parsed into a
 * CertificateHolder and forwarded as an InsertCertificateRequest to the DATABASE thread, and the
 * database reply ends the process. Every FINAL_RUN return goes through finish, which builds a
 * result holding exactly one entry, sets the error text and calls msgProcessNotification. Message
 * types that are not handled leave the process waiting with IN_PROCESS.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.dortara.x509.CertificateHolder;

import db.service.InsertCertificateRequest;
import db.service.InsertCertificateResponse;

import app.message.Message;
import app.message.MessageEntity;
import app.message.ResultProcess;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parses raw certificate bytes and stores the certificate through the database thread; the result
 * lists one entry per certificate.
 */
public class InsertCertificateApiProcess extends ResultProcess<InsertCertificateApiProcess.InsertCertificatesResult> {

    private static final Logger logger = LogManager.getLogger(InsertCertificateApiProcess.class);

    /**
     * The per-certificate outcomes of one request.
     */
    public static class InsertCertificatesResult {
        /**
         * Starts empty; finish adds the single entry.
         */
        private final List<InsertOneCertificateResult> results = new ArrayList<>();

        public List<InsertOneCertificateResult> getResults() {
            return results;
        }
    }

    public InsertCertificateApiProcess(MessageEntity owner) {
        super(owner);
    }

    @Override
    protected MessageProcessExecutionStatus runMsg(Message message) {
        // Any throwable outside the parse step, such as a failed cast or send, becomes an ERROR
        // result instead of leaving runMsg.
        try {
            switch (message.getMessageType()) {
                case insertCertificate_qseRequest:
                    InsertCertificateQseRequest requestQse = (InsertCertificateQseRequest) message;
                    CertificateHolder certificate;
                    // A parse failure ends the process at once with BAD_CERTIFICATE_STRUCTURE, and
                    // nothing is sent to the database.
                    try {
                        certificate = new CertificateHolder(requestQse.getContent());
                    } catch (Throwable e) {
                        logger.error(e.getMessage(), e);
                        return finish(InsertOneCertificateResult.Status.BAD_CERTIFICATE_STRUCTURE, null, e.toString());
                    }
                    // The process id and owner travel with the request, so the database reply can
                    // find its way back to this process.
                    sendNextMessage(MessageLoopThreadType.DATABASE, new InsertCertificateRequest(getProcessId(), getOwner(), certificate, false));
                    return MessageProcessExecutionStatus.IN_PROCESS;

                case insertCertificate_response:
                    InsertCertificateResponse response = (InsertCertificateResponse) message;
                    if (response.getCode() == MessageCode.OK) {
                        // An OK reply without a certificate still counts as saved, with a null id.
                        Integer id = response.getCertificate() != null ? response.getCertificate().getId() : null;
                        // A true flag adds a note that the certificate was already stored;
                        // otherwise the detail is empty.
                        return finish(InsertOneCertificateResult.Status.CERTIFICATE_SAVED, id,
                                response.getFlag() ? "certificate was already stored" : "");
                    }
                    return finish(InsertOneCertificateResult.Status.DATABASE_ERROR, null, response.getErrorMessage());

                default:
                    // Other message types are ignored and the process keeps waiting.
                    return MessageProcessExecutionStatus.IN_PROCESS;
            }
        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
            return finish(InsertOneCertificateResult.Status.ERROR, null, e.toString());
        }
    }

    /**
     * Replaces any earlier result. The error is empty only for CERTIFICATE_SAVED and otherwise
     * carries the detail; for example, DATABASE_ERROR with the message "timeout" sets the error to
     * "timeout".
     */
    private MessageProcessExecutionStatus finish(InsertOneCertificateResult.Status status, Integer certificateId, String detail) {
        result = new InsertCertificatesResult();
        result.getResults().add(new InsertOneCertificateResult(status, certificateId, detail));
        error = status == InsertOneCertificateResult.Status.CERTIFICATE_SAVED ? "" : detail;
        msgProcessNotification();
        return MessageProcessExecutionStatus.FINAL_RUN;
    }
}
