/*
 * Request message that starts a CreateCertificatePathApiProcess. It carries the certificate to
 * build paths for, a date and the verification-source type, and its type is always
 * createCertificatePath_qseRequest.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import com.brisarex.crypto.certificatePath.VerifySourceTypeEnum;
import com.brisarex.msgfw.enums.MessageType;

import app.message.ProcessMessage;

import com.brisarex.dortara.x509.CertificateHolder;

import java.util.Date;

public class CreateCertificatePathQseRequest extends ProcessMessage<CreateCertificatePathApiProcess> {

    private final CertificateHolder certificateSource;

    /**
     * Passed on to the path request as given. The Date object is stored, not copied, so later
     * changes to it show through.
     */
    private final Date date;

    private final VerifySourceTypeEnum verifySourceType;

    public CreateCertificatePathQseRequest(CreateCertificatePathApiProcess owner, CertificateHolder certificateSource, Date date, VerifySourceTypeEnum verifySourceType) {
        super(MessageType.createCertificatePath_qseRequest, owner);
        this.certificateSource = certificateSource;
        this.date = date;
        this.verifySourceType = verifySourceType;
    }

    public VerifySourceTypeEnum getVerifySourceType() {
        return verifySourceType;
    }

    public CertificateHolder getCertificateSource() {
        return certificateSource;
    }

    public Date getDate() {
        return date;
    }
}
