package com.brisarex.msgfw.qsignentity.signDocument.cms;

import app.message.MessageEntity;
import app.message.MessageLoopThread;
import app.message.MessageProcess;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the CMS signing processes: keeps who asked and under which transaction id, so the
 * reply can be sent back to it.
 */
public abstract class DocumentConverter extends MessageProcess {

    protected final Logger log = LogManager.getLogger(getClass());

    /** the loop that sent the request; replies are enqueued to it */
    protected MessageLoopThread sender;

    /** transaction id of the request, used for the reply */
    protected long idForResponse;

    /**
     * sender stays null and idForResponse stays 0 until a subclass records them from the incoming
     * request.
     */
    protected DocumentConverter(MessageEntity owner, long id) {
        super(id, owner);
    }
}
