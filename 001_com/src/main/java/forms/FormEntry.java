package forms;

import com.brisarex.crypto.trustedList.TrustedRecordStore;
import com.brisarex.dortara.crypto.Canonicalizer;
import com.brisarex.dortara.crypto.DigestUtil;

import generated.TrustedItemType;

import java.util.List;

/**
 * One form of an e-form package: the schema of a package folder and the transformations beside it,
 * all filed under the schema's target namespace.
 */
public class FormEntry {

  private final String namespace;
  private final String fileName;
  private final byte[] content;
  private final List<FormSchemaRef> schemaRefs;
  private final boolean correct;

  /**
   * Built by FormPackage. An incorrect entry may have null namespace, fileName and content.
   */
  FormEntry(String namespace, String fileName, byte[] content, List<FormSchemaRef> schemaRefs, boolean correct) {
    this.namespace = namespace;
    this.fileName = fileName;
    this.content = content;
    this.schemaRefs = schemaRefs;
    this.correct = correct;
  }

  /**
   * The URI the schema is stored under: its target namespace.
   */
  public String getUri() {
    return namespace;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getFileName() {
    return fileName;
  }

  public byte[] getContent() {
    return content;
  }

  public List<FormSchemaRef> getSchemaRefs() {
    return schemaRefs;
  }

  boolean isCorrect() {
    return correct;
  }

  /**
   * True when nothing is left to save: the entry is incorrect (its problem is in the package
   * message), or its schema and all its transformations are already recorded as trusted.
   */
  public boolean isSaved() throws Exception {
    // Tested first, so the null content of an incorrect entry is never hashed.
    if (!correct) {
      return true;
    }
    if (!isRecorded(content, TrustedItemType.TRUSTED_SCHEMA)) {
      return false;
    }
    // Every transformation must be recorded. With none, the schema alone decides.
    for (FormSchemaRef schemaRef : schemaRefs) {
      if (!isRecorded(schemaRef.getContent(), TrustedItemType.TRUSTED_TRANSFORMATION)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Hashed the way TrustedRecordStore.recordHash does for schemas and transformations.
   */
  private static boolean isRecorded(byte[] xml, TrustedItemType itemType) throws Exception {
    // Canonicalize, then SHA-256. This must match how records are stored, or every entry reads as
    // unsaved.
    byte[] hash = DigestUtil.digest(DigestUtil.sha256(), Canonicalizer.canonicalize(xml, Canonicalizer.DEFAULT));
    return TrustedRecordStore.getInstance().isRecorded(hash, itemType);
  }
}
