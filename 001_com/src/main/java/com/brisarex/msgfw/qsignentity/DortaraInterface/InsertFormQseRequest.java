/*
 * Hands raw form-package bytes, tagged insertForm_qseRequest, to the InsertFormApiProcess it
 * names, which the API handler thread that takes it then owns and runs.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import app.message.ProcessMessage;

import com.brisarex.msgfw.enums.MessageType;

/**
 * Asks to import a form package given as raw bytes.
 */
public class InsertFormQseRequest extends ProcessMessage<InsertFormApiProcess> {

    private final byte[] content;

    public InsertFormQseRequest(InsertFormApiProcess process, byte[] content) {
        super(MessageType.insertForm_qseRequest, process);
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
