/*
 * Supplies localized signature-reason labels, the proof kinds plus a not-set entry, from
 * "strings.security.SignatureReason", loaded once for the default locale.
 */
package app.security.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

/**
 * Strings related to signature reason.
 */
public class SignatureReasonStrings extends LocalizedStrings {

    public SignatureReasonStrings() {
        super(ResourceBundle.getBundle("strings.security.SignatureReason", Locale.getDefault()));
    }

    /**
     * getString never returns null and throws instead, so a caller showing an absent reason must
     * ask for this text explicitly.
     */
    public String proofNotSet() {
        return bundle.getString("proofNotSet");  //NON-NLS
    }

    public String proofOfOrigin() {
        return bundle.getString("proofOfOrigin");  //NON-NLS
    }

    public String proofOfDelivery() {
        return bundle.getString("proofOfDelivery");  //NON-NLS
    }

    public String proofOfReceipt() {
        return bundle.getString("proofOfReceipt");  //NON-NLS
    }

    public String proofOfCreation() {
        return bundle.getString("proofOfCreation");  //NON-NLS
    }

    public String proofOfSender() {
        return bundle.getString("proofOfSender");
    }

    public String proofOfApproval() {
        return bundle.getString("proofOfApproval"); //NON-NLS
    }
}
