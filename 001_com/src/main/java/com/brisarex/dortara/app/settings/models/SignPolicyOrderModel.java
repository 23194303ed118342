/*
 * Keeps the user's ordering of signature policies. The policies come from a
 * SignaturePolicyListModel over the database. The ordering is a list of integer keys stored in the
 * common settings of the user preferences. Each policy's key is the hash code of its settings
 * object.
 */
package com.brisarex.dortara.app.settings.models;

import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.settings.interfaces.SignPolicy;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.google.common.base.Throwables;
import db.service.PolicyDocument;
import ordering.ListTableModel;

import java.util.LinkedList;
import java.util.List;

public class SignPolicyOrderModel extends ListTableModel<Integer, SignPolicy> {
    public SignPolicyOrderModel() {
        super(new SignaturePolicyListModel());
    }

    @Override
    protected List<Integer> readOrdering() {
        try {
            // Absent preferences or common settings surface as a NullPointerException here, and an
            // empty ordering is returned instead.
            return AppSettingsAccessor.getUserPreferences().getCommonSettings().getSignPoliciesOrdering();
        } catch (NullPointerException e) {
            return new LinkedList<>();
        }
    }

    @Override
    protected void writeOrdering(List<Integer> orderings) {
        UserPreferences preferences = AppSettingsAccessor.getUserPreferences();
        // The stored list is cleared and refilled in place, so the preferences keep the same list
        // object, and only then are the preferences saved.
        preferences.getCommonSettings().getSignPoliciesOrdering().clear();
        preferences.getCommonSettings().getSignPoliciesOrdering().addAll(orderings);
        AppSettingsAccessor.saveUserPreferences();
    }

    /**
     * A new policy is stored in the database before it is put in the order.
     */
    @Override
    protected SignPolicy addItem(SignPolicy policy) {
        try {
            // Any database failure is rethrown through Throwables.propagate, and the policy is
            // then not passed on to be added to the order.
            AppContext.sessionHolder.getDatabase().insertPolicy(new PolicyDocument(policy.getPolicyDocument()));
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
        return super.addItem(policy);
    }

    /**
     * A policy is kept in the order by the hash of its policy identifier.
     */
    @Override
    protected Integer keyOf(SignPolicy policy) {
        return policy.getSettings().hashCode();
    }
}
