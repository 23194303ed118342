/*
 * Observable model for one signing policy entry: its name, description, enabled and default flags,
 * order, a container type with a fallback type, and a SigningProfileHolder of certificate path
 * settings. resolveContainerType gives the container type to use for a given document.
 */
package com.brisarex.dortara.app.settings.interfaces;

import app.documents.Document2;
import app.enums.SignatureContainerType;
import com.brisarex.components.mvcpattern.ObservableModel;
import com.brisarex.dortara.app.utils.SigningProfileHolder;

public interface SignatureSettingsInterface extends ObservableModel<String> {
    public String getPolicyName();
    public Boolean isPolicyEnabled();
    public String getPolicyDescription();
    public Boolean isPolicyDefault();
    public Integer getPolicyOrder();
    public SignatureContainerType getPolicyValue();
    public SignatureContainerType getPolicyFallbackValue();
    public SigningProfileHolder getCertificatePathSettings();

    public void setPolicyName(String value);
    public void setPolicyEnabled(Boolean value);
    public void setPolicyDescription(String value);
    public void setPolicyDefault(Boolean value);
    public void setPolicyOrder(Integer value);
    public void setPolicyValue(SignatureContainerType value);
    public void setPolicyFallbackValue(SignatureContainerType value);
    public void setCertificatePathSettings(SigningProfileHolder value);

    public SignatureContainerType resolveContainerType(Document2 document2);
}
