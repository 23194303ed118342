/*
 * Builds the display text of a signature place by joining its eight fields in a fixed order: the
 * four place lines, city, postal code, state or province and country. The fields are joined with a
 * newline or with a comma and space, and empty or null fields are left out.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.dortara.web.common.SignaturePlaceInfo;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

/**
 * Text of a signature place: its non-empty parts in order, one per line or separated by commas.
 */
public class PlaceFormatter {

  private final boolean multiline;

  public PlaceFormatter(boolean multiline) {
    this.multiline = multiline;
  }

  public static String format(SignaturePlaceInfo place, PlaceFormatter formatter) {
    // emptyToNull turns empty fields into null, so skipNulls drops them along with real nulls. For
    // example, place1 "Main St" and city "Brno" with every other field empty give "Main St, Brno"
    // in one-line mode, with no stray separators. If all fields are empty, the result is an empty
    // string.
    return Joiner.on(formatter.multiline ? "\n" : ", ").skipNulls().join(
        Strings.emptyToNull(place.getPlace1()), Strings.emptyToNull(place.getPlace2()),
        Strings.emptyToNull(place.getPlace3()), Strings.emptyToNull(place.getPlace4()),
        Strings.emptyToNull(place.getCity()), Strings.emptyToNull(place.getPostalCode()),
        Strings.emptyToNull(place.getStateOrProvince()), Strings.emptyToNull(place.getCountryName()));
  }
}
