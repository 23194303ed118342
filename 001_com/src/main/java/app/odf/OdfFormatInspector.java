/*
 * Pre-flight check that tells whether a document can be sanitized as it is or holds fields that
 * sanitizing would strip. check tests the ZIP signature first, then asks
 * OdfFieldSanitizer.hasFields. Only when fields exist does it build an HTML list of their kinds
 * through describe, which parses the bytes again and uses collectFields. Load and parse failures
 * are logged and returned as a DocumentOptions value rather than thrown.
 */
package app.odf;

import app.ui.Services;

import com.brisarex.document.DocumentFormatDetector;
import com.brisarex.document.DocumentOptions;
import com.google.common.collect.Multimap;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.odftoolkit.odfdom.doc.OdfTextDocument;
import org.odftoolkit.odfdom.dom.OdfContentDom;
import org.odftoolkit.odfdom.dom.element.draw.DrawAppletElement;
import org.odftoolkit.odfdom.dom.element.draw.DrawImageElement;
import org.odftoolkit.odfdom.dom.element.draw.DrawObjectElement;
import org.odftoolkit.odfdom.dom.element.draw.DrawObjectOleElement;
import org.odftoolkit.odfdom.dom.element.draw.DrawPluginElement;
import org.odftoolkit.odfdom.dom.element.text.TextConditionalTextElement;
import org.odftoolkit.odfdom.dom.element.text.TextDatabaseDisplayElement;
import org.odftoolkit.odfdom.dom.element.text.TextDatabaseNameElement;
import org.odftoolkit.odfdom.dom.element.text.TextDatabaseRowNumberElement;
import org.odftoolkit.odfdom.dom.element.text.TextDateElement;
import org.odftoolkit.odfdom.dom.element.text.TextDdeConnectionElement;
import org.odftoolkit.odfdom.dom.element.text.TextExecuteMacroElement;
import org.odftoolkit.odfdom.dom.element.text.TextExpressionElement;
import org.odftoolkit.odfdom.dom.element.text.TextFileNameElement;
import org.odftoolkit.odfdom.dom.element.text.TextHiddenParagraphElement;
import org.odftoolkit.odfdom.dom.element.text.TextHiddenTextElement;
import org.odftoolkit.odfdom.dom.element.text.TextScriptElement;
import org.odftoolkit.odfdom.dom.element.text.TextTextInputElement;
import org.odftoolkit.odfdom.dom.element.text.TextTimeElement;
import org.odftoolkit.odfdom.dom.element.text.TextVariableSetElement;
import org.odftoolkit.odfdom.pkg.OdfElement;

/**
 * hasOdfHeader is static, so OdfDocumentSanitizer can call it without an instance of this
 * detector.
 */
public class OdfFormatInspector extends DocumentFormatDetector {

    /**
     * Every line written through here, the opening and closing html tags included, ends with an
     * HTML br break.
     */
    private void appendLine(StringBuilder builder, String txt) {
        builder.append(txt);
        builder.append("<br>");
    }

    /**
     * hasOdfHeader compares against just these two bytes, so the test cannot tell ODF apart from
     * other ZIP-based files; the real format check happens when loadDocument parses the package.
     */
    private static final byte[] zipSignature = new byte[]{80, 75}; // ZIP format magic header

    @Override
    public DocumentOptions check(byte[] bytes) {

        // A bad header gives both boolean arguments false and the localized invalid-header
        // message, and no parsing is attempted.
        if (!hasOdfHeader(bytes)) {
            String message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorInvalidHeader();
            return new DocumentOptions(false, false, message);
        } else {
            try {
                // When hasFields finds nothing, both constructor flags are true. When it finds
                // something, the first flag is false, the second stays true and describe supplies
                // the message, which parses the bytes a second time.
                if (!OdfFieldSanitizer.hasFields(bytes)) {
                    // Ready to sanitize ODF document
                    return new DocumentOptions(true, true);
                } else {
                    // Ready to strip off embedded fields
                    // and sanitize ODF document
                    return new DocumentOptions(false, true, describe(bytes));
                }
            } catch (Exception ex) {
                // Exceptions from either parse, including one thrown by describe, are logged at
                // SEVERE with the stack trace and turned into a result with both flags false,
                // carrying the cannot-read message plus the exception text.
                Logger.getLogger(OdfFormatInspector.class.getName()).log(Level.SEVERE, null, ex);
                String message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorCannotReadFile() + " " + ex.getMessage();
                return new DocumentOptions(false, false, message);
            }
        }
    }

    /**
     * Builds the HTML summary with one line per element kind present, not per element, in the
     * fixed order of the checks below rather than document order. Example: two date fields and one
     * macro call give the opening line, the date message, the macro message and the closing line.
     */
    public String describe(byte[] bytes) throws Exception {
        OdfTextDocument oDoc = OdfTextDocument.loadDocument(new ByteArrayInputStream(bytes));
        OdfContentDom contentRoot = oDoc.getContentDom();

        // collectFields also returns kinds that sanitize leaves alone; those are never looked up
        // here, so only the twenty kinds sanitize changes are reported.
        Multimap<Class<? extends OdfElement>, OdfElement> nodes = OdfFieldSanitizer.collectFields(contentRoot.getRootElement());
        // Holds only the latest localized string; each branch overwrites it before appending.
        String message = "";

        StringBuilder sb = new StringBuilder();
        appendLine(sb, "<html>");
        // containsKey is true for any number of matching elements, so duplicates collapse into one
        // line.
        if (nodes.containsKey(TextDateElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasTextDateContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextTimeElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasTextTimeContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextFileNameElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasTextFileNameContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextVariableSetElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasTextVariableSetContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextExpressionElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasTextExpressionContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextDatabaseDisplayElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasTextDatabaseDisplayContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextDatabaseRowNumberElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasTextDatabaseRowNumberContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextDatabaseNameElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasTextDatabaseNameContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextConditionalTextElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasTextConditionalTextContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextHiddenTextElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasTextHiddenTextContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextHiddenParagraphElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasTextHiddenParagraphContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextDdeConnectionElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasTextDdeConnectionContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(DrawImageElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasDrawImageContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextTextInputElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasTextTextInputContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextExecuteMacroElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasTextExecuteMacroContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(DrawObjectElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasDrawObjectContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(DrawObjectOleElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasDrawObjectOleContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(DrawAppletElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasDrawAppletContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(DrawPluginElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasDrawPluginContent();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextScriptElement.class)) {
            message = app.security.strings.SecurityStringBundles.documentProcessing.odfValidatorHasTextScriptContent();
            appendLine(sb, message);
        }
        appendLine(sb, "</html>");

        // With no matching kind, only the opening and closing lines remain; check calls this
        // method only after hasFields found a match, and both use the same tests, so results
        // reached through check always hold at least one message.
        return sb.toString();
    }

    public static boolean hasOdfHeader(byte[] bytes) {
        return startsWith(bytes, zipSignature);
    }
}
