/*
 * Positional parameters for PDF/A conversion: the document text at position 0 and an integer
 * conformance level at position 2, mapped through PdfConformanceLevel.getByValue.
 */
package app.rpc.params;

import com.brisarex.dortara.launcher.rpcapi.enums.PdfConformanceLevel;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;

import java.util.List;

public class ConvertToPdfaParams extends ParamsBase {
    public static ConvertToPdfaParams fromRequest(JSONRPC2Request req) {
        return new ConvertToPdfaParams(req.getPositionalParams());
    }

    public ConvertToPdfaParams(List<Object> params) {
        super(params);
    }

    public String getDocument() throws JSONRPC2Error {
        return getString(0);
    }

    public PdfConformanceLevel getConformanceLevel() {
        // A missing or non-integer value at position 2 surfaces as the RuntimeException from
        // ParamsBase.getInt.
        return PdfConformanceLevel.getByValue(getInt(2));
    }
}
