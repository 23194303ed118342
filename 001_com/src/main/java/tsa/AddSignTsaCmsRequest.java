package tsa;

import app.message.MessageLoopThread;
import app.timestamp2.TsRequestBase;

import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureCreationSettings;
import com.brisarex.model.verify.ValidationReport;
import com.brisarex.msgfw.enums.MessageType;

import zep.CmsContainer;

/**
 * Request to add an archive time-stamp to the signatures of a ZEP container, with the report of
 * their verification, the original document and the signature creation settings.
 */
public class AddSignTsaCmsRequest extends TsRequestBase<CmsContainer> {

  private final ValidationReport report;
  private final boolean archive;
  private final byte[] documentBytes;
  private final SignatureCreationSettings settings;

  public AddSignTsaCmsRequest(MessageLoopThread owner, String fileName, CmsContainer container, TokenTimeStampServerInfo requestContext,
      String signatureName, ValidationReport report, boolean archive, byte[] documentBytes, SignatureCreationSettings settings) {
    super(owner, MessageType.addSignatureTSAZep_request, fileName, container, requestContext, signatureName);
    this.report = report;
    this.archive = archive;
    this.documentBytes = documentBytes;
    this.settings = settings;
  }

  public ValidationReport getReport() {
    return report;
  }

  public boolean isArchive() {
    return archive;
  }

  public byte[] getOriginalDocument() {
    return documentBytes;
  }

  public SignatureCreationSettings getSettings() {
    return settings;
  }
}
