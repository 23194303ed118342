package com.brisarex.msgfw.enums;

/**
 * What a message process reports after handling one message.
 */
public enum MessageProcessExecutionStatus {

	/** the process handled the message and waits for more */
	IN_PROCESS,

	/** the process is done and may be unregistered */
	FINAL_RUN,

	/** the message does not belong to this process */
	MSG_NOT_FOR_THIS_PROCESS
}
