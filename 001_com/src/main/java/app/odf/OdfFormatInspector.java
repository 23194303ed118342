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

public class OdfFormatInspector extends DocumentFormatDetector {

    private void appendLine(StringBuilder builder, String txt) {
        builder.append(txt);
        builder.append("<br>");
    }

    /**
     * Every ODF package is a ZIP archive, so it must start with these two bytes; this does not
     * tell ODF from other ZIP files.
     */
    private static final byte[] zipSignature = new byte[]{80, 75}; // ZIP format magic header

    @Override
    public DocumentOptions check(byte[] bytes) {

        // Non-ZIP input is rejected before any parsing.
        if (!hasOdfHeader(bytes)) {
            String message = Services.securityStrings.documentProcessing.notOdfDocument();
            return new DocumentOptions(false, false, message);
        } else {
            try {
                // No fields: processing can go ahead as is. Otherwise the first flag is false and
                // the user gets a list of what will be stripped.
                if (!OdfFieldSanitizer.hasFields(bytes)) {
                    // Ready to sanitize ODF document
                    return new DocumentOptions(true, true);
                } else {
                    // Ready to strip off embedded fields
                    // and sanitize ODF document
                    return new DocumentOptions(false, true, describe(bytes));
                }
            } catch (Exception ex) {
                Logger.getLogger(OdfFormatInspector.class.getName()).log(Level.SEVERE, null, ex);
                String message = Services.securityStrings.documentProcessing.processingError() + " " + ex.getMessage();
                return new DocumentOptions(false, false, message);
            }
        }
    }

    /**
     * Parses the document a second time; check therefore loads it twice when fields are found.
     */
    public String describe(byte[] bytes) throws Exception {
        OdfTextDocument oDoc = OdfTextDocument.loadDocument(new ByteArrayInputStream(bytes));
        OdfContentDom contentRoot = oDoc.getContentDom();

        // Only presence per class matters here, not counts. Types collected but never edited, such
        // as measures or image maps, get no line.
        Multimap<Class<? extends OdfElement>, OdfElement> nodes = OdfFieldSanitizer.collectFields(contentRoot.getRootElement());
        String message = "";

        StringBuilder sb = new StringBuilder();
        // The lines are joined with <br> inside html tags so that a Swing label can show them as
        // several lines.
        appendLine(sb, "<html>");
        if (nodes.containsKey(TextDateElement.class)) {
            message = Services.securityStrings.documentProcessing.dateFields();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextTimeElement.class)) {
            message = Services.securityStrings.documentProcessing.timeFields();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextFileNameElement.class)) {
            message = Services.securityStrings.documentProcessing.fileNameFields();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextVariableSetElement.class)) {
            message = Services.securityStrings.documentProcessing.variableFields();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextExpressionElement.class)) {
            message = Services.securityStrings.documentProcessing.expressionFields();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextDatabaseDisplayElement.class)) {
            message = Services.securityStrings.documentProcessing.databaseDisplayFields();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextDatabaseRowNumberElement.class)) {
            message = Services.securityStrings.documentProcessing.databaseRowNumberFields();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextDatabaseNameElement.class)) {
            message = Services.securityStrings.documentProcessing.databaseNameFields();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextConditionalTextElement.class)) {
            message = Services.securityStrings.documentProcessing.conditionalTextFields();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextHiddenTextElement.class)) {
            message = Services.securityStrings.documentProcessing.hiddenTextFields();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextHiddenParagraphElement.class)) {
            message = Services.securityStrings.documentProcessing.hiddenParagraphs();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextDdeConnectionElement.class)) {
            message = Services.securityStrings.documentProcessing.ddeConnections();
            appendLine(sb, message);
        }
        if (nodes.containsKey(DrawImageElement.class)) {
            message = Services.securityStrings.documentProcessing.linkedImages();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextTextInputElement.class)) {
            message = Services.securityStrings.documentProcessing.textInputFields();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextExecuteMacroElement.class)) {
            message = Services.securityStrings.documentProcessing.macroFields();
            appendLine(sb, message);
        }
        if (nodes.containsKey(DrawObjectElement.class)) {
            message = Services.securityStrings.documentProcessing.embeddedObjects();
            appendLine(sb, message);
        }
        if (nodes.containsKey(DrawObjectOleElement.class)) {
            message = Services.securityStrings.documentProcessing.oleObjects();
            appendLine(sb, message);
        }
        if (nodes.containsKey(DrawAppletElement.class)) {
            message = Services.securityStrings.documentProcessing.applets();
            appendLine(sb, message);
        }
        if (nodes.containsKey(DrawPluginElement.class)) {
            message = Services.securityStrings.documentProcessing.plugins();
            appendLine(sb, message);
        }
        if (nodes.containsKey(TextScriptElement.class)) {
            message = Services.securityStrings.documentProcessing.scripts();
            appendLine(sb, message);
        }
        appendLine(sb, "</html>");

        return sb.toString();
    }

    public static boolean hasOdfHeader(byte[] bytes) {
        return startsWith(bytes, zipSignature);
    }
}
