/*
 * Runs signature verification on a group of worker entities that all share one settings object.
 * The group's createEntities calls createEntity once per worker. Each worker turns an incoming
 * request type into a new verification process, keyed by the request's message id, then registers
 * that process and hands it the request. Only VerifySignatureProcess and DssVerifyProcess receive
 * the settings; the other processes are built from the worker and id alone.
 */
package app.timestamp;

import app.message.EntityGroupThread;
import app.message.Message;
import app.message.MessageEntity;
import app.message.MessageProcess;

import app.signature.timestamp.VerifySignerInfoTsProcess;
import app.verify2.SignatureVerificationProcess;

import messaging.MessageSender;

import xades.signature.XadesVerificationProcess;
import xades.xdc.XdcVerifyProcess;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Run entity of the signature validation. Each verification request starts a new process, with the
 * request's message id as process id, on the least busy worker thread; follow-up requests the
 * processes send to their own thread start their sub-processes the same way.
 */
public class VerifySignatureRunEntity extends EntityGroupThread {
  /**
   * Held by reference and passed unchanged to every worker this group creates, so all workers read
   * the same settings.
   */
  private final DortaRaServiceSettings settings;

  /**
   * Private so that instances come only from create, which also builds the workers.
   */
  private VerifySignatureRunEntity(MessageSender messageSender, DortaRaServiceSettings settings) {
    super(messageSender, VerifySignatureRunEntity.class);
    this.settings = settings;
  }

  /**
   * One worker per available processor.
   */
  public static VerifySignatureRunEntity create(MessageSender messageSender, DortaRaServiceSettings settings) {
    // One worker per processor, for example 8 on an 8-core machine; Math.max keeps at least one.
    // The cast holds only if createEntities returns this group, otherwise a ClassCastException is
    // thrown.
    return (VerifySignatureRunEntity) new VerifySignatureRunEntity(messageSender, settings)
        .createEntities(Math.max(1, Runtime.getRuntime().availableProcessors()), messageSender);
  }

  @Override
  protected MessageEntity createEntity(MessageSender messageSender) {
    // Each call builds a fresh worker that shares this group's settings.
    return new VerifySignatureWorker(messageSender, settings);
  }

  static class VerifySignatureWorker extends MessageEntity {
    private static final Logger logger = LogManager.getLogger(VerifySignatureWorker.class);
    private final DortaRaServiceSettings settings;

    VerifySignatureWorker(MessageSender messageSender, DortaRaServiceSettings settings) {
      super(messageSender, VerifySignatureWorker.class);
      this.settings = settings;
    }

    @Override
    protected void routeMessage(Message message) {
      MessageProcess process;
      // The request's message id becomes the process id, so replies and sub-requests from the
      // process can be matched to this request.
      long id = message.getMessageId();
      switch (message.getMessageType()) {
        case verifySignature_request:
          process = new VerifySignatureProcess(this, id, settings);
          break;
        case verifySignatureDSS_request:
          process = new DssVerifyProcess(this, id, settings);
          break;
        case verifyXdc_request:
          process = new XdcVerifyProcess(this, id);
          break;
        case verifySignatureXades_request:
          process = new XadesVerificationProcess(this, id);
          break;
        case verifySignerInfoCMS_request:
          process = new SignatureVerificationProcess(this, id);
          break;
        case verifySignerInfoTS_request:
          process = new VerifySignerInfoTsProcess(this, id);
          break;
        // An unsupported type is logged and dropped: no process is registered and the sender gets
        // no reply.
        default:
          logger.error("{} is not supported by the signature validation thread", message.getMessageType());
          return;
      }
      // Registering before dispatch means the process is already known to the worker when it
      // handles the request and sends any follow-up messages.
      registerProcess(process);
      dispatchToProcess(process, message);
    }
  }
}
