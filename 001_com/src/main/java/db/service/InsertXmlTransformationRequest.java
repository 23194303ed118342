/*
 * Holds what is needed to store an XSLT: URI, raw content, file name, form status and a name. The
 * handler records a hash of the content as a trusted transformation under the URI before
 * inserting. The name is stored by this insert only, the schema insert has no such field. There is
 * only a constructor taking a transaction id, and the content array is kept by reference.
 */
package db.service;

import app.message.OutgoingMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.database.enums.FormStatusEnum;

public class InsertXmlTransformationRequest extends OutgoingMessage {

    private final byte[] content;

    private final String uri;

    private final String fileName;

    private final FormStatusEnum formStatus;

    private final String name;

    public InsertXmlTransformationRequest(long transactionId, MessageLoopThread source, String uri, byte[] content,
                                          String fileName, FormStatusEnum formStatus, String name) {
        super(transactionId, source, MessageType.insertXmlTransformation_request);

        this.content = content;
        this.uri = uri;
        this.fileName = fileName;
        this.formStatus = formStatus;
        this.name = name;
    }

    public byte[] getContent() {
        return content;
    }

    public String getUri() {
        return uri;
    }

    public String getFileName() {
        return fileName;
    }

    public FormStatusEnum getFormStatus() {
        return formStatus;
    }

    public String getName() {
        return name;
    }
}
