package asice;

import com.brisarex.crypto.signcontainers.asic.AsicContainer;
import com.brisarex.crypto.signcontainers.asic.AsicContainerException;
import com.brisarex.crypto.signcontainers.asic.AsicSignatureInfo;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.dortara.qsigncommons.zip.ZipContainer;
import com.google.common.base.Joiner;

import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

/**
 * An ASiC-E container: the signed files, the other META-INF files and the signature files of one
 * signature type (XAdES or CAdES, chosen by the subclass).
 */
public abstract class SignatureContainer extends AsicContainer {

  public static final String MIMETYPE = "application/vnd.etsi.asic-e+zip";

  /** the signature type this container holds */
  protected abstract AsicSignatureInfo.AsicSignatureTypeEnum getContainerType();

  /** true if the file name (lower case, without folders) under META-INF is a signature file of this type */
  protected abstract boolean isSignatureFile(String name);

  /** true if the bytes are a well-formed signature of this type */
  protected abstract boolean isWellFormed(byte[] data);

  /**
   * Reads the zip into the container. Entries outside META-INF are the signed documents; META-INF
   * entries are signature files of the container's type, timestamps (.tst) or other files (kept as
   * documents so they are written back).
   */
  protected static <T extends SignatureContainer> T parse(T container, String fileName, byte[] data) {
    container.init(fileName, "asice", "sce");
    ZipContainer zip;
    try {
      zip = ZipContainer.loadArchive(data);
    } catch (IOException e) {
      // Input that is not a zip becomes an AsicContainerException carrying the IO message.
      throw new AsicContainerException("Not a zip archive: " + e.getMessage());
    }
    for (ZipContainer.ArchiveFile file : zip.getZipEntries()) {
      String path = file.path;
      // Directory entries carry no data and are skipped.
      if (path.endsWith("/")) {
        continue;
      }
      // Only a top-level "mimetype" entry counts. Its content is trimmed, so a trailing newline
      // still compares equal, ignoring case.
      if ("mimetype".equalsIgnoreCase(path)) {
        String mimetype = new String(file.data).trim();
        container.setMimetype(mimetype);
        container.setValidMimetype(MIMETYPE.equalsIgnoreCase(mimetype));
      } else if (path.regionMatches(true, 0, "META-INF/", 0, 9)) {
        String name = FilenameUtils.getName(path).toLowerCase();
        // The signature-file test comes before the .tst test, so a name matching both is kept as a
        // signature.
        if (container.isSignatureFile(name)) {
          container.addSignature(new AsicSignatureInfo(file.data, path, container.getContainerType(), true,
              container.isWellFormed(file.data)));
        } else if (name.endsWith(".tst")) {
          // Timestamps are stored as signatures with extension and content marked valid without
          // parsing.
          container.addSignature(new AsicSignatureInfo(file.data, path, AsicSignatureInfo.AsicSignatureTypeEnum.Timestamp,
              true, true));
        } else {
          // Other META-INF files are kept as documents so that buildZip writes them back.
          container.getDocuments().add(new DocumentInfo(path, file.data));
        }
      } else {
        container.getDocuments().add(new DocumentInfo(path, file.data));
      }
    }
    return container;
  }

  /**
   * Valid when the mimetype or the extension is valid, at least one signature of the container's
   * type is well-formed and no error was recorded.
   */
  public void validate() throws AsicContainerException {
    // Either a valid extension or a valid mimetype is enough.
    if (!validExtension && !validMimetype) {
      throw new AsicContainerException("ASiC does not have valid mimetype nor valid extension");
    }
    boolean validSignature = false;
    for (AsicSignatureInfo signature : signatures) {
      // Only signatures of the container's own type count; timestamps never satisfy this.
      if (signature.getType() == getContainerType() && signature.isValidContent() && signature.isValidExtension()) {
        validSignature = true;
      }
    }
    if (!validSignature) {
      throw new AsicContainerException("ASiC does not have signature with valid structure");
    }
    // Recorded errors are checked last and reported together in one exception, joined by CRLF.
    if (!errors.isEmpty()) {
      throw new AsicContainerException(Joiner.on("\r\n").join(errors));
    }
  }

  @Override
  public byte[] buildZip() throws AsicContainerException {
    ZipContainer.Builder builder = new ZipContainer.Builder();
    // The parsed mimetype is written back when present; otherwise the ASiC-E default is used.
    String type = mimetype != null ? mimetype : MIMETYPE;
    builder.withZipComment("mimetype=" + type);
    // Added before any other entry and stored uncompressed, as ASiC requires for the mimetype
    // file.
    builder.addFileUncompressedWithCRC("mimetype", type.getBytes());
    for (DocumentInfo document : documents) {
      builder.addFile(document.getName(), document.getContent());
    }
    for (AsicSignatureInfo signature : signatures) {
      builder.addFile(signature.getPath(), signature.getData());
    }
    try {
      return builder.build().saveZip();
    } catch (IOException e) {
      throw new AsicContainerException("Could not write ASiC container: " + e.getMessage());
    }
  }
}
