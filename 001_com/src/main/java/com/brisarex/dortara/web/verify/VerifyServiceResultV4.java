/*
 * The top-level result of verifying one file: its name, the overall result, an accumulated
 * description, and lists of signature statuses, signed documents, signature attachments and
 * trusted list details. appendDescription is the only logic, and it builds the description line by
 * line.
 */
package com.brisarex.dortara.web.verify;

import com.brisarex.dortara.web.common.Attachment;

import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import org.apache.commons.lang.StringUtils;

@XmlType(propOrder = { "fileName", "result", "description", "signatures", "signedDocuments", "signatureAttachments", "trustedListInfos" })
public class VerifyServiceResultV4 {
    private String fileName;
    private VerifyResult result;
    // Starts as an empty string so appendDescription can concatenate onto it from the first call.
    private String description = "";
    private List<SignatureStatusV4> signatures;
    // These lists have no initializer, so they stay null until set and JAXB omits them.
    private List<SignedDocumentV4> signedDocuments;
    private List<Attachment> signatureAttachments;
    private List<TrustedListInfoV4> trustedListInfos;
    public List<SignedDocumentV4> getSignedDocuments() {
        return signedDocuments;
    }

    public void setSignedDocuments(List<SignedDocumentV4> signedDocuments) {
        this.signedDocuments = signedDocuments;
    }

    public List<SignatureStatusV4> getSignatures() {
        return signatures;
    }

    public void setSignatures(List<SignatureStatusV4> signatures) {
        this.signatures = signatures;
    }

    public List<Attachment> getSignatureAttachments() {
        return signatureAttachments;
    }

    public void setSignatureAttachments(List<Attachment> signatureAttachments) {
        this.signatureAttachments = signatureAttachments;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public VerifyResult getResult() {
        return result;
    }

    public void setResult(VerifyResult result) {
        this.result = result;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // Does nothing for a null or empty argument array, and inside the array it skips each null or
    // empty string. Every other string is appended followed by CR LF. For example, from an empty
    // description, appendDescription("a", null, "", "b") yields "a\r\nb\r\n".
    public void appendDescription(String ...descriptions) {
        if(descriptions==null || descriptions.length==0) return;
        for(String desrciption:descriptions) {
            if(!StringUtils.isEmpty(desrciption)) this.description = this.description+desrciption+"\r\n";
        }
    }

    public List<TrustedListInfoV4> getTrustedListInfos() {
        return trustedListInfos;
    }

    public void setTrustedListInfos(List<TrustedListInfoV4> trustedListInfos) {
        this.trustedListInfos = trustedListInfos;
    }
}
