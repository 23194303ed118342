package com.brisarex.crypto.signcontainers.xades;

import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers shared by the XAdES builder and validators.
 */
public class XadesBuilderLogger {

    private XadesBuilderLogger() {
    }

    /**
     * Registers every "Id" attribute under root as an XML ID in the context, so that same-document
     * references ("#id") to signed properties and objects can be dereferenced.
     */
    public static void prepareContext(DOMValidateContext context, Element root) {
        // Only an "Id" attribute with no namespace is registered; "ID" or a prefixed "Id" is not.
        if (root.hasAttributeNS(null, "Id")) {
            context.setIdAttributeNS(root, null, "Id");
        }
        // Recursion goes as deep as the elements are nested; text and comment nodes are skipped.
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                prepareContext(context, (Element) child);
            }
        }
    }
}
