/*
 * Holds a trusted item's raw bytes and type, and computes and caches a digest of them on first
 * request. Schema and transformation items are first canonicalized with inclusive canonical XML
 * without comments, so that formatting and comments do not change their digest. Items of any other
 * type are digested exactly as given. A validity flag is kept apart from the digest and stays null
 * until setValid is called.
 */
package com.brisarex.model.verify;

import generated.TrustedItemType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.CanonicalizerSpi;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315OmitComments;
import org.apache.xml.security.parser.XMLParserException;
import org.xml.sax.SAXException;

import com.brisarex.dortara.crypto.DigestUtil;

public class TrustedItemDigest
{
    private final TrustedItemType type;
    private final byte[] data;
    /**
     * Stays null until the first getDigest call; after that the same cached array is returned, so
     * callers that change it change the cached value too.
     */
    private byte[] digest;
    /**
     * Boxed so that null can mean that no validity result has been recorded yet.
     */
    private Boolean valid; 
    
    public TrustedItemDigest(byte[] data, TrustedItemType type)
    {
        this.data = data;
        this.type = type;
    }
    
    public byte[] getData()
    {
        return data;
    }
    
    public TrustedItemType getType()
    {
        return type;
    }
    
    public byte[] getDigest() throws ParserConfigurationException, IOException, SAXException, NoSuchAlgorithmException
    {
        if(digest == null)
        {
            // Local copy shadows the field so the stored input bytes are never replaced by their
            // canonical form.
            byte[] data = getData();
            if(getType() == TrustedItemType.TRUSTED_SCHEMA || getType() == TrustedItemType.TRUSTED_TRANSFORMATION)
            {
                CanonicalizerSpi cmzSpi = new Canonicalizer20010315OmitComments();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                    
                try
                {
                    // Any parse or canonicalization failure is rethrown as an unchecked
                    // RuntimeException, so nothing is cached and the next call tries again.
                    cmzSpi.engineCanonicalize(data, os, true);
                }
                catch (XMLParserException | CanonicalizationException e)
                {
                    throw new RuntimeException(e);
                }
                    
                // The canonical bytes are digested exactly as produced.
                data = os.toByteArray();
            }
            
            digest = DigestUtil.computeDigest(data);
        }
        return digest;
    }
    
    public void setValid(boolean valid)
    {
        this.valid = valid;
    }
    
    public Boolean getValid()
    {
        return valid;
    }
    
}
