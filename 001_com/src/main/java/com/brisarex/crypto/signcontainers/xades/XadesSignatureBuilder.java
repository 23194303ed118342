/*
 * Collects the settings for producing a XAdES signature on top of the shared signer settings: the
 * form, canonicalization profile, detached flag and documents to sign. Setters return the builder
 * for chaining, and the document list grows with each addDocuments call.
 */
package com.brisarex.crypto.signcontainers.xades;



import com.brisarex.model.document.DocumentInfo;
import com.brisarex.dortara.xml.XmlUtil;

import com.brisarex.dortara.crypto.Canonicalizer;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;

public class XadesSignatureBuilder extends AbstractXadesBuilder<XadesSignatureBuilder>
{

    protected Document document;
    protected XadesFormEnum form = XadesFormEnum.Enveloping;
    protected String profile = Canonicalizer.DEFAULT_METHOD;
    protected boolean detached = false;
    protected List<DocumentInfo> documents = new LinkedList<DocumentInfo>();

    /**
     * Creates a new builder holding a document with an empty placeholder element.
     */
    public XadesSignatureBuilder()
    {
        // If document creation fails, the error is only logged and document may be left null.
        try
        {
            this.document = XmlUtil.createDocument();
            document.appendChild(document.createElement("empty"));
        }
        catch (Exception ex)
        {
            Logger.getLogger(XadesBuilderLogger.class.getName()).log(Level.SEVERE, null, ex);

        }

    }

    /**
     * @param detached boolean
     * @return XadesSignatureBuilder
     */
    public XadesSignatureBuilder setDetached(boolean detached)
    {
        // Boxing selects the Boolean overload, which stores the flag.
        this.setDetached(Boolean.valueOf(detached));
        return self();
    }

    public void setDetached(Boolean detached)
    {
        // A null Boolean counts as false.
        if (detached != null && detached)
            this.detached = true;
        else
            this.detached = false;
    }

    public XadesSignatureBuilder addDocuments(List<DocumentInfo> documents)
    {
        if (documents == null)
        {
            throw new IllegalArgumentException("documents could not be null");
        }

        // Appends to any documents added earlier, so an empty list changes nothing.
        this.documents.addAll(documents);
        return self();
    }

    public boolean isDetached()
    {
        return this.detached;
    }

    public List<DocumentInfo> getDocuments()
    {
        // Returns the internal list itself, so changes made by the caller affect the builder.
        return this.documents;
    }

}
