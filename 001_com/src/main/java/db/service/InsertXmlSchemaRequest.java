/*
 * Holds what is needed to store an XML schema: its URI, raw content, file name and form status.
 * The handler first records a hash of the content as a trusted schema under the URI, then inserts
 * all four values. The content array is kept and returned by reference, not copied.
 */
package db.service;

import app.message.OutgoingMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.database.enums.FormStatusEnum;

public class InsertXmlSchemaRequest extends OutgoingMessage {

    private final byte[] content;

    private final String uri;

    private final String fileName;

    private final FormStatusEnum formStatus;

    public InsertXmlSchemaRequest(long transactionId, MessageLoopThread source, String uri, byte[] content,
                                  String fileName, FormStatusEnum formStatus) {
        super(transactionId, source, MessageType.insertXmlSchema_request);

        this.content = content;
        this.uri = uri;
        this.fileName = fileName;
        this.formStatus = formStatus;
    }

    public String getUri() {
        return uri;
    }

    public byte[] getContent() {
        return content;
    }

    public String getFileName() {
        return fileName;
    }

    public FormStatusEnum getFormStatus() {
        return formStatus;
    }
}
