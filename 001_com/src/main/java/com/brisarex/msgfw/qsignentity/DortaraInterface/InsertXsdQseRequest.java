/*
 * Carries an XML schema to InsertXsdApiProcess under insertXsd_qseRequest: the raw bytes together
 * with the URI it is stored under, a file name and a form status. All four values are set at
 * construction and are only read through getters.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import com.brisarex.dortara.database.enums.FormStatusEnum;

import app.message.ProcessMessage;

import com.brisarex.msgfw.enums.MessageType;

/**
 * Asks to store an XML schema under its URI.
 */
public class InsertXsdQseRequest extends ProcessMessage<InsertXsdApiProcess> {

    /**
     * The array is kept as passed, so any later change by the caller shows through getContent.
     */
    private final byte[] content;
    private final String uri;
    private final String fileName;
    private final FormStatusEnum formStatus;

    public InsertXsdQseRequest(InsertXsdApiProcess process, byte[] content, String uri, String fileName, FormStatusEnum formStatus) {
        super(MessageType.insertXsd_qseRequest, process);
        this.content = content;
        this.uri = uri;
        this.fileName = fileName;
        this.formStatus = formStatus;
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
}
