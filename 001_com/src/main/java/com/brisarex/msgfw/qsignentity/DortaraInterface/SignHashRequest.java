/*
 * Carries the data to hash and the signing context to its owning SignHashProcess as a
 * signHash_qseRequest. The process reads both when it builds the token request.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import app.container.SigningContext;
import app.message.ProcessMessage;

import com.brisarex.msgfw.enums.MessageType;

public class SignHashRequest extends ProcessMessage<SignHashProcess> {

    private final byte[] data;
    private final SigningContext loginParameters;

    public SignHashRequest(SignHashProcess process, byte[] data, SigningContext loginParameters) {
        super(MessageType.signHash_qseRequest, process);
        this.data = data;
        this.loginParameters = loginParameters;
    }

    public byte[] getData() {
        return data;
    }

    public SigningContext getLoginParameters() {
        return loginParameters;
    }
}
