/*
 * Archive timestamp request for AddTsaProcess; it adds an archive flag and signature creation
 * settings to the inherited request fields.
 */
package app.timestamp;

import app.timestamp2.TsRequestBase;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureCreationSettings;

public class AddTsaRequest extends TsRequestBase<byte[]> {
  private boolean archive;
  private SignatureCreationSettings settings;

  public boolean isArchive() {
    return archive;
  }

  public SignatureCreationSettings getSettings() {
    return settings;
  }
}
