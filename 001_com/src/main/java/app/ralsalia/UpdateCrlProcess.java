/*
 * Works through a list of web CRL entries one at a time: it downloads each CRL through the network
 * thread, parses it, stores it through the database thread and then records its next-update date.
 * Each step sends one request and returns IN_PROCESS, and runMsg picks the next step from the type
 * of the response that comes back, so only one request is outstanding at a time. The fields
 * crlIndex and crlData carry state from one of those calls to the next. A failure on one entry is
 * logged and the process moves to the next entry. Once the index passes the end of the list, it
 * sends FinishUpdateCrlMessage to the CRL update thread and ends.
 */
package app.ralsalia;

import app.message.Message;
import app.message.MessageEntity;
import app.message.MessageProcess;

import com.brisarex.dortara.x509.CrlHolder;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.exceptions.SendMesssageException;
import com.brisarex.dortara.database.entity.WebCrlUpdate;

import db.service.InsertCrlRequest;
import db.service.InsertCrlResponse;
import db.service.UpdateWebCrlNextUpdateRequest;
import db.service.UpdateWebCrlNextUpdateResponse;

import java.util.List;

import network.DownloadCommonDataRequest;
import network.DownloadCommonDataResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateCrlProcess extends MessageProcess {
  private static final Logger log = LogManager.getLogger(UpdateCrlProcess.class);

  /**
   * Entries to process, in list order; null or empty makes the start message finish at once.
   */
  private final List<WebCrlUpdate> crlUpdates;
  /**
   * Parsed CRL from the latest download, kept so the insert-response step can read its next-update
   * date.
   */
  private CrlHolder crlData = null;
  /**
   * Position of the entry in progress; starts at -1 so the first processNextCrl call moves it to
   * 0.
   */
  private int crlIndex = -1;


  public UpdateCrlProcess(MessageEntity owner, List<WebCrlUpdate> webCrlUpdates) {
    super(owner);
    crlUpdates = webCrlUpdates;
  }

  @Override
  protected MessageProcessExecutionStatus runMsg(Message message) {
    try {
      switch (message.getMessageType()) {
        case startUpdateCrl_request:
          if (crlUpdates == null || crlUpdates.isEmpty()) {
            return finishUpdateCrl();
          }
          return processNextCrl();
        case updateNextCrl_request:
          // Reads the entry at crlIndex, which processNextCrl has already checked is inside the
          // list.
          log.info("Index : " + crlIndex + " Processing CRL: " + crlUpdates.get(crlIndex).getWebCrl());
          DownloadCommonDataRequest dcddr = new DownloadCommonDataRequest(getProcessId(), getOwner(), crlUpdates.get(crlIndex).getWebCrl(), false);
          sendNextMessage(MessageLoopThreadType.NETWORK, dcddr);
          break;
        case downloadCommonData_response:
          DownloadCommonDataResponse dcdr = (DownloadCommonDataResponse) message;
          // A failed download skips only this entry rather than ending the whole run.
          if (dcdr.getCode() != MessageCode.OK) {
            log.error("Message type:{} result:{} Description:{}", dcdr.getMessageType(), dcdr.getCode(), dcdr.getErrorMessage());
            return processNextCrl();
          }

          // A null parse result is handled like a failed download, and the entry is skipped.
          crlData = CrlHolder.parse(dcdr.getData());
          if (crlData == null) {
            return processNextCrl();
          }

          InsertCrlRequest icr = new InsertCrlRequest(getProcessId(), getOwner(), crlData);
          sendNextMessage(MessageLoopThreadType.DATABASE, icr);
          break;
        case insertCrl_response:
          InsertCrlResponse icresponse = (InsertCrlResponse) message;
          if (icresponse.getCode() != MessageCode.OK) {
            log.error("Message type:{} result:{} Description:{}", icresponse.getMessageType(), icresponse.getCode(), icresponse.getErrorMessage());
            return processNextCrl();
          }
          // The next-update date comes from the crlData stored in the download step and is paired
          // with the same entry's web CRL.
          UpdateWebCrlNextUpdateRequest uwcnur = new UpdateWebCrlNextUpdateRequest(getProcessId(), getOwner(), crlUpdates.get(crlIndex).getWebCrl(), crlData.getNextUpdate().getDate());
          sendNextMessage(MessageLoopThreadType.DATABASE, uwcnur);
          break;
        case updateWebCrlNextUpdate_response:
          UpdateWebCrlNextUpdateResponse uwcnres = (UpdateWebCrlNextUpdateResponse) message;
          // An error here is only logged, because the CRL is already inserted; the run continues
          // to the next entry either way.
          if (uwcnres.getCode() != MessageCode.OK) {
            log.error("Message type:{} result:{} Description:{}", uwcnres.getMessageType(), uwcnres.getCode(), uwcnres.getErrorMessage());
          }

          return processNextCrl();
      }
    } catch (Throwable e) {
      log.catching(e);
      return processNextCrl();
    }

    // Reached after a request has been sent, and for message types that no branch handles; the
    // process keeps waiting.
    return MessageProcessExecutionStatus.IN_PROCESS;
  }

  /**
   * Advances to the next entry. For example, with two entries the index goes from -1 to 0 and then
   * to 1, sending UpdateNextCrlMessage each time; the third call reaches 2, which equals the size,
   * so the run finishes.
   */
  private MessageProcessExecutionStatus processNextCrl() {
    crlIndex++;
    if (crlIndex >= crlUpdates.size()) {
      return finishUpdateCrl();
    }

    sendNextMessage(new UpdateNextCrlMessage(getProcessId(), getOwner()));
    return MessageProcessExecutionStatus.IN_PROCESS;
  }

  /**
   * Notifies the CRL update thread so that it schedules the next check, then ends this process; a
   * failed send is only logged and FINAL_RUN is still returned.
   */
  private MessageProcessExecutionStatus finishUpdateCrl() {
    FinishUpdateCrlMessage eucpm = new FinishUpdateCrlMessage(getProcessId(), getOwner());
    try {
      sendNextMessage(MessageLoopThreadType.CRL_UPDATE, eucpm);
    } catch (SendMesssageException e) {
      log.error(e.getMessage(), e);
    }
    return MessageProcessExecutionStatus.FINAL_RUN;
  }
}
