package app.validation;

import app.archive.ArchiveTimestamp;

import java.text.ParseException;
import java.util.List;

/**
 * Picks among archive time-stamps by the generation time of their tokens.
 */
public final class ArchiveTimestampSelector {

  private ArchiveTimestampSelector() {
  }

  /** The archive time-stamp with the latest genTime, or null for an empty or null list. */
  public static ArchiveTimestamp selectNewest(List<ArchiveTimestamp> archiveTimestamps) throws ParseException {
    if (archiveTimestamps == null) {
      return null;
    }
    ArchiveTimestamp newest = null;
    for (ArchiveTimestamp archiveTimestamp : archiveTimestamps) {
      // The comparison is strict, so with equal genTimes the earlier entry in the list wins. A
      // null element throws NullPointerException.
      if (newest == null || archiveTimestamp.getGenerationTime().after(newest.getGenerationTime())) {
        newest = archiveTimestamp;
      }
    }
    return newest;
  }
}
