/*
 * Unchecked exception that carries one of two dialog outcomes, cancelled or expired, which callers
 * read back through getDialogErrorResult.
 */
package com.brisarex.dortara.pkcs;

public class PinDialogException extends RuntimeException {
    public enum PinDialogExceptionEnum {
        DIALOG_CANCELLED,
        DIALOG_EXPIRED
    }

    private final PinDialogExceptionEnum dialogErrorResult;

    public PinDialogException(PinDialogExceptionEnum dialogErrorResult) {
        // The message is the constant's name, such as DIALOG_EXPIRED, and a null argument fails
        // here.
        super(dialogErrorResult.name());
        this.dialogErrorResult = dialogErrorResult;
    }

    public PinDialogExceptionEnum getDialogErrorResult() {
        return dialogErrorResult;
    }
}
