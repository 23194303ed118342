/*
 * Adds a timestamp to a signed document: it detects the container format, forwards a request
 * specific to that format and relays the result to the caller. An addTS_request stores the caller
 * thread, session id and document name. It then tries the parsers in a fixed order and sends the
 * request for the first parser that recognizes the bytes. When any of the five matching responses
 * arrives, its token and code go into an AddTsResponse that is enqueued on the stored parent
 * thread, and the process ends. The parent thread and session id are set only by addTS_request, so
 * that message must come first.
 */
package app.timestamp;

import zep.CmsContainer;

import app.asic.AsicArchive;
import asice.SignatureContainer;
import app.container.ContainerParser;
import app.message.Message;
import app.message.MessageEntity;
import app.message.MessageLoopThread;
import app.message.MessageProcess;
import pades.AsicSContainer;
import app.timestamp2.AddSignatureTsaCmsRequest;
import app.timestamp2.AddSignatureTsaXadesRequest;
import app.timestamp2.AsicSignatureTimestampRequest;
import app.timestamp2.AsicTimestampAddRequest;
import app.timestamp2.PdfTimestampRequest;
import app.timestamp2.TsResponseBase;

import com.brisarex.crypto.signcontainers.xades.validator.XadesEtsiValidator;
import com.brisarex.crypto.signcontainers.xades.validator.XadesSkValidator;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddTsProcess extends MessageProcess {
  private static final Logger log = LogManager.getLogger(AddTsProcess.class);
  /**
   * Caller thread that receives the AddTsResponse; it stays null until addTS_request arrives.
   */
  private MessageLoopThread parentOwner = null;
  /**
   * Session id echoed in the response; the constructor passes its argument only to the superclass,
   * so this field stays 0 until addTS_request sets it.
   */
  private long sessionId = 0;
  /**
   * Token from the format-specific response; it is also sent on error, so an error reply carries
   * whatever token that response held, or null if none arrived.
   */
  private byte[] timestampToken = null;
  private String documentName;

  public AddTsProcess(MessageEntity owner, long sessionId) {
    super(sessionId, owner);
  }

  // require parent owner
  public void sendResult() {
    AddTsResponse addTSResponse = new AddTsResponse(sessionId, getOwner(), timestampToken);
    parentOwner.enqueue(addTSResponse);
  }

  public void sendError(MessageCode result, String errorMessage) {
    // Builds the same message as sendResult, with the given code and error text set on it.
    AddTsResponse addTSResponse = new AddTsResponse(sessionId, getOwner(), timestampToken);
    addTSResponse.setCode(result);
    addTSResponse.setErrorMessage(errorMessage);
    parentOwner.enqueue(addTSResponse);
  }

  @Override
  protected MessageProcessExecutionStatus runMsg(Message message) {
    MessageProcessExecutionStatus result = MessageProcessExecutionStatus.IN_PROCESS;

    try {
      switch (message.getMessageType()) {
        case addTS_request: {
          AddTsRequest myMsg = (AddTsRequest) message;
          parentOwner = myMsg.getParentOwner();
          sessionId = myMsg.getSessionId();
          documentName = myMsg.getDocumentName();

          {
            // Parsers are tried in a fixed order, starting with parsePades; the first non-null
            // result wins, so a document that two parsers accept is handled by the earlier one.
            AsicSContainer pdfContainer = ContainerParser.parsePades(myMsg.getDocumentBytes());
            if (pdfContainer != null) {
              PdfTimestampRequest addSignTSPdf = new PdfTimestampRequest(getOwner(), myMsg.getSignatureName(), pdfContainer, myMsg.getSigningContext(), documentName);
              // Tags the request with this process id as its transaction id; every branch below
              // does the same.
              addSignTSPdf.setTransactionId(getProcessId());
              sendNextMessage(addSignTSPdf);
              // This break leaves the whole switch and skips the later parsers; runMsg then
              // returns IN_PROCESS and waits for the response.
              break;
            }
          }

          {
            AsicArchive signContainer = ContainerParser.parseAsics(myMsg.getSignatureName(), myMsg.getDocumentBytes());
            if (signContainer != null) {
              AsicSignatureTimestampRequest addSignatureTSASiCs = new AsicSignatureTimestampRequest(getOwner(), myMsg.getSignatureName(), signContainer, myMsg.getSigningContext(), documentName);
              addSignatureTSASiCs.setTransactionId(getProcessId());
              sendNextMessage(addSignatureTSASiCs);
              break;
            }
          }

          {
            SignatureContainer asicEContainer = ContainerParser.parseAsice(myMsg.getSignatureName(), myMsg.getDocumentBytes());
            if (asicEContainer != null) {
              AsicTimestampAddRequest addSignatureTSASiCe = new AsicTimestampAddRequest(getOwner(), myMsg.getSignatureName(), asicEContainer, myMsg.getSigningContext(), documentName);
              addSignatureTSASiCe.setTransactionId(getProcessId());
              sendNextMessage(addSignatureTSASiCe);
              break;
            }
          }

          {
            CmsContainer cmsTst = ContainerParser.parseZep(myMsg.getDocumentBytes());
            if (cmsTst != null) {
              AddSignatureTsaCmsRequest addSignatureTSAZep = new AddSignatureTsaCmsRequest(getOwner(), myMsg.getSignatureName(), cmsTst, myMsg.getSigningContext(), documentName);
              addSignatureTSAZep.setTransactionId(getProcessId());
              sendNextMessage(addSignatureTSAZep);
              break;
            }
          }

          {
            XadesSkValidator xadesSkArchiveContainer = ContainerParser.parseXadesSk(myMsg.getDocumentBytes());
            if (xadesSkArchiveContainer != null) {
              // Both XAdES variants use the same request type and differ only in the validator
              // passed in.
              AddSignatureTsaXadesRequest addSignTSXadesReq = new AddSignatureTsaXadesRequest(getOwner(), myMsg.getSignatureName(), xadesSkArchiveContainer, myMsg.getSigningContext(),
                  myMsg.getDocumentName());
              addSignTSXadesReq.setTransactionId(getProcessId());
              sendNextMessage(addSignTSXadesReq);
              break;
            }
          }

          {
            XadesEtsiValidator xadesEtsiArchiveContainer = ContainerParser.parseXadesEtsi(myMsg.getDocumentBytes());
            if (xadesEtsiArchiveContainer != null) {
              AddSignatureTsaXadesRequest addSignTSXadesReq = new AddSignatureTsaXadesRequest(getOwner(), myMsg.getSignatureName(), xadesEtsiArchiveContainer, myMsg.getSigningContext(),
                  myMsg.getDocumentName());
              addSignTSXadesReq.setTransactionId(getProcessId());
              sendNextMessage(addSignTSXadesReq);
              break;
            }
          }

          // Reached only when every parser returned null.
          sendError(MessageCode.UNSUPPORTED_SIGNATURE_TYPE, "Document does not contain signature or is unsupported");
          return MessageProcessExecutionStatus.FINAL_RUN;
        }

        case addSignTSPdf_response:
        case addSignatureTSASiCs_response:
        case addSignatureTSASiCe_response:
        case addSignatureTSZep_response:
        case addSignTSXades_response: {
          // All five response types are read through their shared TsResponseBase type.
          TsResponseBase response = (TsResponseBase) message;
          timestampToken = response.getTimestampToken();
          if (response.getCode() != MessageCode.OK) {
            sendError(response.getCode(), response.getErrorMessage());
          } else {
            sendResult();
          }
          return MessageProcessExecutionStatus.FINAL_RUN;
        }

        default:
          // Unrelated messages keep the process waiting rather than ending it.
          result = MessageProcessExecutionStatus.IN_PROCESS;
          break;
      }
    } catch (Throwable e) {
      log.error(e.getMessage(), e);
      sendError(MessageCode.PROCESS_EXCEPTION, e.toString());
      return MessageProcessExecutionStatus.FINAL_RUN;
    }
    return result;
  }

}
