/*
 * Pairs an OID string with a Bouncy Castle CMS Attribute. The pair is immutable, and toString
 * prints both.
 */
package signature.attribute;

import org.bouncycastle.asn1.cms.Attribute;

public class OidAttribute {
    private final String oid;
    private final Attribute value;

    public OidAttribute(String oid, Attribute value) {
        this.oid = oid;
        this.value = value;
    }

    public String getOid() {
        return oid;
    }

    public Attribute getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Oid: " + oid + " Value: " + value;
    }
}
