package requestapi;

import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureCreationSettings;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;

import java.util.Date;

/**
 * Signing parameters common to every sign and digest request. The requests name some accessors in
 * two ways (getData/getContent, getCertificate/getCertPath, getVerifyResult/getVerifyInfo,
 * isDetached/isContentOnly, getOptions/getSignatureLevel); each pair reads the same value, so an
 * implementation overrides one name of each pair and the other delegates to it.
 */
public interface Authenticable {

  CommitmentEnum getCommitment();

  Date getSigningTime();

  SignatureCreationSettings getSettings();

  /**
   * Each pair delegates both ways; an implementation that overrides neither name recurses until
   * StackOverflowError.
   */
  default byte[] getData() {
    return getContent();
  }

  default byte[] getContent() {
    return getData();
  }

  default CertificatePath getCertificate() {
    return getCertPath();
  }

  default CertificatePath getCertPath() {
    return getCertificate();
  }

  default SignerDetailsResult getVerifyResult() {
    return getVerifyInfo();
  }

  default SignerDetailsResult getVerifyInfo() {
    return getVerifyResult();
  }

  default boolean isDetached() {
    return isContentOnly();
  }

  default boolean isContentOnly() {
    return isDetached();
  }

  default TokenTimeStampServerInfo getOptions() {
    return getSignatureLevel();
  }

  default TokenTimeStampServerInfo getSignatureLevel() {
    return getOptions();
  }

  /**
   * A timestamp is requested when the request names a timestamp server.
   */
  default boolean isTimestampEnabled() {
    // Since getTimestampServer is getOptions, any non-null options turn timestamping on.
    return getTimestampServer() != null;
  }

  default TokenTimeStampServerInfo getTimestampServer() {
    return getOptions();
  }

  /**
   * Plain alias of getCertificate, so it falls under the same pair rule.
   */
  default CertificatePath getCertificates() {
    return getCertificate();
  }

  /**
   * Alias of getVerifyResult; the signer location is the verify result value.
   */
  default SignerDetailsResult getSignerLocation() {
    return getVerifyResult();
  }
}
