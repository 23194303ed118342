/*
 * Static helpers used by update steps to reorder signature policies, rewrite stored XSLT transform
 * types, read bundled default preferences and replace trusted-list certificates. Each policy
 * helper builds a fresh SignPolicyOrderModel and finds a policy by substring match on its name, so
 * the first containing match wins.
 */
package app.update;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.CertificateAndDigest;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.TrustedListRunEntitySettings;
import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.settings.interfaces.SignPolicy;
import com.brisarex.dortara.app.settings.models.SignPolicyOrderModel;
import com.brisarex.dortara.app.settings.models.SignaturePolicyModel;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.common.AppPaths;
import com.brisarex.dortara.projectversions.updates.UpdateFailedException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.resource.QResources;
import com.brisarex.dortara.xml.XmlTransformer;
import com.brisarex.dortara.xml.serialization.XmlDeserializer;

import ixnelor.CertificateDatabase;
import settings.ServiceSettingsStore;

import jakarta.persistence.EntityManager;

import java.io.File;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SettingsUpdateHelper {
    private final static Logger logger = LogManager.getLogger(SettingsUpdateHelper.class);

    /**
     * Reads a policy from a classpath resource and inserts it at index. Any exception from
     * reading, parsing or inserting is only logged as a warning, so callers cannot tell whether
     * the import happened.
     */
    public static void importPolicy(String resourceName, int index) {
        logger.entry();
        SignPolicyOrderModel model = new SignPolicyOrderModel();
        try {
            model.insertPolicy(index, SignaturePolicyModel.fromBytes(QResources.resourceAsBytesUnchecked(resourceName)));
        } catch (Exception e) {
            logger.warn(String.format("Error while importing policy: %s", resourceName), e);
        }
        logger.exit();
    }

    /**
     * Removes only the first policy whose name contains resourceName; when nothing matches, the
     * model is left unchanged.
     */
    public static void removePolicy(String resourceName) {
        logger.entry();
        SignPolicyOrderModel model = new SignPolicyOrderModel();
        List<SignPolicy> policies = model.getPolicies();
        int policyIndex = -1;
        for (int i = 0; i < policies.size(); i++) {
            if (policies.get(i).getName().contains(resourceName)) {
                policyIndex = i;
                break;
            }
        }
        if (policyIndex >= 0) {
            model.removePolicies(new int[]{policyIndex});
        }
    }

    /**
     * Moves a matching policy to index, or imports it when absent. With [A, B, C], a match at 2
     * and index 0, C is removed and reinserted, giving [C, A, B]. On no match, resourceName is
     * prefixed with security/policies/ and loaded as a resource, so it must be a bare file name.
     */
    public static void setPolicy(String resourceName, int index) {
        logger.entry();
        SignPolicyOrderModel model = new SignPolicyOrderModel();
        List<SignPolicy> policies = model.getPolicies();
        int policyIndex = -1;
        for (int i = 0; i < policies.size(); i++) {
            if (policies.get(i).getName().contains(resourceName)) {
                policyIndex = i;
                break;
            }
        }

        if (policyIndex == -1) {
            SettingsUpdateHelper.importPolicy("security/policies/" + resourceName, index);
        } else {
            // Fetched before removal so the same object is reinserted; index then applies to the
            // shortened list.
            SignPolicy policy = model.getPolicy(policyIndex);
            model.removePolicies(new int[]{policyIndex});
            model.insertPolicy(index, policy);
        }
        logger.exit();
    }

    /**
     * Sets transformType to HTML on every Xslt row whose uri matches the case-insensitive ILIKE
     * pattern, using native SQL. After commit the factory's shared cache is fully evicted so
     * earlier-loaded entities do not keep the old value. Any exception rolls back and is rethrown
     * as UpdateFailedException.
     */
    public static void updateXsltTransformTypes() throws UpdateFailedException {
        CertificateDatabase ds = AppContext.sessionHolder.getDatabase();
        try {
            EntityManager em = ds.transactions.begin();
            ds.transactions.begin();
            em.createNativeQuery("UPDATE Xslt SET transformType='HTML' WHERE uri ILIKE 'http://eformulare.justice.sk/schemasAndTransformations%xslt'")
                    .executeUpdate();

            ds.transactions.commit();
            em.getEntityManagerFactory().getCache().evictAll();
            // cache evict all in order to apply changes
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            ds.transactions.rollback();
            throw new UpdateFailedException(SettingsUpdateHelper.class, e);
        }
    }

    /**
     * Reads the bundled defaults, not the user's file: only the file name of the configured
     * preferences path is reused, looked up under settings/ on the classpath. Any failure becomes
     * an unchecked DortaRaRuntimeException.
     */
    public static UserPreferences loadUserPreferences() {
        try {
            File oldPrefFile = new File(AppPaths.userPreferencesPath);
            String internalPath = "settings/" + oldPrefFile.getName();
            byte[] prefXml = QResources.resourceAsBytes(internalPath);
            return (UserPreferences) XmlDeserializer.unmarshalXml(UserPreferences.class, XmlTransformer.convertToSourceStream(prefXml), "jaxb");
        } catch (Exception e) {
            throw new DortaRaRuntimeException(e);
        }
    }

    /**
     * Replaces the stored trusted-list certificate entries with one SHA256 CertificateAndDigest
     * per map entry, built from the Base64-decoded key and value. A null entry list skips the
     * replacement, but the settings are still saved. Any exception, including malformed Base64, is
     * wrapped in RuntimeException.
     */
    public static void updateTrustedListCertificates(Map<String, String> certHashToBase64) {
        try {
            ServiceSettingsStore store = ServiceSettingsStore.getInstance();
            DortaRaServiceSettings settings = store.getSettings();
            TrustedListRunEntitySettings trustedListSettings = settings.getTrustedListRunEntitySettings();
            Base64.Decoder decoder = Base64.getDecoder();
            if (trustedListSettings.getEuTrustedCertificateOjeu() != null) {
                trustedListSettings.getEuTrustedCertificateOjeu().clear();
                certHashToBase64.keySet().stream().map(hash -> new CertificateAndDigest("SHA256", decoder.decode(hash), decoder.decode(certHashToBase64.get(hash)))).forEach(certificateAndDigest -> trustedListSettings.getEuTrustedCertificateOjeu().add(certificateAndDigest));
            }
            store.save();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
