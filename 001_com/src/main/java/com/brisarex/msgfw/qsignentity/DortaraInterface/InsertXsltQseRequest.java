/*
 * Carries an XSLT transformation to InsertXsltApiProcess under insertXslt_qseRequest: its raw
 * bytes, the URI it is stored under, a file name, a form status and a name. Each value is set once
 * in the constructor and only read afterwards.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import com.brisarex.dortara.database.enums.FormStatusEnum;

import app.message.ProcessMessage;

import com.brisarex.msgfw.enums.MessageType;

/**
 * Asks to store an XSLT transformation under its URI.
 */
public class InsertXsltQseRequest extends ProcessMessage<InsertXsltApiProcess> {

    /**
     * The array is kept as passed, not copied.
     */
    private final byte[] content;
    private final String uri;
    private final String fileName;
    private final FormStatusEnum formStatus;
    /**
     * The one field this request has beyond those of the XSD request.
     */
    private final String name;

    public InsertXsltQseRequest(InsertXsltApiProcess process, byte[] content, String uri, String fileName, FormStatusEnum formStatus, String name) {
        super(MessageType.insertXslt_qseRequest, process);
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
