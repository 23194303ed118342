/*
 * Scans a signature's KeyInfo once, in the constructor, and gathers the X509Certificate items
 * found inside its X509Data entries into a single X509DataHolder. The holder exists only when at
 * least one X509Data is present, so hasX509Data tells "no X509Data" apart from "X509Data without
 * certificates". Other KeyInfo content and non-certificate X509Data content are skipped.
 */
package properties;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * The X509Data of a signature's KeyInfo; a null KeyInfo has none.
 */
public class KeyInfoHolder {

    /**
     * The certificates found in the X509Data elements, in document order.
     */
    public static class X509DataHolder {
        /**
         * Only the enclosing constructor fills this list, and getCertificates returns it without a
         * copy.
         */
        private final List<X509Certificate> certificates = new ArrayList<>();

        public boolean hasCertificates() {
            return !certificates.isEmpty();
        }

        public List<X509Certificate> getCertificates() {
            return certificates;
        }
    }

    private final X509DataHolder x509Data;

    public KeyInfoHolder(KeyInfo keyInfo) {
        X509DataHolder data = null;
        if (keyInfo != null) {
            for (Object o : keyInfo.getContent()) {
                if (o instanceof X509Data) {
                    // The holder is created lazily, so several X509Data elements share it and
                    // their certificates are appended in document order.
                    if (data == null) {
                        data = new X509DataHolder();
                    }
                    for (Object c : ((X509Data) o).getContent()) {
                        if (c instanceof X509Certificate) {
                            data.certificates.add((X509Certificate) c);
                        }
                    }
                }
            }
        }
        // This stays null when keyInfo is null or holds no X509Data, and getX509Data then returns
        // null.
        this.x509Data = data;
    }

    public boolean hasX509Data() {
        return x509Data != null;
    }

    public X509DataHolder getX509Data() {
        return x509Data;
    }
}
