/*
 * Pairs an overall certificate path status with the list of certificates that make up the path,
 * for XML output.
 */
package com.brisarex.dortara.web.verify;

import com.brisarex.dortara.web.common.CertificatePathStatusEnum;

import jakarta.xml.bind.annotation.XmlType;

import java.util.LinkedList;
import java.util.List;

@XmlType(propOrder = { "certificatePathStatus", "certificatePath" })
public class CertificatePathInfoV4 {
    private CertificatePathStatusEnum   certificatePathStatus;
    // Starts as an empty list so callers can append through the getter without calling the setter
    // first. setCertificatePath replaces it with the caller's own list, and entries are written in
    // list order.
    private List<CertificateInfoV4>     certificatePath = new LinkedList<CertificateInfoV4>();

    public CertificatePathStatusEnum getCertificatePathStatus() {
        return certificatePathStatus;
    }

    public void setCertificatePathStatus(CertificatePathStatusEnum certificatePathStatus) {
        this.certificatePathStatus = certificatePathStatus;
    }

    public List<CertificateInfoV4> getCertificatePath() {
        return certificatePath;
    }

    public void setCertificatePath(List<CertificateInfoV4> certificatePath) {
        this.certificatePath = certificatePath;
    }

}
