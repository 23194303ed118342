/*
 * Builds certification paths for a certificate in two steps through the message loops. A
 * createCertificatePath_qseRequest becomes a CertificatePathRequest sent to the CERTIFICATE_PATH
 * loop, and the process stays IN_PROCESS. The matching createAndVerifyCertificatePath_response
 * then sets result and error, stores the returned paths, notifies waiters and ends with FINAL_RUN.
 * On success, error carries a readable description of each path rather than an error message. Any
 * throwable ends the process with ERROR.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;

import app.certpath.CertificatePathRequest;
import app.certpath.CertificatePathResponse;
import app.message.Message;
import app.message.MessageEntity;
import app.message.ResultProcess;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CreateCertificatePathApiProcess extends ResultProcess<CreateCertificatePathApiProcess.ResultType> {

    private static final Logger logger = LogManager.getLogger(CreateCertificatePathApiProcess.class);

    public enum ResultType {OK, CERTIFICATE_PATH_CREATED, CERTIFICATE_PATH_NOT_FOUND, BAD_CERTIFICATE_STRUCTURE, DATABASE_ERROR, ERROR}

    /**
     * Set only from a successful response. It stays null until then, and also when that response
     * returned no list.
     */
    private List<CertificatePathValidation> certificatePaths;

    public CreateCertificatePathApiProcess(MessageEntity owner) {
        super(owner);
    }

    /**
     * Returns null before the response arrives or when the response held no paths.
     */
    public List<CertificatePathValidation> getCertificatePaths() {
        return certificatePaths;
    }

    @Override
    protected MessageProcessExecutionStatus runMsg(Message message) {
        try {
            switch (message.getMessageType()) {
                case createCertificatePath_qseRequest:
                    CreateCertificatePathQseRequest requestQse = (CreateCertificatePathQseRequest) message;
                    // Builds the path request from the certificate, date and verify-source type of
                    // the incoming request, together with this process's id and owner.
                    CertificatePathRequest createCertificateRequest = new CertificatePathRequest(getProcessId(), getOwner(),
                            requestQse.getCertificateSource(), requestQse.getDate(), requestQse.getVerifySourceType(), false);
                    sendNextMessage(MessageLoopThreadType.CERTIFICATE_PATH, createCertificateRequest);
                    break;

                case createAndVerifyCertificatePath_response:
                    CertificatePathResponse response = (CertificatePathResponse) message;
                    if (response.getCode() == MessageCode.OK) {
                        // error is reset to empty and then collects the path description. For
                        // example, one path whose single revocation entry has both a certificate
                        // and a CRL gives a header for path 0, then a certificate line and a CRL
                        // line.
                        error = "";
                        result = ResultType.CERTIFICATE_PATH_CREATED;
                        this.certificatePaths = response.getPaths();
                        // Describes the found paths in the result text
                        if(response.getPaths() != null)
                        for(int i=0;i<response.getPaths().size();i++)
                        {
                            // Each path adds a header with its index and status, then one line per
                            // certificate and one per CRL found in its revocation entries. An
                            // entry with neither adds nothing.
                            error += "\nPath number: " +i+ " finalStatus: " + response.getPaths().get(i).getStatus();
                            for(int j=0;j<response.getPaths().get(i).getRevInfos().size();j++)
                            {
                                if(response.getPaths().get(i).getRevInfos().get(j).getCertificateHolder() != null)
                                {
                                    error += "\n Certificate: "+response.getPaths().get(i).getRevInfos().get(j).getCertificateHolder().toString();
                                }
                                if(response.getPaths().get(i).getRevInfos().get(j).getCrlHolder() != null)
                                {
                                    error += "\n CRL: "+response.getPaths().get(i).getRevInfos().get(j).getCrlHolder().toString();
                                }
                            }
                        }
                        // The last assignment wins, so a successful response ends with OK rather
                        // than the value set above.
                        result = ResultType.OK;
                    }
                    else if (response.getCode() == MessageCode.UNABLE_TO_CREATE_CERTIFICATE_PATH) {
                        result = ResultType.CERTIFICATE_PATH_NOT_FOUND;
                        error = response.getErrorMessage();
                    }
                    else {
                        result = ResultType.ERROR;
                        error = response.getErrorMessage();
                    }
                    // Notification happens only after result and error are set, so waiters see the
                    // final values.
                    msgProcessNotification();
                    return MessageProcessExecutionStatus.FINAL_RUN;
            }
        }
        catch (Throwable e) {
            // Any throwable, including a failed cast of an unexpected message class, ends the
            // process with ERROR and the exception text.
            logger.error(e.getMessage(), e);
            result = ResultType.ERROR;
            error = e.toString();
            msgProcessNotification();
            return MessageProcessExecutionStatus.FINAL_RUN;
        }
        // Reached after the request is forwarded and for message types not handled above; both
        // leave the process waiting.
        return MessageProcessExecutionStatus.IN_PROCESS;
    }

}
