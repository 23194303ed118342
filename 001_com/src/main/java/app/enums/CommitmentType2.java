/*
 * Defines the seven signature commitment types as KeyedConstant instances with ids 0 to 6 and
 * labels from the security string bundle, and converts them to and from the external
 * CommitmentEnum. The private constructor means only these static constants exist, and each
 * registers itself by id when the class initializes. Through SettingsTitleInterface the label
 * serves as the title and the id string as the identifier, while listener and id-setting calls are
 * refused.
 */
package app.enums;

import app.ui.Services;

import com.brisarex.components.mvcpattern.ModelListener;
import com.brisarex.dortara.app.settings.interfaces.SettingsTitleInterface;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.google.common.collect.ImmutableList;

public class CommitmentType2 extends KeyedConstant implements SettingsTitleInterface {
    private CommitmentType2(Integer id, String name) {
        super(id, name);
    }

    /**
     * Compares by identity. Any other value falls back to NotSet rather than throwing.
     */
    public CommitmentEnum toCommitmentEnum() {

        // Only the constant matters, never the id: SENDER (id 4) fails four checks and returns
        // CommitmentEnum.Sender.
        if (NOT_SET.equals(this)) {
            return CommitmentEnum.NotSet;
        } else if (ORIGIN.equals(this)) {
            return CommitmentEnum.Origin;
        } else if (RECEIPT.equals(this)) {
            return CommitmentEnum.Receipt;
        } else if (DELIVERY.equals(this)) {
            return CommitmentEnum.Delivery;
        } else if (SENDER.equals(this)) {
            return CommitmentEnum.Sender;
        } else if (APPROVAL.equals(this)) {
            return CommitmentEnum.Approval;
        } else if (CREATION.equals(this)) {
            return CommitmentEnum.Creation;
        } else {
            return CommitmentEnum.NotSet;
        }
    }

    /**
     * Inverse of toCommitmentEnum. A null argument throws NullPointerException at the switch, and
     * an enum value not listed throws DortaRaRuntimeException.
     */
    public static CommitmentType2 fromCommitmentEnum(CommitmentEnum commitmentEnum) {

        // Each enum value maps to exactly one constant, so a round trip such as Receipt to RECEIPT
        // and back gives Receipt for all seven.
        switch (commitmentEnum) {

            case Approval:
                return APPROVAL;
            case Creation:
                return CREATION;
            case Delivery:
                return DELIVERY;
            case Origin:
                return ORIGIN;
            case Receipt:
                return RECEIPT;
            case Sender:
                return SENDER;
            case NotSet:
                return NOT_SET;
            default:
                throw new DortaRaRuntimeException("invalid sign reason");
        }
    }

    /**
     * The bundle text is read once, at class initialization, and stored as the final label.
     */
    public static final CommitmentType2 NOT_SET = new CommitmentType2(0, app.security.strings.SecurityStringBundles.signatureReason.proofNotSet());
    public static final CommitmentType2 ORIGIN = new CommitmentType2(1, app.security.strings.SecurityStringBundles.signatureReason.proofOfOrigin());
    public static final CommitmentType2 RECEIPT = new CommitmentType2(2, app.security.strings.SecurityStringBundles.signatureReason.proofOfReceipt());
    public static final CommitmentType2 DELIVERY = new CommitmentType2(3, app.security.strings.SecurityStringBundles.signatureReason.proofOfDelivery());
    public static final CommitmentType2 SENDER = new CommitmentType2(4, app.security.strings.SecurityStringBundles.signatureReason.proofOfSender());
    public static final CommitmentType2 APPROVAL = new CommitmentType2(5, app.security.strings.SecurityStringBundles.signatureReason.proofOfApproval());
    public static final CommitmentType2 CREATION = new CommitmentType2(6, app.security.strings.SecurityStringBundles.signatureReason.proofOfCreation());

    /**
     * Must stay below the constants, because static fields initialize in text order and
     * ImmutableList.of rejects null elements.
     */
    public static final ImmutableList<CommitmentType2> ALL_TYPES = ImmutableList.of(NOT_SET, ORIGIN, RECEIPT, DELIVERY, SENDER, APPROVAL, CREATION);

    @Override
    public String getTitle() {
        // Returns the bundle label stored by KeyedConstant, e.g. the proofOfOrigin text for
        // ORIGIN.
        return this.toString();
    }

    public String getIdAsString() {
        return getId2().toString();
    }

    @Override
    public void addListener(ModelListener modelListener) {
        // The constants are fixed singletons, so this and the next two interface methods throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public void notifyListeners() {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public void setId(String string) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public Object getId3() {
        // Same string as getIdAsString, so DELIVERY reports "3" rather than the Integer 3.
        return getIdAsString();
    }
}
