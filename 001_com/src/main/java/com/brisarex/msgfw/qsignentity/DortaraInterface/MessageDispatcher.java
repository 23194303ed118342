package com.brisarex.msgfw.qsignentity.DortaraInterface;

import app.message.OutgoingMessage;

import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.exceptions.SendMesssageException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

import dispatcher.DortaRaDispatcher;

/**
 * Entry point of the in-process service API: hands a request to the API run entity.
 */
public class MessageDispatcher {
  /**
   * The singleton is created eagerly and has no fields.
   */
  private static final MessageDispatcher instance = new MessageDispatcher();

  private MessageDispatcher() {
  }

  public static MessageDispatcher getInstance() {
    return instance;
  }

  /**
   * The service must be started; otherwise this throws.
   */
  public void dispatch(OutgoingMessage message) {
    try {
      // The message goes to the DORTARA_INTERFACE loop; a send failure becomes a
      // DortaRaRuntimeException that keeps the original message and cause.
      DortaRaDispatcher.getInstance().sendMessage(MessageLoopThreadType.DORTARA_INTERFACE, message);
    } catch (SendMesssageException e) {
      throw new DortaRaRuntimeException(e.getMessage(), e);
    }
  }
}
