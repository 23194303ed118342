/*
 * Supplies the namespace-to-prefix map used when serializing XAdES documents, through one lazily
 * created shared instance. Each call to createPrefixMap builds a new map, so a caller can change
 * its own map without affecting other callers.
 */
package com.brisarex.crypto.signcontainers.xades;

import com.brisarex.dortara.xml.serialization.NSPrefixMap;

public class XadesNamespaces {
    private static XadesNamespaces instance;

    public static XadesNamespaces getInstance() {
        if(instance == null)
            instance = new XadesNamespaces();
        return instance;
    }

    private XadesNamespaces()
    {
    }

    public NSPrefixMap createPrefixMap()
    {
        NSPrefixMap nsMap = new NSPrefixMap();
        // The three versions of the data-signatures namespace share one prefix. So do the three
        // versions of the base format namespace and the two data-container versions.
        nsMap.put("http://www.ditec.sk/ep/signature_formats/xades_zep_data_signatures/v1.0", "xzepds");
        nsMap.put("http://www.ditec.sk/ep/signature_formats/xades_zep_data_signatures/v1.1", "xzepds");
        nsMap.put("http://www.ditec.sk/ep/signature_formats/xades_zep_data_signatures/v2.0", "xzepds");
        nsMap.put("http://www.ditec.sk/ep/signature_formats/xades_zep/v1.0", "xzep");
        nsMap.put("http://www.ditec.sk/ep/signature_formats/xades_zep/v1.1", "xzep");
        nsMap.put("http://www.ditec.sk/ep/signature_formats/xades_zep/v2.0", "xzep");
        nsMap.put("http://uri.etsi.org/02918/v1.2.1#","asic");
        nsMap.put("http://www.w3.org/2000/09/xmldsig#", "ds");
        nsMap.put("http://uri.etsi.org/01903/v1.3.2#", "xades");
        nsMap.put("http://uri.etsi.org/01903/v1.4.1#", "xadesv141");
        nsMap.put("http://data.gov.sk/def/container/xmldatacontainer+xml/1.0", "xdc");
        nsMap.put("http://data.gov.sk/def/container/xmldatacontainer+xml/1.1", "xdc");
        return nsMap;
    }
}
