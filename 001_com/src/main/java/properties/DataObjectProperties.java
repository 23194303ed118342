/*
 * Wraps the JAXB SignedDataObjectProperties of a signature and hands out its commitment type
 * indications and data object formats.
 */
package properties;

import java.util.List;

import org.etsi.uri._01903.v1_3.CommitmentTypeIndicationType;
import org.etsi.uri._01903.v1_3.DataObjectFormatType;
import org.etsi.uri._01903.v1_3.SignedDataObjectPropertiesType;

/**
 * The SignedDataObjectProperties of a XAdES signature: commitment types and data object formats.
 */
public class DataObjectProperties {

    private final SignedDataObjectPropertiesType properties;

    public DataObjectProperties(SignedDataObjectPropertiesType properties) {
        this.properties = properties;
    }

    /**
     * The list comes straight from the wrapped properties and is not copied here.
     */
    public List<CommitmentTypeIndicationType> getCommitmentTypes() {
        return properties.getCommitmentTypeIndication();
    }

    public List<DataObjectFormatType> getFormats() {
        return properties.getDataObjectFormat();
    }
}
