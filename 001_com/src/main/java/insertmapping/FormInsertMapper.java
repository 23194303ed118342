/*
 * Maps an InsertFormApiProcess outcome to an InsertDataResult for ResultMapper. It casts the
 * generic process and delegates to typed overloads, in the same way as the other insert mappers.
 * Error and not-initialised results carry only a fixed status and the message.
 */
package insertmapping;

import app.forms.ResultMapper;
import app.message.ResultProcess;

import com.brisarex.msgfw.qsignentity.DortaraInterface.InsertFormApiProcess;
import com.brisarex.dortara.web.insert.InsertDataResult;

public class FormInsertMapper implements ResultMapper {

    public InsertDataResult toResult(InsertFormApiProcess apiProcess) {
        InsertDataResult result = new InsertDataResult();

        // getResult() must be non-null here. PARTLY_SAVED counts as OK alongside SAVED, and ERROR
        // and DATABASE_ERROR both become ERROR. The process error is copied whatever the type is.
        switch(apiProcess.getResult().getResultType()) {
            case BAD_STRUCTURE:
                result.setResult(InsertDataResult.InsertResult.ERROR_INVALID_PARAMETERS);
                break;
            case ERROR:
            case DATABASE_ERROR:
                result.setResult(InsertDataResult.InsertResult.ERROR);
                break;
            case PARTLY_SAVED:
            case SAVED:
                result.setResult(InsertDataResult.InsertResult.OK);
                break;
        }

        result.setError(apiProcess.getError());
        return result;
    }

    public InsertDataResult serviceNotInitResult(String message) {
        return new InsertDataResult(InsertDataResult.InsertResult.SERVICE_IS_NOT_INIT, message);
    }

    public InsertDataResult errorResult(InsertFormApiProcess apiProcess, String message) {
        // apiProcess is not read, so only the message reaches the result.
        return new InsertDataResult(InsertDataResult.InsertResult.ERROR, message);
    }

    @Override
    public Object errorResult(ResultProcess resultProcess, String message) {
        return errorResult((InsertFormApiProcess)resultProcess, message);
    }

    @Override
    public Object convert(String message) {
        // Any message passed to convert becomes a SERVICE_IS_NOT_INIT result.
        return serviceNotInitResult(message);
    }

    @Override
    public Object toResult(ResultProcess resultProcess) {
        return toResult((InsertFormApiProcess) resultProcess);
    }
}
