/*
 * Builds the request message that asks for an ASiC-S signature. The constructor passes every
 * signing input unchanged, and in the same order, to the shared sign-request superclass. The only
 * thing it adds is the fixed message type signDocumentAsics_request, which is what marks the
 * message as this kind of signing. The builder in the same package is the usual way to fill the
 * many positional arguments.
 */
package app.signing2;

import app.container.SigningContext;
import app.message.MessageLoopThread;
import signrequest.AbstractSignRequest;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureCreationSettings;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;

import java.util.Date;
import java.util.List;

public class SignDocumentAsicsRequest extends AbstractSignRequest {

    /**
     * All fourteen arguments go straight to the superclass, so their meaning and any null handling
     * belong to it. Arguments of the same type sit next to each other, for example the two byte
     * arrays data and content, so swapping them compiles without error.
     */
    public SignDocumentAsicsRequest(MessageLoopThread context,
                                        List<DocumentInfo> documents,
                                        byte[] data,
                                        byte[] content,
                                        boolean detached,
                                        SignatureType signatureType,
                                        TokenTimeStampServerInfo commitment,
                                        DocumentInfo[] documentArray,
                                        SignerDetailsResult verifyResult,
                                        CommitmentEnum commitmentEnum,
                                        SigningContext settingsRef,
                                        SignatureCreationSettings settings,
                                        String name,
                                        Date signingTime) {
        super(
                context,
                MessageType.signDocumentAsics_request,
                documents,
                data,
                content,
                detached,
                signatureType,
                commitment,
                documentArray,
                verifyResult,
                commitmentEnum,
                settingsRef,
                settings,
                name,
                signingTime);
    }
}
