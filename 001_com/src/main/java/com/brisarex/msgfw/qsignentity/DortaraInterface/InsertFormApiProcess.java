/*
 * Saves a form package, made of schema entries and their transformations, to the database. The
 * request content is parsed into a FormPackage. For each entry not yet saved, one schema insert
 * and one transformation insert per schema reference go to the DATABASE loop, and expectedCount
 * rises by the same number. Each OK response raises savedCount, and when the two counts meet,
 * finishSave reports SAVED; the first failed response ends the process with DATABASE_ERROR
 * instead. The counters and the parsed form are shared between the request step, the response
 * steps and the helpers, so the request must be handled first.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.dortara.database.enums.FormStatusEnum;

import db.service.InsertXmlSchemaRequest;
import db.service.InsertXmlSchemaResponse;
import db.service.InsertXmlTransformationRequest;
import db.service.InsertXmlTransformationResponse;

import app.message.Message;
import app.message.MessageEntity;
import app.message.ResultProcess;

import forms.FormEntry;
import forms.FormPackage;
import forms.FormSchemaRef;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InsertFormApiProcess extends ResultProcess<InsertFormApiProcess.FormResult> {

    private static final Logger logger = LogManager.getLogger(InsertFormApiProcess.class);

    /**
     * Holds only the outcome type. Any package message reaches the caller through error rather
     * than being stored here.
     */
    public class FormResult {

        private final ResultType resultType;

        public FormResult(ResultType resultType) {
            this.resultType = resultType;
        }

        public ResultType getResultType() {
            return resultType;
        }
    }

    public enum ResultType {SAVED, PARTLY_SAVED, BAD_STRUCTURE, DATABASE_ERROR, ERROR}

    /**
     * Kept after the request step because finishSave reads its message when the last response
     * arrives.
     */
    private FormPackage form;

    /**
     * Counts OK responses of both kinds together, and is compared with expectedCount after each
     * one.
     */
    private int savedCount = 0;
    /**
     * Total responses awaited. For example, an entry with two schema references raises it by
     * three.
     */
    private int expectedCount = 0;

    public InsertFormApiProcess(MessageEntity owner) {
        super(owner);
    }

    @Override
    protected MessageProcessExecutionStatus runMsg(Message message) {
        try {
            switch (message.getMessageType()) {
                case insertForm_qseRequest:
                    // Reset on each request so that counts from an earlier run cannot satisfy the
                    // completion check.
                    savedCount = 0;
                    expectedCount = 0;
                    InsertFormQseRequest requestQse = (InsertFormQseRequest) message;
                    try {
                        form = new FormPackage(requestQse.getContent());
                        // An empty package and a package with no correct entries both give
                        // BAD_STRUCTURE. In the second case the package's own message is added to
                        // the error text.
                        if (form.getEntries().size() == 0) {
                            result = new FormResult(ResultType.BAD_STRUCTURE);
                            error = "Incorrect package. ";
                            msgProcessNotification();
                            return MessageProcessExecutionStatus.FINAL_RUN;
                        }
                        if (form.getCorrectCount() == 0) {
                            result = new FormResult(ResultType.BAD_STRUCTURE);
                            error = "No correct package\r\n" + form.getMessage();
                            msgProcessNotification();
                            return MessageProcessExecutionStatus.FINAL_RUN;
                        } else {
                            // Entries already marked saved are skipped, so they add nothing to
                            // expectedCount.
                            for (FormEntry formEntry : form.getEntries()) {
                                if (!formEntry.isSaved())
                                    submitEntry(formEntry);
                            }
                            // If every entry was already saved no request is sent, expectedCount
                            // stays zero and the process completes here.
                            if (expectedCount == 0) {
                                finishSave();
                                return MessageProcessExecutionStatus.FINAL_RUN;
                            }
                            // The requests are sent, so the process stays IN_PROCESS until the
                            // counted responses arrive.
                            break;
                        }
                    } catch (Throwable e) {
                        // A failure while parsing or sending in the request step is reported as
                        // BAD_STRUCTURE.
                        logger.error(e.getMessage(), e);
                        result = new FormResult(ResultType.BAD_STRUCTURE);
                        error = e.toString();
                        msgProcessNotification();
                        return MessageProcessExecutionStatus.FINAL_RUN;
                    }

                case insertXmlSchema_response:
                    InsertXmlSchemaResponse xsdResponse = (InsertXmlSchemaResponse) message;
                    if (xsdResponse.getCode() == MessageCode.OK) {
                        savedCount++;
                        // Completion is checked by equality. With expectedCount 3, the third OK
                        // response of either kind finishes the save.
                        if (savedCount == expectedCount) {
                            finishSave();
                            return MessageProcessExecutionStatus.FINAL_RUN;
                        }
                        break;
                    } else {
                        // One failed insert ends the whole process, and any remaining responses
                        // are not counted.
                        result = new FormResult(ResultType.DATABASE_ERROR);
                        error = xsdResponse.getCode() + " " + xsdResponse.getErrorMessage();
                        msgProcessNotification();
                        return MessageProcessExecutionStatus.FINAL_RUN;
                    }

                case insertXmlTransformation_response:
                    InsertXmlTransformationResponse xsltResponse = (InsertXmlTransformationResponse) message;
                    if (xsltResponse.getCode() == MessageCode.OK) {
                        savedCount++;
                        if (savedCount == expectedCount) {
                            finishSave();
                            return MessageProcessExecutionStatus.FINAL_RUN;
                        }
                        break;
                    } else {
                        result = new FormResult(ResultType.DATABASE_ERROR);
                        error = xsltResponse.getCode() + " " + xsltResponse.getErrorMessage();
                        msgProcessNotification();
                        return MessageProcessExecutionStatus.FINAL_RUN;
                    }
            }
        }
        catch (Throwable e) {
            // Unexpected throwables outside the request step, such as a failed cast, give ERROR.
            logger.error(e.getMessage(), e);
            result = new FormResult(ResultType.ERROR);
            error = e.toString();
            msgProcessNotification();
            return MessageProcessExecutionStatus.FINAL_RUN;
        }
        return MessageProcessExecutionStatus.IN_PROCESS;
    }

    /**
     * Sends the schema with Approved status, keyed by the entry URI. It then sends one
     * transformation per schema reference, keyed by the entry namespace and the reference name.
     */
    private void submitEntry(final FormEntry formEntry) {
        // One schema response plus one response per transformation
        expectedCount += 1 + formEntry.getSchemaRefs().size();
        InsertXmlSchemaRequest xsdRequest = new InsertXmlSchemaRequest(getProcessId(), getOwner(), formEntry.getUri(),
                formEntry.getContent(),  formEntry.getFileName(), FormStatusEnum.Approved);
        sendNextMessage(MessageLoopThreadType.DATABASE, xsdRequest);


        for (FormSchemaRef schemaRef : formEntry.getSchemaRefs()) {
            InsertXmlTransformationRequest xsltRequest = new InsertXmlTransformationRequest(getProcessId(), getOwner(), formEntry.getNamespace(),
                    schemaRef.getContent(), formEntry.getFileName(), FormStatusEnum.Approved, schemaRef.getName());
            sendNextMessage(MessageLoopThreadType.DATABASE, xsltRequest);
        }

    }

    /**
     * Reports SAVED. When the package carries a message, that message is handed to the caller in
     * error.
     */
    private void finishSave() {
        this.result = new FormResult(ResultType.SAVED);
        if (form.hasMessage())
            error = form.getMessage();
        msgProcessNotification();
    }
}
