/*
 * Carries raw signature-policy bytes, tagged insertSignaturePolicy_qseRequest, to the
 * InsertSignaturePolicyApiProcess it names; the API handler thread that takes it becomes the owner
 * and runs that process.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import app.message.ProcessMessage;

import com.brisarex.msgfw.enums.MessageType;

/**
 * Asks to store a signature policy given as raw bytes.
 */
public class InsertSignaturePolicyQseRequest extends ProcessMessage<InsertSignaturePolicyApiProcess> {

    private final byte[] content;

    public InsertSignaturePolicyQseRequest(InsertSignaturePolicyApiProcess process, byte[] content) {
        super(MessageType.insertSignaturePolicy_qseRequest, process);
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
