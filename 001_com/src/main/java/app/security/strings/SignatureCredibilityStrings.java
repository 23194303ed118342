/*
 * Provides localized names for signature and seal types and for timestamp levels from
 * "strings.security.SignatureCredibility", resolved once for the default locale.
 */
package app.security.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

/**
 * Strings related to signature credibility.
 */
public class SignatureCredibilityStrings extends LocalizedStrings {

    public SignatureCredibilityStrings() {
        super(ResourceBundle.getBundle("strings.security.SignatureCredibility", Locale.getDefault()));
    }

    /**
     * The eidasType_ keys keep capital letters after the underscore, as in
     * "eidasType_QualifiedESeal", except "eidasType_other", which is lower case; getString matches
     * case exactly.
     */
    public String eidasTypeAdvancedESignature() {
        return bundle.getString("eidasType_AdvancedESignature");  //NON-NLS
    }

    public String withArchiveTimeStamp() {
        return bundle.getString("withArchiveTimeStamp");  //NON-NLS
    }

    public String eidasTypeOther() {
        return bundle.getString("eidasType_other");  //NON-NLS
    }

    public String eidasTypeQualifiedESeal() {
        return bundle.getString("eidasType_QualifiedESeal");  //NON-NLS
    }

    public String eidasTypeAdvancedESeal() {
        return bundle.getString("eidasType_AdvancedESeal");  //NON-NLS
    }

    public String withTimeStamp() {
        return bundle.getString("withTimeStamp");  //NON-NLS
    }

    public String eidasTypeESeal() {
        return bundle.getString("eidasType_ESeal");  //NON-NLS
    }

    public String eidasTypeESignature() {
        return bundle.getString("eidasType_ESignature");  //NON-NLS
    }

    public String eidasTypeQualifiedESignature() {
        return bundle.getString("eidasType_QualifiedESignature");  //NON-NLS
    }

    /**
     * electronicSignature, electronicSeal and other are separate from the eidasType_ keys above,
     * so eidasTypeOther and other can hold different texts.
     */
    public String electronicSignature() {
        return bundle.getString("electronicSignature");
    }

    public String electronicSeal() {
        return bundle.getString("electronicSeal");
    }

    public String other() {
        return bundle.getString("other");
    }
}
