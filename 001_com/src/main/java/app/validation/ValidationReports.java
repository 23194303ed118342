/*
 * Bundles the outcome of one signature validation run with the DSS library: the validated
 * document, its Reports, the signatures found, the related documents and the validator that was
 * used. Each report form is exposed through a memoized supplier, which builds its value on the
 * first get and reuses it afterwards. The wrapper classes pair a report object with its JAXB model
 * behind a common getXmlModel method. The simple and detailed wrappers also share one FOP setup
 * that is made once for all instances.
 */
package app.validation;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import eu.europa.esig.dss.detailedreport.DetailedReport;
import eu.europa.esig.dss.detailedreport.DetailedReportFacade;
import eu.europa.esig.dss.detailedreport.jaxb.XmlDetailedReport;
import eu.europa.esig.dss.diagnostic.DiagnosticData;
import eu.europa.esig.dss.diagnostic.DiagnosticDataFacade;
import eu.europa.esig.dss.diagnostic.jaxb.XmlDiagnosticData;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.pades.validation.PDFDocumentValidator;
import eu.europa.esig.dss.simplereport.SimpleReport;
import eu.europa.esig.dss.simplereport.SimpleReportFacade;
import eu.europa.esig.dss.simplereport.jaxb.XmlSimpleReport;
import eu.europa.esig.dss.spi.signature.AdvancedSignature;
import eu.europa.esig.dss.spi.x509.tsp.TimestampToken;
import eu.europa.esig.dss.validation.SignedDocumentValidator;
import eu.europa.esig.dss.validation.reports.Reports;
import eu.europa.esig.validationreport.jaxb.ValidationReportType;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FopFactoryBuilder;

public class ValidationReports {
    private final DSSDocument document;
    private Reports reports;
    private List<AdvancedSignature> signatures;
    private final List<DSSDocument> documents;
    private final SignedDocumentValidator validator;

    /**
     * The lambdas read the reports field only on the first get, after the constructor has set it.
     * The result is cached, so later calls return the same object.
     */
    public final Supplier<SimpleReport> simpleReportSupplier = Suppliers.memoize(() -> reports.getSimpleReport());
    public final Supplier<DetailedReport> detailedReportSupplier = Suppliers.memoize(() -> reports.getDetailedReport());
    public final Supplier<DiagnosticData> diagnosticDataSupplier = Suppliers.memoize(() -> reports.getDiagnosticData());

    /**
     * Each wrapper supplier creates its wrapper only once. The wrappers are inner classes, so each
     * is tied to this ValidationReports instance.
     */
    public final Supplier<ReportWrapper<SimpleReport, XmlSimpleReport>> simpleReportWrapperSupplier = Suppliers.memoize(() -> new SimpleReportWrapper(reports));

    public final Supplier<ReportWrapper<DetailedReport, XmlDetailedReport>> detailedReportWrapperSupplier = Suppliers.memoize(() -> new DetailedReportWrapper(reports));

    public final Supplier<ReportWrapper<DiagnosticData, XmlDiagnosticData>> diagnosticDataWrapperSupplier = Suppliers.memoize(() -> new DiagnosticDataWrapper(reports));

    public final Supplier<EtsiReportWrapper> etsiReportWrapperSupplier = Suppliers.memoize(() -> new EtsiReportWrapper(reports));

    public ValidationReports(DSSDocument document, Reports reports, List<AdvancedSignature> signatures, List<DSSDocument> documents, SignedDocumentValidator validator) {
        this.document = document;
        this.reports = reports;
        this.signatures = signatures;
        this.documents = documents;
        this.validator = validator;
    }

    public List<AdvancedSignature> getSignatures() {
        return signatures;
    }

    public List<DSSDocument> getDocuments() {
        return documents;
    }

    /**
     * Walks every signature's timestamps, skipping signatures whose list is null, and returns the
     * first token whose DSS id string equals dssId. Example: signature A has timestamps T1 and T2,
     * and B has T3; asking for T3's id checks T1, then T2, then returns T3. No match gives an
     * empty Optional.
     */
    public Optional<TimestampToken> findTimestamp(String dssId) {
        return signatures.stream().filter(signature -> signature.getAllTimestamps() != null)
                .flatMap(signature -> signature.getAllTimestamps().stream())
                .filter(token -> dssId.equals(token.getDSSIdAsString())).findFirst();
    }

    public boolean isPdf() {
        // instanceof also matches subclasses of PDFDocumentValidator, and it yields false when
        // validator is null.
        return validator instanceof PDFDocumentValidator;
    }

    /**
     * Base for all wrappers: holds the report object given at construction and leaves each
     * subclass to return the matching JAXB model from getXmlModel.
     */
    public static abstract class ReportWrapper<T, M> {
        private final T value;

        protected ReportWrapper(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }

        public abstract M getXmlModel();
    }

    public static abstract class FopReportWrapper<T, M> extends ReportWrapper<T, M> {
        protected static final FopFactory fopFactory;
        protected static final FOUserAgent fopUserAgent;

        static {
            FopFactoryBuilder builder = new FopFactoryBuilder(new File(".").toURI());
            builder.setAccessibility(true);
            fopFactory = builder.build();

            fopUserAgent = fopFactory.newFOUserAgent();
            fopUserAgent.setCreator("Example Signer 6");
            fopUserAgent.setAccessibility(true);
        }

        public FopReportWrapper(T report) {
            super(report);
        }
    }

    public class SimpleReportWrapper extends FopReportWrapper<eu.europa.esig.dss.simplereport.SimpleReport, eu.europa.esig.dss.simplereport.jaxb.XmlSimpleReport> {
        private final SimpleReportFacade facade = SimpleReportFacade.newFacade();

        public SimpleReportWrapper(Reports reports) {
            super(reports.getSimpleReport());
        }

        public eu.europa.esig.dss.simplereport.jaxb.XmlSimpleReport getJaxbModel() {
            return getValue().getJaxbModel();
        }

        @Override
        public eu.europa.esig.dss.simplereport.jaxb.XmlSimpleReport getXmlModel() {
            return getJaxbModel();
        }
    }

    public class DetailedReportWrapper extends FopReportWrapper<eu.europa.esig.dss.detailedreport.DetailedReport, eu.europa.esig.dss.detailedreport.jaxb.XmlDetailedReport> {
        private final DetailedReportFacade facade = DetailedReportFacade.newFacade();

        public DetailedReportWrapper(Reports reports) {
            super(reports.getDetailedReport());
        }

        public eu.europa.esig.dss.detailedreport.jaxb.XmlDetailedReport getJaxbModel() {
            return getValue().getJAXBModel();
        }

        @Override
        public eu.europa.esig.dss.detailedreport.jaxb.XmlDetailedReport getXmlModel() {
            return getJaxbModel();
        }
    }

    /**
     * Extends ReportWrapper directly, so creating it does not trigger the FOP setup.
     */
    public class DiagnosticDataWrapper extends ReportWrapper<eu.europa.esig.dss.diagnostic.DiagnosticData, eu.europa.esig.dss.diagnostic.jaxb.XmlDiagnosticData> {
        private final DiagnosticDataFacade facade = DiagnosticDataFacade.newFacade();

        public DiagnosticDataWrapper(Reports reports) {
            super(reports.getDiagnosticData());
        }

        public eu.europa.esig.dss.diagnostic.jaxb.XmlDiagnosticData getJaxbModel() {
            return getValue().getJaxbModel();
        }

        @Override
        public eu.europa.esig.dss.diagnostic.jaxb.XmlDiagnosticData getXmlModel() {
            return getJaxbModel();
        }
    }

    /**
     * The value and the XML model are the same ETSI JAXB object. The Reports reference is kept so
     * that getXmlReport can ask it for the XML text.
     */
    public class EtsiReportWrapper extends ReportWrapper<ValidationReportType, ValidationReportType> {
        private final Reports reports;

        public EtsiReportWrapper(Reports reports) {
            super(reports.getEtsiValidationReportJaxb());
            this.reports = reports;
        }

        public ValidationReportType getValidationReport() {
            return getValue();
        }

        public String getXmlReport() {
            return reports.getXmlValidationReport();
        }

        @Override
        public ValidationReportType getXmlModel() {
            return getValidationReport();
        }
    }
}
