package com.brisarex.msgfw.exceptions;

/**
 * Raised when a message cannot be handed to its run entity.
 */
public class SendMesssageException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * It is unchecked; MessageDispatcher wraps it in a DortaRaRuntimeException for API callers.
	 */
	public SendMesssageException(String message) {
		super(message);
	}
}
