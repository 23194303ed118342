/*
 * Wraps one certificate and answers whether its certificate policies extension lists particular
 * child arcs of an ETSI policy root. Each query maps the policy entries to their identifiers
 * afresh and tests membership, so nothing is cached between calls.
 */
package timestamptype;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.stream.Collectors;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.PolicyInformation;
import com.brisarex.dortara.x509.CertificateHolder;

public class TimestampTypeInfo {

    private final CertificateHolder certificate;

    /**
     * Private, so instances come only from create.
     */
    private TimestampTypeInfo(CertificateHolder certificate) {
        this.certificate = certificate;
    }

    public static TimestampTypeInfo create(CertificateHolder cert) {
        return new TimestampTypeInfo(cert);
    }

    /**
     * branch appends one arc, so branchOne is 0.4.0.194112.1.1 and allBranches holds arcs 0 to 4
     * in order.
     */
    static final ASN1ObjectIdentifier etsiRoot = new ASN1ObjectIdentifier("0.4.0.194112.1");
    static final ASN1ObjectIdentifier branchZero = etsiRoot.branch("0");
    static final ASN1ObjectIdentifier branchOne = etsiRoot.branch("1");
    static final ASN1ObjectIdentifier branchTwo = etsiRoot.branch("2");
    static final ASN1ObjectIdentifier branchThree = etsiRoot.branch("3");
    static final ASN1ObjectIdentifier branchFour = etsiRoot.branch("4");
    private static final ImmutableList<ASN1ObjectIdentifier> allBranches = new ImmutableList.Builder<ASN1ObjectIdentifier>()
            .add(branchZero).add(branchOne).add(branchTwo).add(branchThree).add(branchFour).build();

    public boolean hasTypeOne() {
        List<ASN1ObjectIdentifier> policies = certificate.getExtensions().getCertificatePolicies().stream().map(PolicyInformation::getPolicyIdentifier).collect(Collectors.toList());
        if (policies != null) {
            // The lookup builds its identifier from CertificateHolder.etsiRoot, not from the constants
            // in this class.
            return policies.contains(etsiRoot.branch("1"));
        }
        return false;
    }

    public boolean hasTypeTwo() {
        List<ASN1ObjectIdentifier> policies = certificate.getExtensions().getCertificatePolicies().stream().map(PolicyInformation::getPolicyIdentifier).collect(Collectors.toList());
        if (policies != null) {
            // Same lookup with arc 2; a certificate reports both types when both policies are
            // listed.
            return policies.contains(etsiRoot.branch("2"));
        }
        return false;
    }
}
