/*
 * Result of a signing run: the code and message from BaseResult plus the signer metadata.
 * readSignedDocument builds the success case from two files on disk: the Base64 text of the signed
 * document goes in message, and the JSON-parsed metadata in the metadata field. cancelled builds
 * the failure case with an empty message and null metadata, so code reading the metadata must
 * check the code first.
 */
package app.signing3;

import com.brisarex.dortara.launcher.rpcapi.enums.ResultCode;
import com.brisarex.dortara.qlauncherSchemas.QsignlauncherOutputmetadata;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignedDocumentResult extends BaseResult {
    private static final Logger log = LogManager.getLogger(SignedDocumentResult.class);

    private final QsignlauncherOutputmetadata metadata;

    public SignedDocumentResult(int code, String message, QsignlauncherOutputmetadata metadata) {
        super(code, message);
        this.metadata = metadata;
    }

    public static SignedDocumentResult cancelled() {
        return new SignedDocumentResult(ResultCode.ERROR_SIGNING_CANCELLED.value, "", null);
    }

    public static SignedDocumentResult readSignedDocument(String fileName, String metadataFileName) throws IOException {
        // Obrn√° sa zakodovany podpisany dokuemnt
        var signedDocumentContent = Files.readAllBytes(Paths.get(fileName));
        var base64Document = Base64.getEncoder().encodeToString(signedDocumentContent);

        log.info("Citam metadata o podpise");
        var mapper = new ObjectMapper();
        // Jackson maps the JSON file onto QsignlauncherOutputmetadata. Unreadable or mismatched
        // JSON raises an IOException that reaches the caller.
        var metadata = mapper.readValue(Paths.get(metadataFileName).toFile(), QsignlauncherOutputmetadata.class);
        log.info("Signing time: " + metadata.getSigningTime());
        log.info("Signer idettification: "  +  metadata.getSignerIdentification());

        return new SignedDocumentResult(ResultCode.OK.value, base64Document, metadata);
    }

    public QsignlauncherOutputmetadata getMetadata() {
        return metadata;
    }
}
