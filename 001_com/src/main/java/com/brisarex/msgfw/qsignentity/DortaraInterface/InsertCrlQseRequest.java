/*
 * Carries raw CRL bytes, tagged insertCrl_qseRequest, to the InsertCrlApiProcess it names; the API
 * handler thread that takes it becomes that process's owner.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import app.message.ProcessMessage;

import com.brisarex.msgfw.enums.MessageType;

/**
 * Asks to store a CRL given as raw bytes.
 */
public class InsertCrlQseRequest extends ProcessMessage<InsertCrlApiProcess> {

    private final byte[] content;

    public InsertCrlQseRequest(InsertCrlApiProcess process, byte[] content) {
        super(MessageType.insertCrl_qseRequest, process);
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
