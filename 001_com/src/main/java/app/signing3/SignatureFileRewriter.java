/*
 * Rewrites the entry /META-INF/signatures001.xml inside a JAR by opening the archive as a zip file
 * system. The entry is moved to /META-INF/signatures.xml and copied back line by line. When the
 * first entry is absent nothing changes. When the second already exists, an IOException is thrown
 * before anything moves, so that entry is never overwritten. Changes reach the archive when the
 * file system closes at the end of the try block.
 */
package app.signing3;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

public class SignatureFileRewriter {
    private final String signatureIdPattern;
    private final String signatureValuePattern;

    {
        signatureIdPattern = "<ds:Signature xmlns:ds=\\\"http://www.w3.org/2000/09/xmldsig#\\\" Id=\\\"(.*?)\\\"";
        signatureValuePattern = "<ds:SignatureValue Id=\\\"(.*?)\\\"";
    }

    public void rewriteSignatureInJar(String jarFilePath, String signatureId) throws IOException, URISyntaxException {
        var path = Paths.get(jarFilePath);
        var uri = new URI("jar:" + path.toUri().toString());
        try (var fs = FileSystems.newFileSystem(uri, new HashMap<String, String>())) {
            var originalFilePath = fs.getPath("/META-INF/signatures001.xml");
            if (Files.exists(originalFilePath)) {
                var intermediateFilePath = fs.getPath("/META-INF/signatures.xml");
                if (Files.exists(intermediateFilePath)) {
                    throw new IOException("temp file exists, generate another name");
                }
                // rewrite the signature file through a temporary copy inside the archive
                Files.move(originalFilePath, intermediateFilePath);
                copyLines(intermediateFilePath, originalFilePath, signatureId);
                Files.delete(intermediateFilePath);
            }
        }
    }

    private void copyLines(Path from, Path to, String signatureId) throws IOException {
        // Reading and writing both use the platform default charset. readLine with newLine turns
        // every line ending into the platform separator, and a last line without a break gains
        // one.
        try (var br = new BufferedReader(new InputStreamReader(Files.newInputStream(from)));
             var bw = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(to)))) {
            String line;
            while ((line = br.readLine()) != null) {
                bw.write(line);
                bw.newLine();
            }
            bw.flush();
        }
    }
}
