// Stand-in for the conversion web service: the SOAP operations of the project's
// com.brisarex.dortara.wsclient.qconversionws.QConversionWebService (getDocument, getDocumentHash,
// setSignCertificate, uploadDocument, errorMessage), published with JAX-WS on loopback (JDK HTTP
// server) from the project's wsdl/QConversionWebService.wsdl.
package standin.conversion;

import jakarta.jws.WebService;
import jakarta.xml.ws.Endpoint;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds documents by id and hands out their content and SHA-256 hash to callers with the get token;
 * keeps the signing certificate and the error messages sent with the set token, and every uploaded
 * document. The endpoint interface is the project's QConversionWebService, named by string because
 * stubs/ are compiled before the part that holds it; the methods here have its signatures.
 * Usage: {@code java standin.conversion.QConversionStandIn <port> <getToken> <setToken> <outDir> <file>...}
 * (each file is held under its file name as id; uploads are written to outDir under the file name of
 * their output path).
 */
@WebService(endpointInterface = "com.brisarex.dortara.wsclient.qconversionws.QConversionWebService",
    targetNamespace = "http://webservices.server.qconversion.brisarex.com/",
    serviceName = "QConversionWebService", portName = "QConversionWebServicePort",
    wsdlLocation = "wsdl/QConversionWebService.wsdl")
public class QConversionStandIn implements AutoCloseable {

  public static class Upload {
    public final String sourceName;
    public final String outputPath;
    public final byte[] content;
    public final String format;

    Upload(String sourceName, String outputPath, byte[] content, String format) {
      this.sourceName = sourceName;
      this.outputPath = outputPath;
      this.content = content;
      this.format = format;
    }
  }

  public static class ErrorReport {
    public final String id;
    public final String message;

    ErrorReport(String id, String message) {
      this.id = id;
      this.message = message;
    }
  }

  private final String getToken;
  private final String setToken;
  private final Map<String, byte[]> documents = new ConcurrentHashMap<>();
  private final List<Upload> uploads = new CopyOnWriteArrayList<>();
  private final List<ErrorReport> errors = new CopyOnWriteArrayList<>();
  private volatile byte[] signCertificate;
  private Endpoint endpoint;
  private String address;
  private Path outDir;

  public QConversionStandIn(String getToken, String setToken) {
    this.getToken = getToken;
    this.setToken = setToken;
  }

  public void putDocument(String id, byte[] content) {
    documents.put(id, content);
  }

  public List<Upload> getUploads() {
    return uploads;
  }

  public List<ErrorReport> getErrors() {
    return errors;
  }

  public byte[] getSignCertificate() {
    return signCertificate;
  }

  /** Publishes the service at {@code http://127.0.0.1:<port>/QConversionWebService}; returns that address. */
  public String publish(int port) {
    address = "http://127.0.0.1:" + port + "/QConversionWebService";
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

  // QConversionWebService.getDocument(token, id); the answer is the project's GetDocumentResult
  public Object getDocument(String token, String id) {
    return bean("com.brisarex.dortara.wsclient.qconversionws.GetDocumentResult", "Document", heldDocument(token, id));
  }

  // QConversionWebService.getDocumentHash(token, id); the answer is the project's GetDocumentHashResult
  public Object getDocumentHash(String token, String id) {
    byte[] document = heldDocument(token, id);
    try {
      return bean("com.brisarex.dortara.wsclient.qconversionws.GetDocumentHashResult", "Hashdata",
          MessageDigest.getInstance("SHA-256").digest(document));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  // QConversionWebService.setSignCertificate(token, certificate)
  public void setSignCertificate(String token, byte[] certificate) {
    checkToken(setToken, token);
    signCertificate = certificate;
    log("setSignCertificate (" + certificate.length + " bytes)");
  }

  // QConversionWebService.uploadDocument(sourceName, outputPath, content, format); the answer is the
  // project's UploadDocumentResult
  public Object uploadDocument(String sourceName, String outputPath, byte[] content, String format) {
    if (!documents.containsKey(sourceName)) {
      return bean("com.brisarex.dortara.wsclient.qconversionws.UploadDocumentResult", "ResultOK", false,
          "Message", "No document " + sourceName);
    }
    uploads.add(new Upload(sourceName, outputPath, content, format));
    if (outDir != null) {
      Path file = outDir.resolve(Paths.get(outputPath).getFileName());
      try {
        Files.write(file, content);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      log("uploadDocument " + sourceName + " (" + format + ", " + content.length + " bytes) -> " + file);
    }
    return bean("com.brisarex.dortara.wsclient.qconversionws.UploadDocumentResult", "ResultOK", true);
  }

  // QConversionWebService.errorMessage(token, id, message)
  public void errorMessage(String token, String id, String message) {
    checkToken(setToken, token);
    errors.add(new ErrorReport(id, message));
    log("errorMessage " + id + ": " + message);
  }

  private byte[] heldDocument(String token, String id) {
    checkToken(getToken, token);
    byte[] document = documents.get(id);
    if (document == null) {
      throw new IllegalArgumentException("No document " + id);
    }
    return document;
  }

  private void log(String line) {
    if (outDir != null) {
      System.out.println(line);
    }
  }

  private static void checkToken(String expected, String token) {
    if (!expected.equals(token)) {
      throw new SecurityException("Wrong token");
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

  public static void main(String[] args) throws Exception {
    if (args.length < 5) {
      System.err.println("Usage: QConversionStandIn <port> <getToken> <setToken> <outDir> <file>...");
      System.exit(2);
    }
    QConversionStandIn standIn = new QConversionStandIn(args[1], args[2]);
    standIn.outDir = Files.createDirectories(Paths.get(args[3]));
    for (int i = 4; i < args.length; i++) {
      Path file = Paths.get(args[i]);
      standIn.putDocument(file.getFileName().toString(), Files.readAllBytes(file));
    }
    System.out.println("QConversionWebService at " + standIn.publish(Integer.parseInt(args[0])));
  }
}
