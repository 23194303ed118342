package com.brisarex.crypto.signcontainers.cms;

/**
 * Parameters of a CMS signature; the signature policy OID may be null for no policy.
 */
public class CmsSignParams {

    private final String policyOid;

    public CmsSignParams(String policyOid) {
        this.policyOid = policyOid;
    }

    public String getPolicyOid() {
        return policyOid;
    }
}
