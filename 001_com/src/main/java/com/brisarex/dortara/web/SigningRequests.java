/*
 * Defines three immutable request value types, for digest signing, document signing and signature
 * level changes. The builders in this package create them. Each is filled once through its
 * constructor and exposes its values as public final fields, with no getters and no checks.
 */
package com.brisarex.dortara.web;

import com.brisarex.dortara.app.utils.SigningProfileHolder;
import com.brisarex.dortara.dss.signing.DssSignerProxy;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.ContainerType;
import com.brisarex.dortara.web.common.SignaturePlaceInfo;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;

import java.security.KeyStore;
import java.util.Date;
import java.util.List;

public class SigningRequests {
    /**
     * The fields are final, but arrays and lists are stored as given, not copied. A caller that
     * changes content, signature or dataFiles after construction therefore changes what the
     * request holds.
     */
    public static class DigestSignRequest {
        public final byte[] content;
        public final SignaturePlaceInfo config;
        public final List<Attachment> dataFiles;
        public final byte[] signature;
        public final SignatureType signatureType;
        public final ContainerType containerType;
        public final boolean flag;
        public final TokenTimeStampServerInfo options;
        public final CommitmentEnum commitment;
        public final TokenLoginManager tokenLogin;
        public final Attachment[] dataFileArray;
        public final Date date;
        public final SigningProfileHolder settings;

        // passwordProtection is accepted but not stored
        public DigestSignRequest(byte[] content,
                                 SignaturePlaceInfo config,
                                 List<Attachment> dataFiles,
                                 byte[] signature,
                                 SignatureType signatureType,
                                 ContainerType containerType,
                                 boolean flag,
                                 TokenTimeStampServerInfo options,
                                 CommitmentEnum commitment,
                                 KeyStore.PasswordProtection passwordProtection,
                                 TokenLoginManager tokenLogin,
                                 Attachment[] dataFileArray,
                                 Date date,
                                 SigningProfileHolder settings) {
            // Plain assignments with no null or range checks, so a null signatureType or
            // containerType is accepted here.
            this.content = content;
            this.config = config;
            this.dataFiles = dataFiles;
            this.signature = signature;
            this.signatureType = signatureType;
            this.containerType = containerType;
            this.flag = flag;
            this.options = options;
            this.commitment = commitment;
            this.tokenLogin = tokenLogin;
            this.dataFileArray = dataFileArray;
            this.date = date;
            this.settings = settings;
        }
    }

    /**
     * Describes one signing job: the files or content to sign, the signature and container types,
     * settings, two boolean checks, time-stamp options, placement, commitment, token login, extra
     * data, a label and an optional signing time.
     */
    public static class SignRequest {
        public final List<Attachment> files;
        public final byte[] content;
        public final SignatureType signatureType;
        public final ContainerType containerType;
        public final SigningProfileHolder settings;
        /**
         * verifyChain and checkRevocation are adjacent boolean parameters, so only the caller's
         * argument order decides which value lands in which field.
         */
        public final boolean verifyChain;
        public final boolean checkRevocation;
        public final TokenTimeStampServerInfo options;
        public final Attachment[] dataFileArray;
        public final SignaturePlaceInfo config;
        public final CommitmentEnum commitment;
        public final TokenLoginManager tokenLogin;
        public final Date signingTime;
        /**
         * extraData is the thirteenth constructor argument and label the fourteenth; signingTime
         * comes last, although its field is declared before them.
         */
        public final byte[] extraData;
        public final String label;

        public SignRequest(List<Attachment> files,
                           byte[] content,
                           SignatureType signatureType,
                           ContainerType containerType,
                           SigningProfileHolder settings,
                           boolean verifyChain,
                           boolean checkRevocation,
                           TokenTimeStampServerInfo options,
                           Attachment[] dataFileArray,
                           SignaturePlaceInfo config,
                           CommitmentEnum commitment,
                           TokenLoginManager tokenLogin,
                           byte[] extraData,
                           String label,
                           Date signingTime) {
            // Assignments only; nothing is validated or copied, and files and dataFileArray are
            // stored independently of each other.
            this.files = files;
            this.content = content;
            this.signatureType = signatureType;
            this.containerType = containerType;
            this.settings = settings;
            this.verifyChain = verifyChain;
            this.checkRevocation = checkRevocation;
            this.options = options;
            this.dataFileArray = dataFileArray;
            this.config = config;
            this.commitment = commitment;
            this.tokenLogin = tokenLogin;
            this.extraData = extraData;
            this.label = label;
            this.signingTime = signingTime;
        }
    }

    /**
     * Carries a single data file plus the signature level to apply, an enabled flag and time-stamp
     * options.
     */
    public static class SignatureLevelRequest {
        public final Attachment dataFile;
        public final DssSignerProxy.SignatureLevelClass signatureLevel;
        public final boolean enabled;
        public final TokenTimeStampServerInfo options;

        public SignatureLevelRequest(Attachment dataFile,
                                     DssSignerProxy.SignatureLevelClass signatureLevel,
                                     boolean enabled,
                                     TokenTimeStampServerInfo options) {
            this.dataFile = dataFile;
            this.signatureLevel = signatureLevel;
            this.enabled = enabled;
            this.options = options;
        }
    }
}
