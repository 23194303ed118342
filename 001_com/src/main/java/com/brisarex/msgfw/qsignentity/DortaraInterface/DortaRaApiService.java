package com.brisarex.msgfw.qsignentity.DortaraInterface;

import app.message.EntityGroupThread;
import app.message.Message;
import app.message.MessageEntity;
import app.message.MessageProcess;
import app.message.ProcessMessage;

import messaging.MessageSender;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.ApiServiceRunEntitySettings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Run entity for requests of the in-process service API (the *_qseRequest messages). Each request
 * carries its own process; the handler thread that takes the request becomes the owner of that
 * process and runs it, so the replies to the process come back to the same thread.
 */
public class DortaRaApiService extends EntityGroupThread {

  /**
   * The constructor is private, so instances are obtained through create.
   */
  private DortaRaApiService(MessageSender messageSender) {
    super(messageSender, DortaRaApiService.class);
  }

  public static DortaRaApiService create(MessageSender messageSender, ApiServiceRunEntitySettings settings) {
    // The settings' thread count gives the number of handlers; intValue fails with a
    // NullPointerException if that count is null.
    return (DortaRaApiService) new DortaRaApiService(messageSender).createEntities(settings.getThreadCount().intValue(),
        messageSender);
  }

  @Override
  protected MessageEntity createEntity(MessageSender messageSender) {
    return new ApiRequestHandler(messageSender);
  }

  static class ApiRequestHandler extends MessageEntity {
    private static final Logger logger = LogManager.getLogger(ApiRequestHandler.class);

    ApiRequestHandler(MessageSender messageSender) {
      super(messageSender, ApiRequestHandler.class);
    }

    @Override
    protected void routeMessage(Message message) {
      if (message instanceof ProcessMessage) {
        MessageProcess process = ((ProcessMessage<?>) message).getEntity();
        // Ownership is taken before the process is registered and dispatched, so the process
        // already runs as this handler when it first handles the message.
        process.setOwner(this);
        registerProcess(process);
        dispatchToProcess(process, message);
      } else {
        // Any message that is not a ProcessMessage is only logged; nothing is registered or sent
        // in reply.
        logger.error("Unsupported message for the API service: {}", message);
      }
    }
  }
}
