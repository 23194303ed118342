/*
 * Picks the signer implementation for a request. It does this either per document, from the
 * container type the settings resolve for that document, or for a whole container, from the
 * profile's policy value.
 */
package signing4;

import app.documents.Document2;
import app.enums.SignatureContainerType;
import signing.Signer;
import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUnexpectedException;
import com.google.common.collect.ImmutableList;

public class SignerFactory {
    public static Signer createForDocument(final SignStateModel request, final Document2 document) throws DortaRaUnexpectedException {
        // CAdES ASiC types go to AsicSigner, PADES goes to PadesSigner and XAdES ASiC types go to
        // XadesSigner. Any other type, including a null one, raises the checked unexpected
        // exception.
        if (ImmutableList.of(SignatureContainerType.ASICE_CADES, SignatureContainerType.ASICS_CADES).contains(request.getSettings().resolveContainerType(document))) {
            return new AsicSigner(request);
        } else if (SignatureContainerType.PADES.equals(request.getSettings().resolveContainerType(document))) {
            return new PadesSigner(request);
        } else if (ImmutableList.of(SignatureContainerType.ASICE_XADES, SignatureContainerType.ASICS_XADES).contains(request.getSettings().resolveContainerType(document))) {
            return new XadesSigner(request);
        } else {
            throw new DortaRaUnexpectedException("invalid sign type (not cades, not pades, not xades... maybe you need HAdES?)");
        }
    }

    public static Signer createForContainer(final SignStateModel request) {
        // Container signing has no PAdES branch, so a PADES policy value ends in
        // UnsupportedOperationException, with the value included in the message.
        final SignatureContainerType containerType = request.getSettings().getPolicyValue();
        if (ImmutableList.of(SignatureContainerType.ASICE_CADES, SignatureContainerType.ASICS_CADES).contains(containerType)) {
            return new AsicSigner(request);
        } else if (ImmutableList.of(SignatureContainerType.ASICE_XADES, SignatureContainerType.ASICS_XADES).contains(containerType)) {
            return new XadesSigner(request);
        } else {
            throw new UnsupportedOperationException("not supported sign format: " + containerType);
        }
    }
}
