/*
 * Carries SignatureValidationParams to a VerifySignatureDssProcess as a
 * verifySignatureDSS_qseRequest. The process passes them unchanged into its internal verification
 * request.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import app.message.ProcessMessage;
import app.timestamp.SignatureValidationParams;

import com.brisarex.msgfw.enums.MessageType;

public class VerifySignatureDssRequest extends ProcessMessage<VerifySignatureDssProcess> {
    private final SignatureValidationParams verifyRequest;

    public VerifySignatureDssRequest(VerifySignatureDssProcess owner, SignatureValidationParams params) {
        super(MessageType.verifySignatureDSS_qseRequest, owner);
        verifyRequest = params;
    }

    public SignatureValidationParams getVerifyRequest() {
        return verifyRequest;
    }
}
