/*
 * Selects the text format of a visual signature; SLOVAK is the default.
 */
package com.brisarex.dortara.app.utils;

public enum VisualSignatureFormatType {
    SLOVAK,
    ENGLISH,
    CZECH,
    GERMAN,
    SHORT;
}
