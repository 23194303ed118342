/*
 * Holds XAdES-SK signing settings (signer name, policy id and format version), with the version
 * defaulting to V1_1.
 */
package com.brisarex.dortara.web.common;

import com.brisarex.crypto.signcontainers.xades.xades_sk.XadesSkVersion;

public class XadesSkConfig {
    private String signerName;
    private String policyId;
    private XadesSkVersion version;
    private ValidationChecks validationChecks = null;
    private static final XadesSkVersion defaultVersion = XadesSkVersion.V1_1;

    public XadesSkConfig() {
        // Chains to the five-argument constructor, passing null for every text argument and
        // defaultVersion for the version.
        this(null, null, null, null, defaultVersion);
    }

    public XadesSkConfig(String signerName, String policyId, String policyDescription, String signatureProductionPlace, XadesSkVersion version) {
        this.signerName = signerName;
        this.policyId = policyId;
        this.version = version;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public void setVersion(XadesSkVersion version) {
        // Null is accepted here and replaces the V1_1 default.
        this.version = version;
    }

}
