/*
 * Maps an InsertXsltApiProcess outcome to an XsltInsertResult, adding the saved XSLT's id to the
 * status and error. The ResultMapper methods cast the generic process and delegate to typed
 * overloads. Error and not-initialised results carry only a fixed status and the message.
 */
package insertmapping;

import app.forms.ResultMapper;
import app.message.ResultProcess;

import com.brisarex.msgfw.qsignentity.DortaraInterface.InsertXsltApiProcess;
import com.brisarex.dortara.web.insert.InsertDataResult;
import com.brisarex.dortara.web.insert.XsltInsertResult;

public class XsltInsertMapper implements ResultMapper {

    public XsltInsertResult toResult(InsertXsltApiProcess apiProcess) {
        XsltInsertResult result = new XsltInsertResult();

        // getResult() must be non-null. Only BAD_STRUCTURE, DATABASE_ERROR and SAVED are mapped,
        // and any other type leaves the status as the no-argument constructor set it.
        switch (apiProcess.getResult().getResultType()) {
            case BAD_STRUCTURE:
                result.setResult(InsertDataResult.InsertResult.ERROR_INVALID_PARAMETERS);
                break;
            case DATABASE_ERROR:
                result.setResult(InsertDataResult.InsertResult.ERROR);
                break;
            case SAVED:
                result.setResult(InsertDataResult.InsertResult.OK);
                break;
        }

        result.setError(apiProcess.getError());
        // The id is read only when an XSLT object is present, and it stays null otherwise.
        result.setId(apiProcess.getResult().getXslt() == null ? null : apiProcess.getResult().getXslt().getId());
        return result;
    }

    public XsltInsertResult serviceNotInitResult(String message) {
        return new XsltInsertResult(InsertDataResult.InsertResult.SERVICE_IS_NOT_INIT, message);
    }

    public XsltInsertResult errorResult(InsertXsltApiProcess apiProcess, String message) {
        // apiProcess is not read, so only the message reaches the result.
        return new XsltInsertResult(InsertDataResult.InsertResult.ERROR, message);
    }

    @Override
    public Object errorResult(ResultProcess resultProcess, String message) {
        // A ResultProcess of any other type throws ClassCastException here.
        return errorResult((InsertXsltApiProcess) resultProcess, message);
    }

    @Override
    public Object convert(String message) {
        return serviceNotInitResult(message);
    }

    @Override
    public Object toResult(ResultProcess resultProcess) {
        return toResult((InsertXsltApiProcess) resultProcess);
    }
}
