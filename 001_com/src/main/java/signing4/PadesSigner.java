/*
 * Signs a single document as PAdES through the sign service, using fixed PADES signature and
 * container types rather than anything derived from the file name. The base class's per-file type
 * hooks and multi-document signing both throw UnsupportedOperationException, so the
 * single-document createSigner is the only usable path. Policy data, time-stamp options, signature
 * place and commitment come from the shared request, the same way as for the other signers.
 */
package signing4;

import app.documents.Document2;
import app.forms.SignService;
import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.web.SignRequestBuilder;
import com.brisarex.dortara.web.common.ContainerType;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.dortara.web.sign.SignResponse;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class PadesSigner extends AbstractSigner {

    public PadesSigner(final SignStateModel request) {
        super(request);
    }

    @Override
    protected ContainerType getContainerType(final String attachment) {
        throw new UnsupportedOperationException("Not supported for Pades.");
    }

    @Override
    protected SignatureType getSignatureType(final String attachment) {
        throw new UnsupportedOperationException("Not supported for Pades.");
    }

    @Override
    public SignResponse createSigner(final Document2 doc, final TokenLoginManager tokenLogin) {
        try {
            final TokenTimeStampServerInfo signParameters = getSignParameters(request, tokenLogin);
            // Unlike the ASiC signers, this request sets no extra attachment array from the
            // request.
            return SignService.getInstance().sign(
                    SignRequestBuilder.create()
                            .setDataFiles(toDataFiles(ImmutableList.of(doc)))
                            .setContent(getPolicyData(request))
                            .setSignatureType(SignatureType.PADES)
                            .setContainerType(ContainerType.PAdES)
                            .setVerifyChain(Boolean.TRUE.equals(request.getSettings().isPolicyEnabled()))
                            .setVerifyChain(signParameters != null)
                            .setOptions(signParameters)
                            .setConfig(getCertificate(request))
                            .setCommitment(getCommitment(request))
                            .setTokenLogin(tokenLogin)
                            .setSignature(null)
                            .setSettings(request.getFileSelection())
                            .build());
        } catch (final Exception e) {
            // Checked exceptions from policy lookup or signing are wrapped in RuntimeException,
            // while unchecked ones pass through unchanged.
            throw Throwables.propagate(e);
        }
    }

    @Override
    public SignResponse createSigner(final List<Document2> doc, final TokenLoginManager tokenLogin) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
