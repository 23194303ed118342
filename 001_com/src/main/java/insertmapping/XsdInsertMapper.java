/*
 * Maps an InsertXsdApiProcess outcome to an XsdInsertResult, adding the saved XSD's id to the
 * status and error. The ResultMapper methods cast the generic process and delegate to typed
 * overloads. Error and not-initialised results carry only a fixed status and the message.
 */
package insertmapping;

import app.forms.ResultMapper;
import app.message.ResultProcess;

import com.brisarex.msgfw.qsignentity.DortaraInterface.InsertXsdApiProcess;
import com.brisarex.dortara.web.insert.InsertDataResult;
import com.brisarex.dortara.web.insert.XsdInsertResult;

public class XsdInsertMapper implements ResultMapper {

    public XsdInsertResult toResult(InsertXsdApiProcess apiProcess) {
        XsdInsertResult result = new XsdInsertResult();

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
        // The id is read only when an XSD object is present, and it stays null otherwise.
        result.setId(apiProcess.getResult().getXsd() == null ? null : apiProcess.getResult().getXsd().getId());
        return result;
    }

    public XsdInsertResult serviceNotInitResult(String message) {
        return new XsdInsertResult(InsertDataResult.InsertResult.SERVICE_IS_NOT_INIT, message);
    }

    public XsdInsertResult errorResult(InsertXsdApiProcess apiProcess, String message) {
        // apiProcess is not read, so only the message reaches the result.
        return new XsdInsertResult(InsertDataResult.InsertResult.ERROR, message);
    }

    @Override
    public Object errorResult(ResultProcess resultProcess, String message) {
        // A ResultProcess of any other type throws ClassCastException here.
        return errorResult((InsertXsdApiProcess) resultProcess, message);
    }

    @Override
    public Object convert(String message) {
        return serviceNotInitResult(message);
    }

    @Override
    public Object toResult(ResultProcess resultProcess) {
        return toResult((InsertXsdApiProcess) resultProcess);
    }
}
