/*
 * Converts between the web-layer Attachment and SignaturePlaceInfo types and the model
 * DocumentInfo and SignerDetailsResult types through static, stateless methods. The list and array
 * overloads apply the single-attachment conversion to each element in order, and toAttachment maps
 * the same name, content and MIME type fields back.
 */
package convert;

import com.brisarex.model.document.DocumentInfo;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.common.SignaturePlaceInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DocumentConverter {

    public static DocumentInfo toModelDocument(Attachment attachment) {
        return new DocumentInfo(attachment.getName(), attachment.getData(), attachment.getMimeType());
    }

    /**
     * The collection is iterated directly, so it must be non-null and hold no null elements. An
     * empty collection gives an empty ArrayList, and output order follows the collection's
     * iterator.
     */
    public static List<DocumentInfo> toModelDocuments(Collection<Attachment> attachments) {
        List<DocumentInfo> documentInfos = new ArrayList<>();
        for (Attachment attachment : attachments) {
            documentInfos.add(toModelDocument(attachment));
        }
        return documentInfos;
    }

    /**
     * A null array maps to null rather than to an empty array. The output has the input's length
     * and keeps each index position.
     */
    public static DocumentInfo[] toModelDocuments(Attachment[] attachments) {
        if (attachments == null) {
            return null;
        }

        DocumentInfo[] documentInfos = new DocumentInfo[attachments.length];
        for (int i = 0; i < attachments.length; i++) {
            documentInfos[i] = toModelDocument(attachments[i]);
        }
        return documentInfos;
    }

    public static Attachment toAttachment(DocumentInfo documentInfo) {
        return new Attachment(documentInfo.getName(), documentInfo.getContent(), documentInfo.getMimeType());
    }

    public static SignerDetailsResult toVerifyModel(SignaturePlaceInfo signaturePlaceInfo) {
        if (signaturePlaceInfo == null) {
            return null;
        }

        // The getters are passed positionally as place1, place3, place4, place2, so any change to
        // that constructor's parameter order must be mirrored here.
        return new SignerDetailsResult(signaturePlaceInfo.getPlace1(), signaturePlaceInfo.getPlace3(),
                signaturePlaceInfo.getPlace4(), signaturePlaceInfo.getPlace2());
    }
}
