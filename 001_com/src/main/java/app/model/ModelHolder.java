/*
 * Observable base for the entry types that stores the one certificate each entry carries, while
 * subclasses supply the label and any fields of their own.
 */
package app.model;

import app.model2.ItemHolder;
import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.dortara.app.interfaces.models.CertificateDetails;

public abstract class ModelHolder extends BaseObservableModel implements ItemHolder {

    private CertificateDetails model;

    @Override
    public CertificateDetails getCertificate() {
        return model;
    }

    @Override
    public void setCertificate(CertificateDetails model) {
        this.model = model;
    }
}
