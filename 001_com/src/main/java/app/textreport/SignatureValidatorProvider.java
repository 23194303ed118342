/*
 * Builds, once per provider, the SignatureValidator block of an ETSI validation report from a TSP
 * description bundled as a class resource. getInstance creates the single provider lazily.
 * getValidator asks a memoizing supplier, which runs loadValidator on its first call and returns
 * that same object afterwards. Loading parses the XML, copies the provider information and takes
 * digital identities from one service.
 */
package app.textreport;

import app.timestamp.VerifySignatureProcess;

import com.brisarex.dortara.xml.XmlUtil;
import com.brisarex.dortara.xml.serialization.XmlDeserializer;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import eu.europa.esig.trustedlist.jaxb.tsl.TSPType;
import eu.europa.esig.validationreport.jaxb.SignatureValidatorType;

import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

public class SignatureValidatorProvider {
    private final static Logger LOGGER = LogManager.getLogger(VerifySignatureProcess.class);

    /**
     * Guava's memoize keeps only a successful result; if loadValidator throws, nothing is cached
     * and the next getValidator call tries the load again.
     */
    private final Supplier<SignatureValidatorType> validatorSupplier = Suppliers.memoize(SignatureValidatorProvider.this::loadValidator);

    private static SignatureValidatorProvider instance;

    public static SignatureValidatorProvider getInstance(){
        if (instance == null){
            instance = new SignatureValidatorProvider();
        }
        return instance;
    }

    private SignatureValidatorProvider() {
    }

    /**
     * The resource name carries no leading slash, so it is resolved relative to this class's
     * package.
     */
    private SignatureValidatorType loadValidator(){
        InputStream xml = null;
        try {
            xml = this.getClass().getResourceAsStream("BrisarexTrustServiceProvider.xml");
        }catch (Exception e){
            LOGGER.error("Could not find BrisarexTrustServiceProvider.xml . "+"Please add BrisarexTrustServiceProvider.xml file to resources\\com\\brisarex\\tsp");
            throw new RuntimeException(e);
        }

        TSPType tspType = null;
        // Any parse or unmarshal failure is logged with its cause and rethrown as a
        // RuntimeException that carries only the fixed message.
        try {
            Document dom = XmlUtil.loadDocument(xml);
            tspType = (TSPType) XmlDeserializer.unmarshalXml(TSPType.class, dom.getDocumentElement());
        }catch (Exception e){
            String errorText = "Could not load Xml file for Vendor Trusted Service Provider";
            LOGGER.error(errorText, e);
            throw new RuntimeException(errorText);
        }

        SignatureValidatorType signatureValidator = new SignatureValidatorType();

        signatureValidator.setTSPInformation(tspType.getTSPInformation());

        // Services are scanned in file order. Only the first one whose type identifier equals the
        // qualified QES validation URI contributes its digital ids. If none matches, the validator
        // has provider information but no digital ids.
        tspType.getTSPServices().getTSPService().stream()
            //Keep only the first qualified QES validation service
            .filter(service -> service.getServiceInformation().getServiceTypeIdentifier().equals("http://uri.etsi.org/TrstSvc/Svctype/QESValidation/Q"))
            .findFirst()
            .ifPresent(
                tspService -> signatureValidator.getDigitalId().addAll(tspService.getServiceInformation().getServiceDigitalIdentity().getDigitalId())
            );

        return signatureValidator;
    }

    public SignatureValidatorType getValidator(){
        return validatorSupplier.get();
    }
}
