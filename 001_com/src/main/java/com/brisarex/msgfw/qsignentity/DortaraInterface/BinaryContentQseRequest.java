package com.brisarex.msgfw.qsignentity.DortaraInterface;

/**
 * Carries raw bytes; content has no setter here, so this class alone never changes it.
 */
public class BinaryContentQseRequest extends SignDocumentMessage {
    private byte[] content;

    public byte[] getContent() {
        return content;
    }
}
