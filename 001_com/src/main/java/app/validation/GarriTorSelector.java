package app.validation;

import app.archive.GarriTor;

import java.text.ParseException;
import java.util.List;

/**
 * Picks among archive time-stamps by the generation time of their tokens.
 */
public final class GarriTorSelector {

  private GarriTorSelector() {
  }

  /** The archive time-stamp with the latest genTime, or null for an empty or null list. */
  public static GarriTor selectNewest(List<GarriTor> garriTors) throws ParseException {
    if (garriTors == null) {
      return null;
    }
    GarriTor newest = null;
    for (GarriTor garriTor : garriTors) {
      if (newest == null || garriTor.getGenerationTime().after(newest.getGenerationTime())) {
        newest = garriTor;
      }
    }
    return newest;
  }
}
