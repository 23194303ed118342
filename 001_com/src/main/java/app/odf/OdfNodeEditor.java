/*
 * Three DOM edits that OdfFieldSanitizer.sanitize applies to groups of collected elements: flatten
 * the parent to its text, delete the element, or pick one of these per element by xlink:href. Each
 * edit skips elements whose parent is null, so detached elements are ignored.
 */
package app.odf;

import java.util.Collection;

import org.odftoolkit.odfdom.dom.attribute.xlink.XlinkHrefAttribute;
import org.odftoolkit.odfdom.pkg.OdfElement;

public class OdfNodeEditor {

    /**
     * Elements that have an xlink:href are deleted with their subtree; every other element has its
     * parent flattened.
     */
    public static void removeOrUnwrap(Collection<OdfElement> elements) {
        for (OdfElement el : elements) {
            if (el.getParentNode() != null) {
                if (!el.hasOdfAttribute(XlinkHrefAttribute.ATTRIBUTE_NAME)) {
                    // Replace the parent's children with their plain text
                    el.getParentNode().setTextContent(el.getParentNode().getTextContent());
                } else {
                    // Remove node and whatever it contains
                    el.getParentNode().removeChild(el);
                }
            }
        }
    }

    public static void unwrap(Collection<OdfElement> elements) {
        for (OdfElement el : elements) {
            if (el.getParentNode() != null) {
                // Replace the parent's children with their plain text
                el.getParentNode().setTextContent(el.getParentNode().getTextContent());
            }
        }
    }

    /**
     * removeChild detaches the element, so a later pass over the same collection finds a null
     * parent and skips it.
     */
    public static void remove(Collection<OdfElement> elements) {
        for (OdfElement el : elements) {
            if (el.getParentNode() != null) {
                el.getParentNode().removeChild(el);
            }
        }
    }
}
