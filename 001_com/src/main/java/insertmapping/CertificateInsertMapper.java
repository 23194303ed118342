/*
 * Turns the outcome of an InsertCertificateApiProcess into a CertificateInsertResult for the
 * ResultMapper interface. The interface methods cast the generic ResultProcess to the certificate
 * process type and delegate to typed overloads. toResult maps the first per-certificate status to
 * an InsertResult and copies the error, certificate id and detail. The other two methods build
 * results from a fixed status and a message.
 */
package insertmapping;

import app.forms.ResultMapper;
import app.message.ResultProcess;

import com.brisarex.msgfw.qsignentity.DortaraInterface.InsertCertificateApiProcess;
import com.brisarex.msgfw.qsignentity.DortaraInterface.InsertOneCertificateResult;
import com.brisarex.dortara.web.insert.CertificateInsertResult;
import com.brisarex.dortara.web.insert.InsertDataResult;

public class CertificateInsertMapper implements ResultMapper {

    public CertificateInsertResult toResult(InsertCertificateApiProcess apiProcess) {
        CertificateInsertResult result = new CertificateInsertResult();

        // Only the first entry of the results list is read. A missing result, a missing list or an
        // empty list gives ERROR, and no error, id or detail is copied.
        if(apiProcess.getResult() != null && apiProcess.getResult().getResults() != null && !apiProcess.getResult().getResults().isEmpty()) {
            InsertOneCertificateResult oneCertificateResult = apiProcess.getResult().getResults().get(0);

            // DATABASE_ERROR and ERROR both become ERROR. A status not listed here leaves the
            // result as the no-argument constructor set it, and the error, id and detail are still
            // copied.
            switch(oneCertificateResult.getStatus()) {
                case BAD_CERTIFICATE_STRUCTURE:
                    result.setResult(InsertDataResult.InsertResult.ERROR_INVALID_PARAMETERS);
                    break;
                case DATABASE_ERROR:
                case ERROR:
                    result.setResult(InsertDataResult.InsertResult.ERROR);
                    break;
                case CERTIFICATE_SAVED:
                    result.setResult(InsertDataResult.InsertResult.OK);
                    break;
            }

            result.setError(apiProcess.getError());
            result.setCertificateId(oneCertificateResult.getCertificateId());
            result.setDetail(oneCertificateResult.getDetail());

        } else {
            // no per-certificate result to read
            result.setResult(InsertDataResult.InsertResult.ERROR);
        }
        return result;
    }

    public CertificateInsertResult serviceNotInitResult(String message) {
        return new CertificateInsertResult(InsertDataResult.InsertResult.SERVICE_IS_NOT_INIT, message);
    }

    public CertificateInsertResult errorResult(InsertCertificateApiProcess apiProcess, String message) {
        // apiProcess is not read, so only the message reaches the result.
        return new CertificateInsertResult(InsertDataResult.InsertResult.ERROR, message);
    }

    @Override
    public Object errorResult(ResultProcess resultProcess, String message) {
        // Passing a ResultProcess of any other type throws ClassCastException.
        return errorResult((InsertCertificateApiProcess)resultProcess, message);
    }

    @Override
    public Object convert(String message) {
        // convert always yields the SERVICE_IS_NOT_INIT result that carries the message.
        return serviceNotInitResult(message);
    }

    @Override
    public Object toResult(ResultProcess resultProcess) {
        return toResult((InsertCertificateApiProcess) resultProcess);
    }
}
