/*
 * Request message asking for the OCSP status of one certificate. It holds the certificate, its
 * issuer and the responder address. buildRequest encodes a single-certificate OCSP request from
 * the two certificates, asking the responder for the basic response type. Any failure while
 * building is logged and yields null instead of an exception.
 */
package network;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;
import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.msgfw.enums.MessageType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;

public class ObtainOcspRequest extends OutgoingMessage
{
    private static final Logger LOGGER = LogManager.getLogger(ObtainOcspRequest.class);
    private final CertificateHolder certificate;
    private final CertificateHolder issuerCertificate;
    private final String address;

    public ObtainOcspRequest(long transactionId, MessageLoopThread responseReceiver,
                             CertificateHolder certificate, CertificateHolder issuerCertificate, String address)
    {
        super(transactionId, responseReceiver, MessageType.obtainOcsp_request);
        this.certificate = certificate;
        this.issuerCertificate = issuerCertificate;
        this.address = address;
    }

    public byte[] buildRequest()
    {
        try
        {
            // Bouncy Castle's lightweight provider supplies the digest calculator for the fixed
            // algorithm identifier. The calculator hashes the issuer's name and key, as the OCSP
            // CertID structure requires.
            DigestCalculator digCalc = new BcDigestCalculatorProvider().get(new AlgorithmIdentifier(new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1")));
            // The issuer certificate supplies the name and key hashes, and the target certificate
            // supplies only its serial number.
            CertificateID id = new CertificateID(digCalc, issuerCertificate.toX509CertificateHolder(), certificate.getSerialNumber().getValue());
            OCSPReqBuilder requestBuilder = new OCSPReqBuilder();
            requestBuilder.addRequest(id);
            // Builds the acceptable-responses extension, listing only the basic OCSP response
            // type. It is marked non-critical, so a responder may ignore it.
            DERSequence sequence = new DERSequence(OCSPObjectIdentifiers.id_pkix_ocsp_basic);
            Extension extension = new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_response, false, sequence.getEncoded());
            Extensions extensions = new Extensions(extension);
            requestBuilder.setRequestExtensions(extensions);
            return requestBuilder.build().getEncoded();
        }
        catch (Exception e)
        {
            // The exception is only logged, so a caller of buildRequest receives null and must
            // check for it before sending.
            LOGGER.error("Could not create OCSP request", e);
        }
        return null;
    }

    public String getAddress()
    {
        return address;
    }
}
