// Stand-in for a document-provider service: the SOAP operations of the project's
// com.brisarex.dortara.wsclient.IDocumentProvider (GetDocument, UploadSignature, SigningFailed), published
// with JAX-WS on loopback (JDK HTTP server) from the project's wsdl/DocumentProvider_v2.wsdl.
package standin.docprovider;

import jakarta.jws.WebService;
import jakarta.xml.ws.Endpoint;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds documents by id and hands them out to callers with the get token; keeps what is uploaded
 * (UploadSignature) and the failures reported (SigningFailed) by callers with the set token.
 * The endpoint interface is the project's IDocumentProvider, named by string because stubs/ are
 * compiled before the part that holds it; the methods here have its signatures.
 * Usage: {@code java standin.docprovider.DocumentProviderStandIn <port> <getToken> <setToken> <outDir> <file>...}
 * (each file is held under its file name as id; uploads are written to outDir under the id they
 * arrive with).
 */
@WebService(endpointInterface = "com.brisarex.dortara.wsclient.IDocumentProvider",
    targetNamespace = "http://web.service.example/DortaRa/RegistryIntegration",
    serviceName = "DocumentProvider", portName = "DocumentProviderPort",
    wsdlLocation = "wsdl/DocumentProvider_v2.wsdl")
public class DocumentProviderStandIn implements AutoCloseable {

  public static class HeldDocument {
    public final String name;
    public final String mimeType;
    public final byte[] content;

    public HeldDocument(String name, String mimeType, byte[] content) {
      this.name = name;
      this.mimeType = mimeType;
      this.content = content;
    }
  }

  public static class Upload {
    public final String id;
    public final byte[] content;
    public final String mimeType;

    Upload(String id, byte[] content, String mimeType) {
      this.id = id;
      this.content = content;
      this.mimeType = mimeType;
    }
  }

  public static class Failure {
    public final String id;
    public final String description;

    Failure(String id, String description) {
      this.id = id;
      this.description = description;
    }
  }

  private final String getToken;
  private final String setToken;
  private final Map<String, HeldDocument> documents = new ConcurrentHashMap<>();
  private final List<Upload> uploads = new CopyOnWriteArrayList<>();
  private final List<Failure> failures = new CopyOnWriteArrayList<>();
  private Endpoint endpoint;
  private Path outDir;
  private String address;

  public DocumentProviderStandIn(String getToken, String setToken) {
    this.getToken = getToken;
    this.setToken = setToken;
  }

  public void putDocument(String id, String name, String mimeType, byte[] content) {
    documents.put(id, new HeldDocument(name, mimeType, content));
  }

  public List<Upload> getUploads() {
    return uploads;
  }

  public List<Failure> getFailures() {
    return failures;
  }

  /** Publishes the service at {@code http://127.0.0.1:<port>/DocumentProvider}; returns that address. */
  public String publish(int port) {
    address = "http://127.0.0.1:" + port + "/DocumentProvider";
    endpoint = Endpoint.publish(address, this);
    return address;
  }

  public String getAddress() {
    return address;
  }

  @Override
  public void close() {
    if (endpoint != null) {
      endpoint.stop();
    }
  }

  // IDocumentProvider.getDocument; the answer is the project's GetDocumentResponseType
  public Object getDocument(String token, String id) {
    checkToken(getToken, token);
    HeldDocument document = documents.get(id);
    if (document == null) {
      throw new IllegalArgumentException("No document " + id);
    }
    return bean("com.brisarex.dortara.wsclient.GetDocumentResponseType",
        "Name", document.name, "MimeType", document.mimeType, "Content", document.content);
  }

  // IDocumentProvider.uploadSignature
  public void uploadSignature(String token, String id, byte[] content, String mimeType) {
    checkToken(setToken, token);
    uploads.add(new Upload(id, content, mimeType));
    if (outDir != null) {
      Path file = outDir.resolve(Paths.get(id).getFileName());
      try {
        Files.write(file, content);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      System.out.println("UploadSignature " + id + " (" + mimeType + ", " + content.length + " bytes) -> " + file);
    }
  }

  // IDocumentProvider.signingFailed
  public void signingFailed(String token, String id, String description) {
    checkToken(setToken, token);
    failures.add(new Failure(id, description));
    if (outDir != null) {
      System.out.println("SigningFailed " + id + ": " + description);
    }
  }

  /** An instance of the named project class with the given properties set through its setters. */
  static Object bean(String className, Object... properties) {
    try {
      Class<?> type = Class.forName(className);
      Object bean = type.getConstructor().newInstance();
      for (int i = 0; i < properties.length; i += 2) {
        for (Method setter : type.getMethods()) {
          if (setter.getName().equals("set" + properties[i]) && setter.getParameterCount() == 1) {
            setter.invoke(bean, properties[i + 1]);
          }
        }
      }
      return bean;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void checkToken(String expected, String token) {
    if (!expected.equals(token)) {
      throw new SecurityException("Wrong token");
    }
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 5) {
      System.err.println("Usage: DocumentProviderStandIn <port> <getToken> <setToken> <outDir> <file>...");
      System.exit(2);
    }
    DocumentProviderStandIn standIn = new DocumentProviderStandIn(args[1], args[2]);
    standIn.outDir = Files.createDirectories(Paths.get(args[3]));
    for (int i = 4; i < args.length; i++) {
      Path file = Paths.get(args[i]);
      String name = file.getFileName().toString();
      String mimeType = Files.probeContentType(file);
      standIn.putDocument(name, name, mimeType != null ? mimeType : "application/octet-stream", Files.readAllBytes(file));
    }
    System.out.println("DocumentProvider at " + standIn.publish(Integer.parseInt(args[0])));
  }
}
