/*
 * Writes an OCSP response to an OutputWriter as an "Ocsp" section with a "responseData" part
 * (version, production time, responder, one section per single response) and a "signature" part
 * (signature value, algorithm name, embedded certificates). Nearly every field is read through
 * SafeCall, which turns any exception into null, and the write helpers skip nulls, so a missing or
 * malformed field simply drops out of the output.
 */
package com.brisarex.crypto.formatters;

import com.brisarex.common.AesUtils;

import java.util.Enumeration;

import ocsp.OcspResponse;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ocsp.SingleResponse;

public class OcspFormatter extends BaseFormatter {
    public OcspFormatter(OutputWriter writer) {
        super(writer);
    }

    protected void writeOcspResponse(OcspResponse value) {
        openSection("Ocsp");

        openSection("responseData");
        writeText("version", SafeCall.call(() -> value.getBasicResponse().getTbsResponseData().getVersion().toString()));
        writeDate("producedAt", SafeCall.call(() -> value.getBasicResponse().getTbsResponseData().getProducedAt().getDate()));
        writeText("responderId", SafeCall.call(() -> value.getBasicResponse().getTbsResponseData().getResponderID().getName().toString()));

        // The responses enumeration is not wrapped in SafeCall; the certificates enumeration is,
        // so a response without certificates leaves that section empty.
        Enumeration responses = value.getBasicResponse().getTbsResponseData().getResponses().getObjects();
        while (responses.hasMoreElements()) {
            openSection("response");
            writeSingleResponse((ASN1Encodable) responses.nextElement());
            closeSection();
        }
        closeSection();

        openSection("signature");
        writeText("signatureValue", SafeCall.call(() -> AesUtils.encodeBase64(value.getBasicResponse().getSignature().getBytes())));
        // A null OID from SafeCall is normally not registered, so findEntry returns null as the
        // name and writeText skips it.
        writeOidName("signatureAlgorithm", SafeCall.call(() -> value.getBasicResponse().getSignatureAlgorithm().getAlgorithm().toString()));

        openSection("certificates");
        Enumeration certs = SafeCall.call(() -> value.getBasicResponse().getCerts().getObjects());
        while (certs != null && certs.hasMoreElements()) {
            writeCertificateValue(((ASN1Encodable) certs.nextElement()).toASN1Primitive());
        }
        // These three closes end, in turn, the certificates, signature and outer Ocsp sections.
        closeSection();
        closeSection();

        closeSection();
    }

    /**
     * Each field is fetched separately, so one failing field does not stop the others. Next update
     * is optional; when it is absent, the call fails inside SafeCall and no entry is written.
     */
    private void writeSingleResponse(ASN1Encodable value) {
        SingleResponse singleResponse = SingleResponse.getInstance(value);

        writeText("certID", SafeCall.call(() -> String.valueOf(singleResponse.getCertID().getSerialNumber().getValue())));
        writeDate("nextUpdate", SafeCall.call(() -> singleResponse.getNextUpdate().getDate()));
        writeDate("thisUpdate", SafeCall.call(() -> singleResponse.getThisUpdate().getDate()));
        writeText("certStatus", SafeCall.call(() -> certStatusName(singleResponse.getCertStatus().getTagNo())));
    }

    /**
     * Maps the certificate status choice tag to a label: 0 is GOOD, 1 is REVOKED, 2 is UNKNOWN,
     * and any other tag is "[NA]".
     */
    private String certStatusName(int tagNo) {
        switch (tagNo) {
            case 0:
                return "GOOD";
            case 1:
                return "REVOKED";
            case 2:
                return "UNKNOWN";
        }

        return "[NA]";
    }

    private void writeCertificateValue(ASN1Primitive value) {
        writeText("certificateValue", SafeCall.call(() -> AesUtils.encodeBase64(value.getEncoded())));
    }

    @Override
    protected void formatValue(Object value) {
        writeOcspResponse((OcspResponse) value);
    }

    public static class SafeCall {
        @FunctionalInterface
        public interface ThrowingSupplier<T> {
            T get() throws Exception;
        }

        /**
         * Catches Exception only, so Errors still propagate; callers must treat null as
         * unavailable, which also covers genuinely null results.
         */
        public static <T> T call(ThrowingSupplier<T> supplier) {
            try {
                return supplier.get();
            } catch (Exception ex) {
                return null;
            }
        }
    }
}
