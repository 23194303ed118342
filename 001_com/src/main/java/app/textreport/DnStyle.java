/*
 * Renders an X.500 name as its RDNs, in the order the name holds them, joined by a separator the
 * caller chooses and spelled with the strict Bouncy Castle attribute names.
 */
package app.textreport;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStrictStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

public class DnStyle extends BCStrictStyle {
    private String prefix;

    public DnStyle(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String toString(X500Name dn) {
        StringBuffer buffer = new StringBuffer();
        boolean first = true;

        RDN[] rdns = dn.getRDNs();

        // The separator goes only between RDNs: with prefix "; " and RDNs CN=A and O=B the result
        // is "CN=A; O=B", and a name with no RDNs yields an empty string.
        for (int i = 0; i < rdns.length; i++) {
            if (first) {
                first = false;
            } else {
                buffer.append(prefix);
            }
            IETFUtils.appendRDN(buffer, rdns[i], defaultSymbols);
        }

        return buffer.toString();
    }
}
