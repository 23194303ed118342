/*
 * Table model whose rows are the signature policies stored in the certificate database, reached
 * through AppContext.sessionHolder. Loading wraps each stored policy with
 * SignaturePolicyModel.fromPolicy, and deleting removes a policy by its settings. Creating inserts
 * nothing; it reads the policy back from the database instead. Every database error is rethrown
 * through Throwables.propagate.
 */
package com.brisarex.dortara.app.settings.models;

import app.bundles.StringBundles;
import com.brisarex.components.mvcpattern.Identifiable;
import com.brisarex.components.table.models.AbstractTableModel;
import com.brisarex.dortara.app.settings.interfaces.SignPolicy;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.database.entity.SignaturePolicy;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.google.common.base.Throwables;
import ixnelor.CertificateDatabase;

import java.util.LinkedList;
import java.util.List;

public class SignaturePolicyListModel extends AbstractTableModel {
    @Override
    protected List<SignPolicy> loadModels() {
        try {
            CertificateDatabase database = AppContext.sessionHolder.getDatabase();
            List<SignPolicy> models = new LinkedList<>();
            for(SignaturePolicy signaturePolicy : database.getSignaturePolicies()) {
                models.add(SignaturePolicyModel.fromPolicy( signaturePolicy));
            }
            return models;
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * Returns true once the database call completes; a failure is rethrown rather than reported as
     * false.
     */
    protected boolean deletePolicy(SignPolicy model) {
        try {
            CertificateDatabase database = AppContext.sessionHolder.getDatabase();
            database.removeSignaturePolicy(model.getSettings());
            return true;
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * Looks the policy up by its settings; a missing entry raises a DortaRaUserException with the
     * policy-does-not-exist message. The returned row is built from the stored copy, not from the
     * argument.
     */
    protected SignPolicy selectPolicy(SignPolicy policy) {
        try {
            CertificateDatabase database = AppContext.sessionHolder.getDatabase();
            SignaturePolicy databasePolicy = database.findSignaturePolicy(policy.getSettings()).orNull();
            if(databasePolicy == null) {
                throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.policyDoesNotExist());
            }
            return SignaturePolicyModel.fromPolicy(databasePolicy);
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * The policy must already be in the database; SignPolicyOrderModel.addItem inserts it before
     * passing it on.
     */
    @Override
    protected Identifiable createModel(Identifiable model) {
        return selectPolicy((SignPolicy) model);
    }

    @Override
    protected boolean deleteModel(Identifiable model) {
        return deletePolicy((SignPolicy) model);
    }
}
