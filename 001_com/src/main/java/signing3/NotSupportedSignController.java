/*
 * Multi-file controller for the INTEGRITY_SIGN operation: its gate runs ensureSignable and the
 * licence check, but its signing step always throws UnsupportedOperationException. Any activation
 * that passes the checks therefore ends in that exception.
 */
package signing3;

import app.controllers.SignHelper;
import app.documents.Document2;
import app.enums.SignOperation;

import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.brisarex.dortara.app.utils.LicenseStatus;

import java.util.List;

public class NotSupportedSignController extends AbstractMultiFilesSignController {
    @Override
    protected void signFiles(CertificateForSignModelInterface certificate, final List<Document2> documents, final SignStateModel stateModel) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected boolean isSignEnabled() {
        SignHelper.ensureSignable(getView(), SignOperation.INTEGRITY_SIGN, getSignPanel());
        return LicenseStatus.isProductLicensed(SignOperation.INTEGRITY_SIGN);
    }
}
