/*
 * Tells the version framework which application version is running, which version was stored last
 * and which update scripts are tied to which versions. The stored version lives in user
 * preferences as a Base64 encrypted string. loadFromStorage decodes it, or falls back to the given
 * default when it is missing. saveToStorage encodes the version and saves the preferences at once.
 * actualVersion is fixed at 6.7.3, and updateScripts maps each version to the script tied to it.
 */
package app.version;

import app.update.BatchSignRefreshIntervalUpdate;
import app.update.CertificateSettingsUpdateScript;
import app.update.CertificatesAndOrsrForms20230609Update;
import app.update.NoOpUpdate;
import app.update.NoticeTemplatesUpdate;
import app.update.OrsrForms20200821Update;
import app.update.OrsrForms20230821Update;
import app.update.OrsrForms20241021Update;
import app.update.OrsrForms20250821Update;
import app.update.PersistencePropertiesUpdate;
import app.update.QmobileClientUpdate;
import app.update.SignaturePolicyUpdate;
import app.update.SignaturePolicyUpdate2;
import app.update.TrustListAndDriversUpdate;
import app.update.TrustedListUpdate;
import app.update.TrustedListUpdate2;
import app.update.TrustedListUpdateScript;
import app.update.UpgradeTo6Script;

import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.projectversions.ProjectVersionStrategyInterface;
import com.brisarex.dortara.projectversions.Version;
import com.brisarex.dortara.projectversions.updates.UpdateScript;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSortedMap;

import java.util.Map;

public class ProjectVersionStrategy implements ProjectVersionStrategyInterface {
    @Override
    public Version loadFromStorage(Version defaultVersion) {
        String actual = AppSettingsAccessor.getUserPreferences().getActualVersion();
        // Strings.emptyToNull makes a null preference and an empty one both select the default.
        if (Strings.emptyToNull(actual) != null) {
            String encryptedVersion = actual;

            // The stored value is decoded through Version rather than parsed as a plain dotted
            // string.
            return Version.valueOfBase64Encrypted(encryptedVersion);
        } else {
            return defaultVersion;
        }
    }

    @Override
    public void saveToStorage(Version actualVersion) {
        AppSettingsAccessor.getUserPreferences().setActualVersion(actualVersion.toBase64Encrypted());
        // Preferences are saved right away, so the new version is kept even if nothing else saves
        // them later.
        AppSettingsAccessor.saveUserPreferences();
    }

    @Override
    public Version actualVersion() {
        // Fixed running version; the largest update script key, 6.7.0, lies below it.
        return Version.valueOf("6.7.3");
    }

    /**
     * Keys are ordered by Version's natural ordering whatever the put order, and
     * ImmutableSortedMap's build() throws IllegalArgumentException if the same version is put
     * twice. A new map is built on each call. A new script goes under the version that introduces
     * it, and 6.0.3 maps to a NoOpUpdate.
     */
    @Override
    public Map<Version, UpdateScript> updateScripts() {
        // from smallest to largest
        return ImmutableSortedMap.<Version, UpdateScript>naturalOrder()
                .put(Version.valueOf("5.3.16"), new OrsrForms20200821Update())
                .put(Version.valueOf("5.3.17"), new NoticeTemplatesUpdate())
                .put(Version.valueOf("5.3.18.2"), new SignaturePolicyUpdate())
                .put(Version.valueOf("5.3.20"), new TrustedListUpdate())
                .put(Version.valueOf("5.3.21"), new SignaturePolicyUpdate2())
                .put(Version.valueOf("6.0.0"), new UpgradeTo6Script())
                .put(Version.valueOf("6.0.1"), new TrustListAndDriversUpdate())
                .put(Version.valueOf("6.0.2"), new CertificateSettingsUpdateScript())
                .put(Version.valueOf("6.0.3"), new NoOpUpdate())
                .put(Version.valueOf("6.0.7"), new BatchSignRefreshIntervalUpdate())
                .put(Version.valueOf("6.0.8"), new CertificatesAndOrsrForms20230609Update())
                .put(Version.valueOf("6.0.9"), new OrsrForms20230821Update())
                .put(Version.valueOf("6.2.0"), new PersistencePropertiesUpdate())
                .put(Version.valueOf("6.2.1"), new OrsrForms20241021Update())
                .put(Version.valueOf("6.6.0"), new QmobileClientUpdate())
                .put(Version.valueOf("6.6.1.2"), new OrsrForms20250821Update())
                .put(Version.valueOf("6.6.1.6"), new TrustedListUpdate2())
                .put(Version.valueOf("6.7.0"), new TrustedListUpdateScript())
                .build();
    }

}
