/*
 * Carries DER certificate bytes, tagged insertCertificate_qseRequest, to the
 * InsertCertificateApiProcess it names; that process parses them before anything reaches the
 * database.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import app.message.ProcessMessage;

import com.brisarex.msgfw.enums.MessageType;

/**
 * Asks to store a certificate given as raw (DER) bytes.
 */
public class InsertCertificateQseRequest extends ProcessMessage<InsertCertificateApiProcess> {

    private final byte[] content;

    public InsertCertificateQseRequest(InsertCertificateApiProcess process, byte[] content) {
        super(MessageType.insertCertificate_qseRequest, process);
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
