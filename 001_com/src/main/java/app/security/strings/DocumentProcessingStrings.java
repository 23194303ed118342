/*
 * Fetches localized messages for document checks from "strings.security.DocumentProcessing", one
 * key per getter. Most keys are a format prefix (odfValidator, pdfValidator, pngValidator,
 * rtfValidator or tiffValidator), an underscore and a condition name. The method names join these
 * in camel case, so pdfValidatorHasForms reads "pdfValidator_hasForms". The bundle is resolved
 * once for the default locale, and a missing key throws MissingResourceException only when its
 * getter is called.
 */
package app.security.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

public class DocumentProcessingStrings extends LocalizedStrings {

    /**
     * getBundle throws MissingResourceException at once if neither a localized bundle nor the base
     * bundle exists, so construction fails rather than producing an empty instance.
     */
    public DocumentProcessingStrings() {
        super(ResourceBundle.getBundle("strings.security.DocumentProcessing", Locale.getDefault()));
    }

    /**
     * The odfValidator_ keys are mixed in with the other formats throughout this file; their
     * shared prefix is the quickest way to find them in the properties files.
     */
    public String odfValidatorHasTextHiddenParagraphContent() {
        return bundle.getString("odfValidator_hasTextHiddenParagraphContent");
    }

    /**
     * cannotSignFile and cannotSignFileDetail, whose key is "cannotSignFile_detail", are two
     * independent keys, so a caller that wants both texts must fetch each one.
     */
    public String cannotSignFile() {
        return bundle.getString("cannotSignFile");
    }

    public String odfValidatorHasTextScriptContent() {
        return bundle.getString("odfValidator_hasTextScriptContent");
    }

    /**
     * png, odf, pdf and rtf each have their own "cannotReadFile" key, so the same failure can be
     * worded differently per format, and there is no shared fallback key.
     */
    public String pngValidatorCannotReadFile() {
        return bundle.getString("pngValidator_cannotReadFile");
    }

    public String odfValidatorHasDrawObjectOleContent() {
        return bundle.getString("odfValidator_hasDrawObjectOleContent");
    }

    public String odfValidatorHasTextTextInputContent() {
        return bundle.getString("odfValidator_hasTextTextInputContent");
    }

    public String odfValidatorHasTextDatabaseDisplayContent() {
        return bundle.getString("odfValidator_hasTextDatabaseDisplayContent");
    }

    /**
     * invalidHeader keys exist for odf, tiff, png and rtf, but not for pdf, and tiff has no other
     * kind of message here.
     */
    public String odfValidatorInvalidHeader() {
        return bundle.getString("odfValidator_invalidHeader");
    }

    /**
     * Each pdfValidator_ key names one PDF feature. It must match the property exactly, because
     * getString compares keys case-sensitively.
     */
    public String pdfValidatorHasProhibitedBookmarksTarget() {
        return bundle.getString("pdfValidator_hasProhibitedBookmarksTarget");
    }

    public String pdfValidatorHasOPI() {
        return bundle.getString("pdfValidator_hasOPI");
    }

    public String odfValidatorHasDrawPluginContent() {
        return bundle.getString("odfValidator_hasDrawPluginContent");
    }

    public String pdfValidatorHasAnnotations() {
        return bundle.getString("pdfValidator_hasAnnotations");
    }

    public String pdfValidatorHasDocumentLevelAction() {
        return bundle.getString("pdfValidator_hasDocumentLevelAction");
    }

    public String pdfValidatorHasImageInterpolateTrue() {
        return bundle.getString("pdfValidator_hasImageInterpolateTrue");
    }

    public String pdfValidatorHasOCProperties() {
        return bundle.getString("pdfValidator_hasOCProperties");
    }

    public String odfValidatorCannotReadFile() {
        return bundle.getString("odfValidator_cannotReadFile");
    }

    public String odfValidatorHasTextDatabaseRowNumberContent() {
        return bundle.getString("odfValidator_hasTextDatabaseRowNumberContent");
    }

    public String rtfValidatorCannotReadFile() {
        return bundle.getString("rtfValidator_cannotReadFile");
    }

    public String odfValidatorHasTextDdeConnectionContent() {
        return bundle.getString("odfValidator_hasTextDdeConnectionContent");
    }

    public String pdfValidatorHasPageLevelAction() {
        return bundle.getString("pdfValidator_hasPageLevelAction");
    }

    public String odfValidatorHasTextDatabaseNameContent() {
        return bundle.getString("odfValidator_hasTextDatabaseNameContent");
    }

    public String pdfValidatorHasJavaScript() {
        return bundle.getString("pdfValidator_hasJavaScript");
    }

    public String tiffValidatorInvalidHeader() {
        return bundle.getString("tiffValidator_invalidHeader");
    }

    public String odfValidatorHasDrawImageContent() {
        return bundle.getString("odfValidator_hasDrawImageContent");
    }

    public String odfValidatorHasTextHiddenTextContent() {
        return bundle.getString("odfValidator_hasTextHiddenTextContent");
    }

    public String pdfValidatorHasImageAlternates() {
        return bundle.getString("pdfValidator_hasImageAlternates");
    }

    public String odfValidatorHasDrawAppletContent() {
        return bundle.getString("odfValidator_hasDrawAppletContent");
    }

    public String pdfValidatorCannotReadFile() {
        return bundle.getString("pdfValidator_cannotReadFile");
    }

    public String odfValidatorHasTextTimeContent() {
        return bundle.getString("odfValidator_hasTextTimeContent");
    }

    public String odfValidatorHasTextExecuteMacroContent() {
        return bundle.getString("odfValidator_hasTextExecuteMacroContent");
    }

    public String cannotSignFileDetail() {
        return bundle.getString("cannotSignFile_detail");
    }

    public String odfValidatorHasTextFileNameContent() {
        return bundle.getString("odfValidator_hasTextFileNameContent");
    }

    public String pdfValidatorHasReferenceXObject() {
        return bundle.getString("pdfValidator_hasReferenceXObject");
    }

    public String odfValidatorHasTextVariableSetContent() {
        return bundle.getString("odfValidator_hasTextVariableSetContent");
    }

    public String pdfValidatorHasForms() {
        return bundle.getString("pdfValidator_hasForms");
    }

    public String odfValidatorHasTextConditionalTextContent() {
        return bundle.getString("odfValidator_hasTextConditionalTextContent");
    }

    public String pdfValidatorHasPostScritps() {
        return bundle.getString("pdfValidator_hasPostScritps");
    }

    public String odfValidatorHasTextExpressionContent() {
        return bundle.getString("odfValidator_hasTextExpressionContent");
    }

    public String odfValidatorHasDrawObjectContent() {
        return bundle.getString("odfValidator_hasDrawObjectContent");
    }

    public String odfValidatorHasTextDateContent() {
        return bundle.getString("odfValidator_hasTextDateContent");
    }

    public String pngValidatorInvalidHeader() {
        return bundle.getString("pngValidator_invalidHeader");
    }

    /**
     * This is the only content-check key for RTF; the other rtf keys report an unreadable file or
     * a bad header.
     */
    public String rtfValidatorHasActiveContent() {
        return bundle.getString("rtfValidator_hasActiveContent");
    }

    public String pdfValidatorHasExternalStream() {
        return bundle.getString("pdfValidator_hasExternalStream");
    }

    public String rtfValidatorInvalidHeader() {
        return bundle.getString("rtfValidator_invalidHeader");
    }

    /**
     * The last five keys have no validator prefix, so their keys do not tie them to one format;
     * they are fetched the same way as the rest.
     */
    public String transparencyNotAllowed() {
        return bundle.getString("transparencyNotAllowed");
    }

    public String transparencyGroupNotAllowed() {
        return bundle.getString("transparencyGroupNotAllowed");
    }

    public String blendModeNotAllowed() {
        return bundle.getString("blendModeNotAllowed");
    }

    public String colorSpaceNotAllowed() {
        return bundle.getString("colorSpaceNotAllowed");
    }

    public String nonEmbeddedFontsNotAllowed() {
        return bundle.getString("nonEmbeddedFontsNotAllowed");
    }
}
