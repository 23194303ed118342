/*
 * Sorts the mixed content of a XAdES UnsignedSignatureProperties into separate byte-array lists in
 * one pass in the constructor. Each JAXB element is routed by its local name. Signature and
 * archive timestamps keep only their encapsulated tokens, CertificateValues its encapsulated
 * certificates, and RevocationValues its CRL and OCSP values. Other element names are ignored, and
 * items that are not a JAXBElement are kept as they are in otherArchiveTimeStamps. The getters
 * return the filled lists themselves.
 */
package properties;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.JAXBElement;

import org.etsi.uri._01903.v1_3.CertificateValuesType;
import org.etsi.uri._01903.v1_3.EncapsulatedPKIDataType;
import org.etsi.uri._01903.v1_3.RevocationValuesType;
import org.etsi.uri._01903.v1_3.UnsignedSignaturePropertiesType;
import org.etsi.uri._01903.v1_3.XAdESTimeStampType;

/**
 * The content of a XAdES UnsignedSignatureProperties: the encapsulated certificates, signature
 * timestamps, CRLs and OCSP responses, and the archive timestamps.
 */
public class PanelModel {

    /**
     * Each list keeps document order across all matching elements; for example, two
     * SignatureTimeStamp elements holding one encapsulated token each give timeStampValues a size
     * of two.
     */
    private final List<byte[]> certValues = new ArrayList<>();
    private final List<byte[]> timeStampValues = new ArrayList<>();
    private final List<byte[]> crlValues = new ArrayList<>();
    private final List<byte[]> ocspValues = new ArrayList<>();
    private final List<byte[]> archiveTimeStamps = new ArrayList<>();
    private final List<Object> otherArchiveTimeStamps = new ArrayList<>();

    public PanelModel(UnsignedSignaturePropertiesType properties) {
        for (Object item : properties.getCounterSignatureOrSignatureTimeStampOrCompleteCertificateRefs()) {
            if (!(item instanceof JAXBElement)) {
                // content outside XAdES 1.3.2 (e.g. a XAdES 1.4.1 ArchiveTimeStamp)
                otherArchiveTimeStamps.add(item);
                continue;
            }
            JAXBElement<?> element = (JAXBElement<?>) item;
            Object value = element.getValue();
            // Only the local name is matched, not the namespace, and a value of another type under
            // a matched name throws a ClassCastException at the cast.
            switch (element.getName().getLocalPart()) {
                case "SignatureTimeStamp":
                    addTimeStamps(timeStampValues, (XAdESTimeStampType) value);
                    break;
                case "ArchiveTimeStamp":
                    addTimeStamps(archiveTimeStamps, (XAdESTimeStampType) value);
                    break;
                case "CertificateValues":
                    // Entries that are not EncapsulatedPKIDataType are skipped.
                    for (Object c : ((CertificateValuesType) value).getEncapsulatedX509CertificateOrOtherCertificate()) {
                        if (c instanceof EncapsulatedPKIDataType) {
                            certValues.add(((EncapsulatedPKIDataType) c).getValue());
                        }
                    }
                    break;
                case "RevocationValues":
                    RevocationValuesType revocation = (RevocationValuesType) value;
                    // CRLValues and OCSPValues are each null-checked, so a RevocationValues
                    // holding neither adds nothing.
                    if (revocation.getCRLValues() != null) {
                        for (EncapsulatedPKIDataType crl : revocation.getCRLValues().getEncapsulatedCRLValue()) {
                            crlValues.add(crl.getValue());
                        }
                    }
                    if (revocation.getOCSPValues() != null) {
                        for (EncapsulatedPKIDataType ocsp : revocation.getOCSPValues().getEncapsulatedOCSPValue()) {
                            ocspValues.add(ocsp.getValue());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static void addTimeStamps(List<byte[]> target, XAdESTimeStampType timeStamp) {
        // Only EncapsulatedPKIDataType entries reach target, so a timestamp without any adds
        // nothing.
        for (Object t : timeStamp.getEncapsulatedTimeStampOrXMLTimeStamp()) {
            if (t instanceof EncapsulatedPKIDataType) {
                target.add(((EncapsulatedPKIDataType) t).getValue());
            }
        }
    }

    /**
     * The list is returned without a copy, so a caller's changes show in later calls.
     */
    public List<byte[]> getCertValues() {
        return certValues;
    }

    public List<byte[]> getTimeStampValues() {
        return timeStampValues;
    }

    public List<byte[]> getCrlValues() {
        return crlValues;
    }

    public List<byte[]> getOcspValues() {
        return ocspValues;
    }

    public List<byte[]> getArchiveTimeStamps() {
        return archiveTimeStamps;
    }

    public List<Object> getOtherArchiveTimeStamps() {
        return otherArchiveTimeStamps;
    }
}
