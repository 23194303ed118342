/*
 * Adds an archive timestamp to a signed document in two stages. An addTSA_request stores the
 * caller, the document and the settings in fields and sends a PlaceFormatter request. When
 * verifySignature_response arrives, its validation report decides the next step: if every reported
 * signature is VALID or INVALID, the first result's signature type selects a CMS or PAdES
 * timestamp request, while XAdES types are refused. The CMS or PDF timestamp response is then
 * relayed to the stored parent thread as an AddTsaResponse and the process ends. Error paths also
 * send a reply and end the process.
 */
package app.timestamp;

import tsa.AddSignTsaCmsRequest;
import tsa.AddSignTsaPadesRequest;
import tsa.AddSignTsaPdfResponse;
import tsa.AddSignTsaZepResponse;

import zep.CmsContainer;

import app.container.ContainerParser;
import app.message.Message;
import app.message.MessageEntity;
import app.message.MessageLoopThread;
import app.message.MessageProcess;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureCreationSettings;
import com.brisarex.model.document.DocumentContentValidationAlgorithmEnum;
import com.brisarex.model.verify.ValidationReport;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddTsaProcess extends MessageProcess {
  private static final Logger log = LogManager.getLogger(AddTsaProcess.class);
  /**
   * Caller thread for the final AddTsaResponse; set by addTSA_request, which must be handled
   * before any reply is sent.
   */
  private MessageLoopThread parentOwner = null;
  /**
   * Reported back in responses; it stays 0 until addTSA_request, because the constructor hands its
   * argument only to the superclass.
   */
  private long sessionId = 0;
  private byte[] timestampToken = null;

  /**
   * Request data kept from addTSA_request until the verification response arrives.
   */
  private TokenTimeStampServerInfo signingContext;
  /**
   * Raw document bytes, used both to parse the CMS container and as the payload of the CMS and
   * PAdES requests.
   */
  private byte[] documentBytes = null;
  private String documentName;
  /**
   * The archive flag and the settings are passed on only for CMS signature types.
   */
  private boolean archive = false;
  private String signatureName;
  private SignatureCreationSettings settings;

  public AddTsaProcess(MessageEntity owner, long sessionId) {
    super(sessionId, owner);
  }

  // require parent owner
  public void sendResult() {
    AddTsaResponse addTSAResponse = new AddTsaResponse(sessionId, getOwner(), timestampToken);
    parentOwner.enqueue(addTSAResponse);
  }

  public void sendError(MessageCode result, String errorMessage) {
    AddTsaResponse addTSAResponse = new AddTsaResponse(sessionId, getOwner(), timestampToken);
    addTSAResponse.setCode(result);
    addTSAResponse.setErrorMessage(errorMessage);
    parentOwner.enqueue(addTSAResponse);
  }

  /**
   * Returns false at the first result whose status is neither VALID nor INVALID; an empty result
   * list returns true.
   */
  private boolean allSignaturesValidOrInvalid(ValidationReport report) {
    for (int i = 0; i < report.getResults().size(); ++i) {
      if (report.getResults().get(i).getValidationStatus() != SignatureValidationStatus.VALID
          && report.getResults().get(i).getValidationStatus() != SignatureValidationStatus.INVALID)
        return false;
    }
    return true;
  }

  @Override
  protected MessageProcessExecutionStatus runMsg(Message message) {
    MessageProcessExecutionStatus result = MessageProcessExecutionStatus.IN_PROCESS;

    try {
      switch (message.getMessageType()) {
        case addTSA_request: {
          AddTsaRequest myMsg = (AddTsaRequest) message;
          // Every field is copied from the request here, because later messages carry only their
          // own results.
          parentOwner = myMsg.getParentOwner();
          signingContext = myMsg.getSigningContext();
          documentBytes = myMsg.getDocumentBytes();
          sessionId = myMsg.getSessionId();
          documentName = myMsg.getDocumentName();
          archive = myMsg.isArchive();
          signatureName = myMsg.getSignatureName();
          settings = myMsg.getSettings();

          PlaceFormatter placeFormatter = new PlaceFormatter(0, getOwner(), myMsg.getDocumentBytes(), "", null, null, null, null, myMsg.isArchive(), false, true,
              DocumentContentValidationAlgorithmEnum.NONE);
          placeFormatter.setTransactionId(getProcessId());
          sendNextMessage(placeFormatter);
          break;
        }

        case addSignatureTSAZep_response: {
          AddSignTsaZepResponse response = (AddSignTsaZepResponse) message;
          timestampToken = response.getTimestampToken();
          if (response.getCode() != MessageCode.OK) {
            sendError(response.getCode(), response.getErrorMessage());
          } else {
            sendResult();
          }
          return MessageProcessExecutionStatus.FINAL_RUN;
        }
        case addSignTSAPdf_response: {
          AddSignTsaPdfResponse response = (AddSignTsaPdfResponse) message;
          timestampToken = response.getTimestampToken();
          if (response.getCode() != MessageCode.OK) {
            sendError(response.getCode(), response.getErrorMessage());
          } else {
            sendResult();
          }
          return MessageProcessExecutionStatus.FINAL_RUN;
        }
        case verifySignature_response: {
          // Response on start signature validation
          VerifySignatureResponse response = (VerifySignatureResponse) message;
          if (response.getCode() != MessageCode.OK) {
            sendError(response.getCode(), response.getErrorMessage());
            return MessageProcessExecutionStatus.FINAL_RUN;
          }

          // Any other status blocks the archive timestamp and is handled in the else branch.
          if (allSignaturesValidOrInvalid(response.getReport())) {
            try {
              // Only the first result's type is checked, so the whole document is handled as one
              // signature format. With an empty result list the check above passes, this get
              // throws, and the inner catch replies with PROCESS_EXCEPTION.
              switch (response.getReport().getResults().get(0).getSignatureType()) {
                case CMS_IMAGE_PNG:
                case CMS_IMAGE_TIFF:
                case CMS_PDF:
                case CMS_ODF:
                case CMS_INTERNAL_SIGN:
                case CMS_PLAIN_TEXT_UTF8:
                case CMS_TEXT_RTF: {
                  // The document is parsed again here, and the CMS container goes into the request
                  // along with the report, the archive flag, the bytes and the settings.
                  CmsContainer cmsArchiveContainer = ContainerParser.parseZep(documentBytes);
                  AddSignTsaCmsRequest addSignatureTSAZepRequest = new AddSignTsaCmsRequest(getOwner(), signatureName, cmsArchiveContainer, signingContext, documentName,
                      response.getReport(), archive, documentBytes, settings);

                  addSignatureTSAZepRequest.setTransactionId(getProcessId());
                  sendNextMessage(addSignatureTSAZepRequest);
                  break;
                }

                case PADES: {
                  AddSignTsaPadesRequest addSignatureTsaPadesRequest = new AddSignTsaPadesRequest(getOwner(), signatureName, documentBytes, signingContext, documentName);
                  addSignatureTsaPadesRequest.setTransactionId(getProcessId());
                  sendNextMessage(addSignatureTsaPadesRequest);
                  break;
                }

                // XAdES types are refused with UNSUPPORTED_SIGNATURE_TYPE. A type not listed in
                // this switch leaves it without sending a request, and the process returns
                // IN_PROCESS.
                case XADES_ETSI:
                case XADES_SK:
                  sendError(MessageCode.UNSUPPORTED_SIGNATURE_TYPE, "Not supported archive timestamp for this signature type.");
                  return MessageProcessExecutionStatus.FINAL_RUN;
              }

            } catch (Throwable e) {
              log.error(e.getMessage(), e);
              sendError(MessageCode.PROCESS_EXCEPTION, e.toString());
              return MessageProcessExecutionStatus.FINAL_RUN;
            }
          } else {
            sendError(MessageCode.UNSUPPORTED_SIGNATURE_TYPE, "Unable to add archive timestamp. Signature is not Valid or Invalid.");
            return MessageProcessExecutionStatus.FINAL_RUN;
          }
          break;
        }
        default:
          // Unlike AddTsProcess, this process reports unrelated messages as not meant for it.
          result = MessageProcessExecutionStatus.MSG_NOT_FOR_THIS_PROCESS;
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
