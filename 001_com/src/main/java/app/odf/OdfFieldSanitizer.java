/*
 * Finds field, hidden-content and embedded-object elements in the content DOM of an ODF text
 * document, then flattens, deletes or keeps them and serializes the package again. collectFields
 * walks the tree depth-first and groups each matching element under a class key in document order.
 * sanitize then hands each group to OdfNodeEditor according to that key. hasFields runs the same
 * attribute tests for the twenty kinds that sanitize changes and stops at the first hit, so a
 * caller can learn in advance whether sanitizing will alter anything. The predicates in
 * collectFields and hasFields and the dispatch lists in sanitize must stay in step.
 */
package app.odf;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.odftoolkit.odfdom.doc.OdfTextDocument;
import org.odftoolkit.odfdom.dom.OdfContentDom;
import org.odftoolkit.odfdom.dom.attribute.text.TextFixedAttribute;
import org.odftoolkit.odfdom.dom.attribute.text.TextFormulaAttribute;
import org.odftoolkit.odfdom.dom.attribute.xlink.XlinkHrefAttribute;
import org.odftoolkit.odfdom.dom.element.draw.DrawAElement;
import org.odftoolkit.odfdom.dom.element.draw.DrawAppletElement;
import org.odftoolkit.odfdom.dom.element.draw.DrawAreaCircleElement;
import org.odftoolkit.odfdom.dom.element.draw.DrawAreaPolygonElement;
import org.odftoolkit.odfdom.dom.element.draw.DrawAreaRectangleElement;
import org.odftoolkit.odfdom.dom.element.draw.DrawImageElement;
import org.odftoolkit.odfdom.dom.element.draw.DrawImageMapElement;
import org.odftoolkit.odfdom.dom.element.draw.DrawObjectElement;
import org.odftoolkit.odfdom.dom.element.draw.DrawObjectOleElement;
import org.odftoolkit.odfdom.dom.element.draw.DrawPluginElement;
import org.odftoolkit.odfdom.dom.element.office.OfficeBinaryDataElement;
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
import org.odftoolkit.odfdom.dom.element.text.TextMeasureElement;
import org.odftoolkit.odfdom.dom.element.text.TextScriptElement;
import org.odftoolkit.odfdom.dom.element.text.TextTextInputElement;
import org.odftoolkit.odfdom.dom.element.text.TextTimeElement;
import org.odftoolkit.odfdom.dom.element.text.TextVariableSetElement;
import org.odftoolkit.odfdom.pkg.OdfElement;
import org.w3c.dom.Node;

/**
 * Holder of static helpers only; each call loads or walks its own document, so calls share no
 * state.
 */
class OdfFieldSanitizer {

    /*
     * Sanitize ODF document fields and embedded objects
     */
    public static byte[] sanitize(byte[] bytes) throws Exception {
        // Parses the whole package from memory; any load failure propagates as the declared
        // Exception.
        OdfTextDocument oDoc = OdfTextDocument.loadDocument(new ByteArrayInputStream(bytes));
        // Only the content part is walked; other XML parts of the package are not examined here.
        OdfContentDom contentRoot = oDoc.getContentDom();

        // Keys are element classes and values keep document pre-order, so the first element of a
        // group is the earliest one in the document.
        Multimap<Class<? extends OdfElement>, OdfElement> nodes = collectFields(contentRoot.getRootElement());

        // keys() yields a key once per stored element, so three date fields make the date branch
        // run three times, each time over all three; elements already detached by an earlier pass
        // are skipped by the null-parent checks in OdfNodeEditor.
        for (Class k : nodes.keys()) {

            if (TextDateElement.class.equals(k)
                    || TextTimeElement.class.equals(k)
                    || TextFileNameElement.class.equals(k)
                    || TextVariableSetElement.class.equals(k)
                    || TextExpressionElement.class.equals(k)
                    || TextDatabaseDisplayElement.class.equals(k)
                    || TextDatabaseRowNumberElement.class.equals(k)
                    || TextDatabaseNameElement.class.equals(k)
                    || TextConditionalTextElement.class.equals(k)
                    || TextHiddenTextElement.class.equals(k)
                    || TextHiddenParagraphElement.class.equals(k)
                    || TextDdeConnectionElement.class.equals(k)
                    || DrawImageElement.class.equals(k)) {
                // Example: a parent holding the text "Saved as ", a file-name field showing a.odt
                // and a styled span " v2" ends up with the single text node "Saved as a.odt v2",
                // so the span's markup is lost as well.
                OdfNodeEditor.unwrap(nodes.get(k));
            }

            // These are deleted with their whole subtree, so any text they displayed disappears
            // too.
            if (TextTextInputElement.class.equals(k)
                    || TextExecuteMacroElement.class.equals(k)
                    || DrawObjectElement.class.equals(k)
                    || DrawObjectOleElement.class.equals(k)
                    || DrawAppletElement.class.equals(k)
                    || DrawPluginElement.class.equals(k)) {
                OdfNodeEditor.remove(nodes.get(k));
            }

            // Scripts are handled per element: deleted when they carry an xlink:href, flattened
            // into the parent's text otherwise.
            if (TextScriptElement.class.equals(k)) {
                OdfNodeEditor.removeOrUnwrap(nodes.get(k));
            }

            // These kinds still appear in the map, but hasFields does not test them, so on their
            // own they never make a document count as having fields.
            if (TextMeasureElement.class.equals(k)
                    || OfficeBinaryDataElement.class.equals(k)
                    || DrawAElement.class.equals(k)
                    || DrawImageMapElement.class.equals(k)
                    || DrawAreaRectangleElement.class.equals(k)
                    || DrawAreaCircleElement.class.equals(k)
                    || DrawAreaPolygonElement.class.equals(k)) {
                // These elements are left unchanged
            }
        }
        // Save result
        ByteArrayOutputStream byteos = new ByteArrayOutputStream();
        // Writes the modified package to a new buffer; the input array is only read, never
        // written.
        oDoc.save(byteos);

        return byteos.toByteArray();
    }

    /**
     * Recursive depth-first scan that returns matching descendants of parentNode, not parentNode
     * itself, each keyed by the class literal of the branch it matched. A node lands under at most
     * one key because the branches form an else-if chain, yet its children are still scanned, so a
     * field nested inside another collected element is found too.
     */
    public static Multimap<Class<? extends OdfElement>, OdfElement> collectFields(Node parentNode) {
        // LinkedListMultimap keeps every entry, duplicates included, in insertion order; 30 is
        // only the expected-keys sizing hint and limits nothing.
        Multimap<Class<? extends OdfElement>, OdfElement> result = LinkedListMultimap.create(30);

        if (parentNode.getChildNodes().getLength() == 0) {
            return result;
        }

        for (int i = 0; i < parentNode.getChildNodes().getLength(); i++) {
            Node node = parentNode.getChildNodes().item(i);

            // Date, time and file-name fields count only while they update themselves, that is
            // when text:fixed is absent or false. With text:fixed="true" the node matches no
            // branch, but its children are still scanned.
            if (TextDateElement.class.isInstance(node) && (!((OdfElement) node).hasOdfAttribute(TextFixedAttribute.ATTRIBUTE_NAME)
                    || (((OdfElement) node).hasOdfAttribute(TextFixedAttribute.ATTRIBUTE_NAME)
                    && !((TextFixedAttribute) ((OdfElement) node).getOdfAttribute(TextFixedAttribute.ATTRIBUTE_NAME)).booleanValue()))) {
                // Found field: dynamic data
                result.put(TextDateElement.class, TextDateElement.class.cast(node));
            } else if (TextTimeElement.class.isInstance(node) && (!((OdfElement) node).hasOdfAttribute(TextFixedAttribute.ATTRIBUTE_NAME)
                    || (((OdfElement) node).hasOdfAttribute(TextFixedAttribute.ATTRIBUTE_NAME)
                    && !((TextFixedAttribute) ((OdfElement) node).getOdfAttribute(TextFixedAttribute.ATTRIBUTE_NAME)).booleanValue()))) {
                result.put(TextTimeElement.class, TextTimeElement.class.cast(node));
            } else if (TextFileNameElement.class.isInstance(node) && (!((OdfElement) node).hasOdfAttribute(TextFixedAttribute.ATTRIBUTE_NAME)
                    || (((OdfElement) node).hasOdfAttribute(TextFixedAttribute.ATTRIBUTE_NAME)
                    && !((TextFixedAttribute) ((OdfElement) node).getOdfAttribute(TextFixedAttribute.ATTRIBUTE_NAME)).booleanValue()))) {
                result.put(TextFileNameElement.class, TextFileNameElement.class.cast(node));
            } else if (TextVariableSetElement.class.isInstance(node)
                    && ((OdfElement) node).hasOdfAttribute(TextFormulaAttribute.ATTRIBUTE_NAME)) {
                // Variable-set and expression elements count only when they carry text:formula.
                result.put(TextVariableSetElement.class, TextVariableSetElement.class.cast(node));
            } else if (TextExpressionElement.class.isInstance(node)
                    && ((OdfElement) node).hasOdfAttribute(TextFormulaAttribute.ATTRIBUTE_NAME)) {
                result.put(TextExpressionElement.class, TextExpressionElement.class.cast(node));
            } else if (TextTextInputElement.class.isInstance(node)) {
                // Text inputs, and the database, conditional, hidden, script, macro, DDE and
                // measure kinds below, are collected with no attribute test.
                result.put(TextTextInputElement.class, TextTextInputElement.class.cast(node));
            } else if (TextDatabaseDisplayElement.class.isInstance(node)) {
                result.put(TextDatabaseDisplayElement.class, TextDatabaseDisplayElement.class.cast(node));
            } else if (TextDatabaseRowNumberElement.class.isInstance(node)) {
                result.put(TextDatabaseRowNumberElement.class, TextDatabaseRowNumberElement.class.cast(node));
            } else if (TextDatabaseNameElement.class.isInstance(node)) {
                result.put(TextDatabaseNameElement.class, TextDatabaseNameElement.class.cast(node));
            } else if (TextConditionalTextElement.class.isInstance(node)) {
                result.put(TextConditionalTextElement.class, TextConditionalTextElement.class.cast(node));
            } else if (TextHiddenTextElement.class.isInstance(node)) {
                result.put(TextHiddenTextElement.class, TextHiddenTextElement.class.cast(node));
            } else if (TextScriptElement.class.isInstance(node)) {
                result.put(TextScriptElement.class, TextScriptElement.class.cast(node));
            } else if (TextExecuteMacroElement.class.isInstance(node)) {
                result.put(TextExecuteMacroElement.class, TextExecuteMacroElement.class.cast(node));
            } else if (TextHiddenParagraphElement.class.isInstance(node)) {
                result.put(TextHiddenParagraphElement.class, TextHiddenParagraphElement.class.cast(node));
            } else if (TextDdeConnectionElement.class.isInstance(node)) {
                result.put(TextDdeConnectionElement.class, TextDdeConnectionElement.class.cast(node));
            } else if (TextMeasureElement.class.isInstance(node)) {
                result.put(TextMeasureElement.class, TextMeasureElement.class.cast(node));
            } else if (DrawImageElement.class.isInstance(node) && ((OdfElement) node).hasOdfAttribute(XlinkHrefAttribute.ATTRIBUTE_NAME)
                    && !((OdfElement) node).getOdfAttributeValue(XlinkHrefAttribute.ATTRIBUTE_NAME).startsWith("Pictures")
                    && !((OdfElement) node).getOdfAttributeValue(XlinkHrefAttribute.ATTRIBUTE_NAME).startsWith("./")) {
                // Images linked from outside the package
                result.put(DrawImageElement.class, DrawImageElement.class.cast(node));
            } else if (OfficeBinaryDataElement.class.isInstance(node)) {
                // Inline binary data is collected, but sanitize leaves it in place and hasFields
                // ignores it.
                result.put(OfficeBinaryDataElement.class
                        , OfficeBinaryDataElement.class.cast(node));
            } else if (DrawObjectElement.class.isInstance(node) && ((OdfElement) node).hasOdfAttribute(XlinkHrefAttribute.ATTRIBUTE_NAME)
                    && !((OdfElement) node).getOdfAttributeValue(XlinkHrefAttribute.ATTRIBUTE_NAME).startsWith("./")) {
                // Objects count when their xlink:href does not start with "./"; unlike images, an
                // href starting with "Pictures" still counts. Images above count only with an href
                // that starts with neither "Pictures" nor "./": "../logo.png" counts,
                // "Pictures/logo.png" does not, and an image with no href never counts.
                result.put(DrawObjectElement.class, DrawObjectElement.class.cast(node));
            } else if (DrawObjectOleElement.class.isInstance(node)) {
                result.put(DrawObjectOleElement.class, DrawObjectOleElement.class.cast(node));
            } else if (DrawAppletElement.class.isInstance(node)) {
                result.put(DrawAppletElement.class, DrawAppletElement.class.cast(node));
            } else if (DrawPluginElement.class.isInstance(node)) {
                result.put(DrawPluginElement.class, DrawPluginElement.class.cast(node));
            } else if (DrawAElement.class.isInstance(node)) {
                result.put(DrawAElement.class, DrawAElement.class.cast(node));
            } else if (DrawImageMapElement.class.isInstance(node)) {
                result.put(DrawImageMapElement.class, DrawImageMapElement.class.cast(node));
            } else if (DrawAreaRectangleElement.class.isInstance(node)) {
                result.put(DrawAreaRectangleElement.class, DrawAreaRectangleElement.class.cast(node));
            } else if (DrawAreaCircleElement.class.isInstance(node)) {
                result.put(DrawAreaCircleElement.class, DrawAreaCircleElement.class.cast(node));
            } else if (DrawAreaPolygonElement.class.isInstance(node)) {
                result.put(DrawAreaPolygonElement.class, DrawAreaPolygonElement.class.cast(node));
            }

            // Runs for every child, matched or not, and appends the subtree's entries after the
            // child's own entry, which gives document pre-order.
            result.putAll(collectFields(node));
        }

        // An empty map, never null, when nothing matches.
        return result;
    }

    /**
     * Depth-first search that returns true at the first descendant sanitize would unwrap or
     * remove. Unlike collectFields it does not descend into a matched node, because one hit is
     * enough.
     */
    public static boolean hasFields(Node parentNode) throws Exception {
        boolean result = false;

        if (parentNode.getChildNodes().getLength() == 0) {
            return result;
        }

        for (int i = 0; i < parentNode.getChildNodes().getLength(); i++) {
            Node node = parentNode.getChildNodes().item(i);

            // Any test changed here must be mirrored in collectFields and in sanitize's dispatch
            // lists, or OdfFormatInspector.check and sanitize will disagree about the same
            // document.
            if ((TextDateElement.class.isInstance(node) && (!((OdfElement) node).hasOdfAttribute(TextFixedAttribute.ATTRIBUTE_NAME)
                    || (((OdfElement) node).hasOdfAttribute(TextFixedAttribute.ATTRIBUTE_NAME)
                    && !((TextFixedAttribute) ((OdfElement) node).getOdfAttribute(TextFixedAttribute.ATTRIBUTE_NAME)).booleanValue())))
                    || (TextTimeElement.class.isInstance(node) && (!((OdfElement) node).hasOdfAttribute(TextFixedAttribute.ATTRIBUTE_NAME)
                    || (((OdfElement) node).hasOdfAttribute(TextFixedAttribute.ATTRIBUTE_NAME)
                    && !((TextFixedAttribute) ((OdfElement) node).getOdfAttribute(TextFixedAttribute.ATTRIBUTE_NAME)).booleanValue())))
                    || (TextFileNameElement.class.isInstance(node) && (!((OdfElement) node).hasOdfAttribute(TextFixedAttribute.ATTRIBUTE_NAME)
                    || (((OdfElement) node).hasOdfAttribute(TextFixedAttribute.ATTRIBUTE_NAME)
                    && !((TextFixedAttribute) ((OdfElement) node).getOdfAttribute(TextFixedAttribute.ATTRIBUTE_NAME)).booleanValue())))
                    || (TextVariableSetElement.class.isInstance(node)
                    && ((OdfElement) node).hasOdfAttribute(TextFormulaAttribute.ATTRIBUTE_NAME))
                    || (TextExpressionElement.class.isInstance(node)
                    && ((OdfElement) node).hasOdfAttribute(TextFormulaAttribute.ATTRIBUTE_NAME))
                    || TextTextInputElement.class.isInstance(node)
                    || TextDatabaseDisplayElement.class.isInstance(node)
                    || TextDatabaseRowNumberElement.class.isInstance(node)
                    || TextDatabaseNameElement.class.isInstance(node)
                    || TextConditionalTextElement.class.isInstance(node)
                    || TextHiddenTextElement.class.isInstance(node)
                    || TextScriptElement.class.isInstance(node)
                    || TextExecuteMacroElement.class.isInstance(node)
                    || TextHiddenParagraphElement.class.isInstance(node)
                    || TextDdeConnectionElement.class.isInstance(node)
                    || (DrawImageElement.class.isInstance(node) && ((OdfElement) node).hasOdfAttribute(XlinkHrefAttribute.ATTRIBUTE_NAME)
                    && !((OdfElement) node).getOdfAttributeValue(XlinkHrefAttribute.ATTRIBUTE_NAME).startsWith("Pictures")
                    && !((OdfElement) node).getOdfAttributeValue(XlinkHrefAttribute.ATTRIBUTE_NAME).startsWith("./"))
                    || (DrawObjectElement.class.isInstance(node) && ((OdfElement) node).hasOdfAttribute(XlinkHrefAttribute.ATTRIBUTE_NAME)
                    && !((OdfElement) node).getOdfAttributeValue(XlinkHrefAttribute.ATTRIBUTE_NAME).startsWith("./"))
                    || DrawObjectOleElement.class.isInstance(node)
                    || DrawAppletElement.class.isInstance(node)
                    || DrawPluginElement.class.isInstance(node)) {
                // Found field
                result = true;
            } else {
                // A node that does not match is searched recursively; a false from its subtree
                // lets the loop go on to later siblings.
                result = hasFields(node);
            }

            // Stops at the first hit, so no later sibling is visited; a paragraph whose second
            // child is a macro field stops there.
            if (result) {
                return result;
            }
        }

        return result;
    }

    /**
     * Parses the bytes and searches only from the content DOM root; load failures propagate to the
     * caller, where OdfFormatInspector.check turns them into a cannot-read result.
     */
    static boolean hasFields(byte[] bytes) throws Exception {
        OdfTextDocument oDoc = OdfTextDocument.loadDocument(new ByteArrayInputStream(bytes));
        OdfContentDom contentRoot = oDoc.getContentDom();
        return hasFields(contentRoot.getRootElement());
    }
}
