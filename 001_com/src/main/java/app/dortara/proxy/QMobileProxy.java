package app.dortara.proxy;

import com.brisarex.dortara.qsigner.etsi.jsonschema.CertificateInformationRetrievalResponse;
import com.brisarex.dortara.qsigner.etsi.jsonschema.SigningCertificatesListResponse;
import com.brisarex.dortara.server.rest.ss.CreateTaskResponse;
import com.brisarex.dortara.server.rest.ss.GetTaskStatusResponse;

import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.ToBeSigned;

/**
 * Signing-service operations. The task-status call takes the id carried in the response of either
 * createTask overload.
 */
public interface QMobileProxy {
    /**
     * Method that retrieves the list of signing certificates.
     */
    SigningCertificatesListResponse listSigningCertificates(boolean includeCertificateInfo);

    /**
     * Method that retrieves the certificate information for the given credentialID.
     */
    CertificateInformationRetrievalResponse getCertificateInformation(String credentialId);

    /**
     * Method that creates a normal task to sign an hash of the document.
     */
    @Deprecated
    CreateTaskResponse createTask(String taskName, DSSDocument document, String credentialId, String deviceIdentifier);

    /**
     * Signs caller-prepared bytes. The older overload builds and zips its own input from the
     * document digest instead.
     */
    CreateTaskResponse createTask(String taskName, ToBeSigned data, String credentialId, String deviceIdentifier);

    /**
     * Method that returns the status of an ongoing task.
     */
    GetTaskStatusResponse getTaskStatus(String taskId);
}
