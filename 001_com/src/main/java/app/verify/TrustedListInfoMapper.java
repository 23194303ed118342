package app.verify;

import app.validation.ValidationReports;

import com.brisarex.dortara.web.common.ThreeStateEnum;
import com.brisarex.dortara.web.verify.verifyV5.TrustedListInfoV5;

import eu.europa.esig.dss.diagnostic.jaxb.XmlTrustedList;
import eu.europa.esig.dss.model.tsl.LOTLInfo;
import eu.europa.esig.dss.model.tsl.ParsingInfoRecord;

import java.util.Date;

/**
 * Maps a trusted list known to DSS (from one validation's diagnostic data, or the LOTL loaded by
 * the trusted list manager) to the service's trusted list info.
 */
public class TrustedListInfoMapper {

  private final XmlTrustedList trustedList;
  private final ValidationReports context;

  public TrustedListInfoMapper(XmlTrustedList trustedList, ValidationReports context) {
    this.trustedList = trustedList;
    this.context = context;
  }

  /** Out of date means its next update lies before the validation time. */
  public TrustedListInfoV5 toTrustedListInfo() {
    TrustedListInfoV5 info = new TrustedListInfoV5();
    info.setIdentifier(trustedList.getId());
    info.setCountryCode(trustedList.getCountryCode());
    info.setAddress(trustedList.getUrl());
    info.setLotl(trustedList.isLOTL());
    // Version and sequence number are copied only when present.
    if (trustedList.getVersion() != null) {
      info.setVersion(trustedList.getVersion());
    }
    if (trustedList.getSequenceNumber() != null) {
      info.setSequenceNumber(trustedList.getSequenceNumber());
    }
    info.setIssuedOn(trustedList.getIssueDate());
    info.setNextUpdateOn(trustedList.getNextUpdate());
    // Taken from this validation's diagnostic data, so out of date is judged at validation time,
    // not now.
    Date validationTime = context.diagnosticDataSupplier.get().getValidationDate();
    info.setIsOutOfDate(outOfDate(trustedList.getNextUpdate(), validationTime));
    return info;
  }

  /** The LOTL as currently loaded; out of date against the current time. */
  public static TrustedListInfoV5 fromTLInfo(LOTLInfo lotl) {
    TrustedListInfoV5 info = new TrustedListInfoV5();
    info.setIdentifier(lotl.getDSSIdAsString());
    info.setAddress(lotl.getUrl());
    info.setLotl(true);
    // Without a parsing result, only identifier, address and LOTL flag are set. Country, dates and
    // out of date stay unset.
    ParsingInfoRecord parsing = lotl.getParsingCacheInfo();
    if (parsing != null && parsing.isResultExist()) {
      info.setCountryCode(parsing.getTerritory());
      if (parsing.getVersion() != null) {
        info.setVersion(parsing.getVersion());
      }
      if (parsing.getSequenceNumber() != null) {
        info.setSequenceNumber(parsing.getSequenceNumber());
      }
      info.setIssuedOn(parsing.getIssueDate());
      info.setNextUpdateOn(parsing.getNextUpdateDate());
      // The loaded LOTL belongs to no validation, so the current time is used.
      info.setIsOutOfDate(outOfDate(parsing.getNextUpdateDate(), new Date()));
    }
    return info;
  }

  /**
   * A null next update or time gives UNKNOWN. The comparison is strict: a next update of 10:00
   * checked at 10:00 is not out of date.
   */
  private static ThreeStateEnum outOfDate(Date nextUpdate, Date time) {
    if (nextUpdate == null || time == null) {
      return ThreeStateEnum.UNKNOWN;
    }
    return ThreeStateEnum.fromBoolean(nextUpdate.before(time));
  }
}
