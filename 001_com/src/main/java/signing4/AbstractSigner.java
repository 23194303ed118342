/*
 * Provides the shared base for signers that build a sign request from a SignStateModel. It turns
 * the request's files and documents into attachments, and it derives the policy data, time-stamp
 * options, signature place and commitment from the request settings. Subclasses supply the mapping
 * from a file name to a signature type and a container type. Subclasses keep the request given to
 * the constructor and call these helpers while they assemble a request for the sign service. The
 * nested SignHelper holds the static lookups, so code without a signer instance can reuse them.
 */
package signing4;

import com.brisarex.dortara.app.implementations.models.SignPlaceSettingsModel;
import com.brisarex.dortara.app.interfaces.models.SignPlaceModel;
import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.brisarex.dortara.app.settings.interfaces.SignPolicy;
import com.brisarex.dortara.app.settings.interfaces.SignatureSettingsInterface;
import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;
import com.brisarex.dortara.app.settings.models.SignPolicyOrderModel;
import com.brisarex.dortara.app.settings.models.TimeStampListModel;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.app.utils.TimeStampServerInfoFactory;
import com.brisarex.dortara.database.entity.SignaturePolicy;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.qsigncommons.Mimetypes;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.qsigncommons.file.QFiles;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.ContainerType;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.common.SignaturePlaceInfo;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import app.documents.Document2;
import app.enums.CommitmentType2;
import app.ui.Services;
import ixnelor.CertificateDatabase;
import com.brisarex.dortara.crypto.CertificateTypeChecker;
import com.brisarex.dortara.xdc.IsvsXmlContainer;
import signing.Signer;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

public abstract class AbstractSigner implements Signer {

    /**
     * Subclasses pass this field both to the helpers below and to the time-stamp lookup.
     */
    protected final SignStateModel request;

    protected AbstractSigner(final SignStateModel request) {
        this.request = request;
    }

    /**
     * Reads each file listed in the request fully into memory and wraps it with its name and a
     * mime type resolved from that name. A null file list gives an empty immutable list rather
     * than an error.
     */
    protected final List<Attachment> toAttachments(final SignStateModel request) {
        if (request.getFiles() == null) {
            return ImmutableList.of();
        }
        return request.getFiles().stream().map(s -> {
            final Attachment attachment = new Attachment();
            attachment.setData(QFiles.loadByteData_unchecked(s.getFile().getAbsolutePath()));
            attachment.setMimeType(Mimetypes.resolveMimetype(s.getName()));
            attachment.setName(s.getName());
            return attachment;
        }).filter(Predicates.notNull()).collect(Collectors.toList());
    }

    /**
     * Builds one attachment per document, carrying the document's data and hash. The name is only
     * the last path component of the document's name, so on a Unix-style path "/tmp/in/form.xml"
     * becomes "form.xml".
     */
    public static List<Attachment> toDataFiles(final List<Document2> document) {
        final List<Attachment> xmlFiles = document.stream()
                .map(file -> {
                    String fileName2 = file.getName2();
                    File f = new File(fileName2);
                    String name = f.getName();
                    return new Attachment(name, file.getData(), file.getHash());
                })
                .collect(Collectors.toList());

        // Second pass over the same attachment objects. Names ending in xml or xdcf (compared
        // case-insensitively) get a mime type chosen by whether their bytes form an XML data
        // container. All other attachments are left untouched here.
        xmlFiles.stream()
                .filter(attachment -> {
                    final String extension = QFileNames.getExtension(attachment.getName());
                    return extension.equalsIgnoreCase("xml") || extension.equalsIgnoreCase("xdcf");
                })
                .forEach(attachment -> attachment.setMimeType(
                        IsvsXmlContainer.isXmlDataContainer(attachment.getData()) ?
                                "application/vnd.gov.sk.xmldatacontainer+xml; charset=utf-8"
                                : "application/x-eform-xml"));
        return xmlFiles;
    }

    protected final byte[] getPolicyData(final SignStateModel request) throws Exception {
        return SignHelper.getPolicyData(request);
    }

    /**
     * The ASiC and XAdES subclasses decide these two types from the file extension, while the
     * PAdES subclass throws for both.
     */
    protected abstract SignatureType getSignatureType(final String fileName);

    protected abstract ContainerType getContainerType(final String fileName);

    /**
     * Returns null unless the request's sign place has insertion switched on.
     */
    protected final SignaturePlaceInfo getCertificate(final SignStateModel request) {
        return SignHelper.toCertificate(request.getSignPlace());
    }

    /**
     * Returns null when the profile policy is not enabled, whether that flag is false or null, and
     * callers use that null to switch chain verification off. Otherwise the time-stamp settings
     * are looked up by the policy description key. A missing entry raises a user exception instead
     * of letting signing go ahead without time-stamp settings.
     */
    public static TokenTimeStampServerInfo getSignParameters(final SignStateModel request, final TokenLoginManager tokenLogin) {
        if (!Boolean.TRUE.equals(request.getSettings().isPolicyEnabled())) {
            return null;
        }
        final TimeStampSettingsInterface timeStampSettings = TimeStampListModel.fromKey(request.getSettings().getPolicyDescription());
        if (timeStampSettings == null) {
            throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.getSettingsMissingMessage());
        }
        return TimeStampServerInfoFactory.buildServerInfo(timeStampSettings, tokenLogin);
    }

    protected final CommitmentEnum getCommitment(final SignStateModel request) {
        return SignHelper.getCommitmentEnum(request.getCertificateType());
    }

    public static class SignHelper {
        public static CommitmentEnum getCommitmentEnum(final CommitmentType2 commitmentType) {
            return commitmentType.toCommitmentEnum();
        }

        public static SignaturePlaceInfo toCertificate(final SignPlaceModel signPlace) {
            // Only an explicit TRUE insert flag produces a place; null and false both give null.
            if (Boolean.TRUE.equals(signPlace.getInsertSignPlace())) {
                return SignPlaceSettingsModel.toWebModel(signPlace, new SignaturePlaceInfo());
            }
            return null;
        }

        public static byte[] getPolicyData(final SignStateModel request) {
            // Policy data comes back only when three things hold: the policy value's type is
            // policy-capable, the profile marks the policy as default with an explicit TRUE, and
            // the session database finds a policy for the identifier. Every other case returns
            // null.
            if (CertificateTypeChecker.forType(request.getSettings().getPolicyValue().toString()).isPolicyCapable()) {
                final CertificateDatabase certifatDatabase = AppContext.sessionHolder.getDatabase();
                if (Boolean.TRUE.equals(request.getSettings().isPolicyDefault())) {
                    SignaturePolicy signPolicy = null;
                    try {
                        // Any failure of the database lookup is rethrown wrapped in the runtime
                        // exception, so callers don't have to handle checked errors from it.
                        signPolicy = certifatDatabase.findPolicy(getPolicyIdentifier(request.getSettings()));
                    } catch (final Exception e) {
                        throw new DortaRaRuntimeException(e);
                    }
                    return signPolicy != null ? signPolicy.getData() : null;
                }
                return null;
            }
            return null;
        }

        /**
         * The OID of the profile's signature policy (kept in the profile by its order key), or null.
         */
        public static String getPolicyIdentifier(final SignatureSettingsInterface settings) {
            final SignPolicy policy = new SignPolicyOrderModel().findByOrder(settings.getPolicyOrder());
            return policy != null ? policy.getSettings() : null;
        }

    }
}
