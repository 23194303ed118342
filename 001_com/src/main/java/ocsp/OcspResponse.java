/*
 * Wraps DER-encoded OCSP response bytes in a Bouncy Castle OCSPResp, parsed once at construction,
 * and gives access to the basic response inside it. getBasicResponse decodes the embedded response
 * octets on first use and caches the result. findSingleResponse builds on that to scan the single
 * responses for a certificate's serial number.
 */
package ocsp;

import java.io.IOException;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.ResponseData;
import org.bouncycastle.asn1.ocsp.SingleResponse;
import org.bouncycastle.cert.ocsp.OCSPResp;

public class OcspResponse
{
    private final OCSPResp response;
    /**
     * Filled by the first getBasicResponse call that finds responseBytes; stays null while none
     * are present.
     */
    private BasicOCSPResponse basicResponse = null;

    public OcspResponse(byte[] bytes)
    {
        try
        {
            this.response = new OCSPResp(bytes);
        }
        catch (IOException e)
        {
            // A malformed encoding becomes an unchecked exception, so callers of the constructor
            // and parse need no checked handling.
            throw new RuntimeException("Could not parse OCSPResponse", e);
        }
    }

    public OCSPResp getResponse2()
    {
        return response;
    }

    public BasicOCSPResponse getBasicResponse()
    {
        // OCSP allows responseBytes to be absent, so this returns null rather than dereferencing
        // it.
        if (response.toASN1Structure().getResponseBytes() == null)
        {
            return null;
        }
        if (basicResponse == null)
        {
            // Decodes the octets as a BasicOCSPResponse whatever the responseType says; later
            // calls reuse this object.
            basicResponse = BasicOCSPResponse.getInstance(response.toASN1Structure().getResponseBytes().getResponse().getOctets());
        }
        return basicResponse;
    }

    public boolean isBasic()
    {
        if (response.toASN1Structure().getResponseBytes() == null)
        {
            return false;
        }
        // Only the id-pkix-ocsp-basic type counts as basic.
        if (OCSPObjectIdentifiers.id_pkix_ocsp_basic.equals(response.toASN1Structure().getResponseBytes().getResponseType()))
        {
            return true;
        }
        return false;
    }

    /**
     * If this is a basic OCSPResponse, find the SingleResponse object for the {@link com.brisarex.dortara.x509.CertificateHolder}.
     *
     * @param certificate the certificate whose serial number is looked up
     *
     * @return null if not found
     */
    public SingleResponse findSingleResponse(com.brisarex.dortara.x509.CertificateHolder certificate)
    {
        BasicOCSPResponse basic = getBasicResponse();
        if (basic == null)
        {
            return null;
        }
        ResponseData tbsResponseData = basic.getTbsResponseData();
        if (tbsResponseData == null)
        {
            return null;
        }
        // Returns the first entry whose CertID serial equals the certificate's; matching uses the
        // serial number alone.
        for (int i = 0; i < tbsResponseData.getResponses().size(); i++)
        {
            SingleResponse instance = SingleResponse.getInstance(tbsResponseData.getResponses().getObjectAt(i));
            if (instance.getCertID().getSerialNumber().getValue().equals(certificate.getSerialNumber().getValue()))
            {
                return instance;
            }
        }
        return null;
    }

    /**
     * Same as the constructor, including its exception on bad bytes.
     */
    public static OcspResponse parse(byte[] bytes)
    {
        return new OcspResponse(bytes);
    }
}
