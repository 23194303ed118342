/*
 * Request message that starts a GetRelatedDocumentApiProcess with the URI to look up. The process
 * rejects it when that URI is null or empty.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import app.message.ProcessMessage;

public class GetRelatedDocumentQseRequest extends ProcessMessage<GetRelatedDocumentApiProcess> {

    private String uri;

    public GetRelatedDocumentQseRequest(GetRelatedDocumentApiProcess process, String uri) {
        super(com.brisarex.msgfw.enums.MessageType.getRelatedDocument_qseRequest, process);
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
