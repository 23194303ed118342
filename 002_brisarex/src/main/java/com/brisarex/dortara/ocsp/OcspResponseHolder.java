package com.brisarex.dortara.ocsp;

import com.brisarex.dortara.x509.CertificateHolder;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.OtherRevocationInfoFormat;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.ResponseData;
import org.bouncycastle.asn1.ocsp.SingleResponse;
import org.bouncycastle.cert.ocsp.OCSPResp;

/**
 * Parses an OCSP response once and offers views of it for matching and embedding.
 */
public class OcspResponseHolder {
	private final OCSPResp ocspResp;
	private BasicOCSPResponse basicOcspResponse = null;
	
	/**
	 * Parse failure becomes an unchecked exception, so callers are not forced to handle
	 * IOException.
	 */
	public OcspResponseHolder(byte[] ocspResponse) {
		try {
			this.ocspResp = new OCSPResp(ocspResponse);
		} catch (IOException ex) {
			throw new RuntimeException("Could not parse OCSPResponse", ex);
		}
	}

	public OCSPResp toOCSPResp(){
		return this.ocspResp;
	}
	
	/**
	 * Convert OCSP Response into BasicOCSPResponse (has to be null check)
	 * @return BasicOCSPResponse
	 */
	public BasicOCSPResponse toBasicOCSPResponse(){
		// Responses without responseBytes, such as error statuses, yield null here instead of
		// throwing.
		if(this.ocspResp.toASN1Structure().getResponseBytes() == null){//empty response
			return null;
		}

		// The decoded basic response is cached, so later calls reuse the same instance.
		if(this.basicOcspResponse == null){
			this.basicOcspResponse = BasicOCSPResponse.getInstance(this.ocspResp.toASN1Structure().getResponseBytes().getResponse().getOctets());
		}

		return this.basicOcspResponse;
	}
	
		
	/**
	 * Wraps the OCSP response as OtherRevocationInfoFormat
 	 */
	public OtherRevocationInfoFormat toOtherRevocationInfoFormat(){
		// Wraps the full OCSPResponse, not just the basic part, under the CMS OCSP revocation-info
		// OID.
		return new OtherRevocationInfoFormat(CMSObjectIdentifiers.id_ri_ocsp_response,
				this.ocspResp.toASN1Structure());
	}
	
	/**
	 * Check for ResponseType OID
	 * @return true if OCSPResponseType == BasicOCSPResponseType OID
	 */
	public boolean isBasicOCSPResponseType() {
		if (this.ocspResp.toASN1Structure().getResponseBytes() == null) {
			return false;
		}
		if (OCSPObjectIdentifiers.id_pkix_ocsp_basic.equals(this.ocspResp.toASN1Structure().getResponseBytes().getResponseType())) {
			return true;
		}
		return false;
	}

	/**
	 * Method to identify the SingleResponse for a certificate in the response
	 * @param certificate CertificateHolder instance of the regarded certificate
	 * @return null if not found or SingleResponse instance
	 */
	public SingleResponse findSingleResponse(CertificateHolder certificate){
		BasicOCSPResponse basicResponse = this.toBasicOCSPResponse();
		if(basicResponse == null){//empty response
			return null;
		}
		ResponseData responseData = basicResponse.getTbsResponseData();
		if(responseData == null){//empty response
			return null;
		}

		// Matches on serial number only, not issuer hashes, so the first entry with an equal
		// serial wins.
		for(int i = 0;i < responseData.getResponses().size();i++){
			ASN1Encodable next = responseData.getResponses().getObjectAt(i);
			SingleResponse singleResponse = SingleResponse.getInstance(next);
			
			CertID certId = singleResponse.getCertID();

			//is correct certificate - ocsp response found
			if(certId.getSerialNumber().getValue().equals(certificate.getSerialNumber().getValue()))
				return singleResponse;
		}
		
		return null;
	}

	/**
	 * Only calls the constructor, so invalid bytes still throw RuntimeException.
	 */
	public static OcspResponseHolder parse(byte[] loadByteData_unchecked) {
		return new OcspResponseHolder(loadByteData_unchecked);
	}
	
	
}
