package forms;

import com.brisarex.dortara.xml.XsltUtils;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An XML e-form package, read as the settings import (FormDataModel) reads it: a ZIP (.zip or
 * .qtf, possibly holding further packages) of XSD schemas and XSLT transformations. Each folder
 * with form files is one entry, filed under the target namespace of its schema (or of the
 * package's first schema when its own has none). A folder without exactly one schema, without a
 * namespace, or with a file that does not parse is an incorrect entry, noted in the message.
 */
public class FormPackage {

  private final List<FormEntry> entries = new ArrayList<>();
  private final StringBuilder message = new StringBuilder();

  public FormPackage(byte[] content) throws Exception {
    // The outer package has an empty path. Nested packages get their entry name plus "/" appended.
    read(content, "");
  }

  /** A schema or transformation of a package: its name without folders and its content. */
  public static final class FormFile {
    public final String name;
    public final byte[] content;

    FormFile(String name, byte[] content) {
      this.name = name;
      this.content = content;
    }
  }

  /** Called for each package held inside a package, with its entry name, while the outer one is read. */
  public interface NestedPackage {
    void read(String name, byte[] content) throws Exception;
  }

  /**
   * The schemas (.xsd) and transformations (.xsl, .xslt) of a package by folder, in the order the
   * ZIP holds them; the packages it holds (.zip, .qtf) go to nested.
   */
  public static Map<String, List<FormFile>> readFolders(byte[] data, NestedPackage nested) throws Exception {
    Map<String, List<FormFile>> folders = new LinkedHashMap<>();
    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null) {
        if (entry.isDirectory()) {
          continue;
        }
        String name = entry.getName();
        String lower = name.toLowerCase(Locale.ROOT);
        // Read before dispatching, because the ZIP stream moves to the next entry afterwards.
        byte[] content = ByteStreams.toByteArray(zip);
        if (lower.endsWith(".zip") || lower.endsWith(".qtf")) {
          // The nested package is read at once, so its entries come before those of the outer
          // package.
          nested.read(name, content);
        } else if (isSchema(name) || lower.endsWith(".xsl") || lower.endsWith(".xslt")) {
          // "a/b/form.xsd" gives folder "a/b" and name "form.xsd". "form.xsd" gives folder ""
          // (slash is -1) and keeps its name.
          int slash = name.lastIndexOf('/');
          String folder = slash < 0 ? "" : name.substring(0, slash);
          folders.computeIfAbsent(folder, k -> new ArrayList<>()).add(new FormFile(name.substring(slash + 1), content));
        }
      }
    }
    return folders;
  }

  private void read(byte[] data, String path) throws Exception {
    Map<String, List<FormFile>> folders = readFolders(data, (name, content) -> read(content, path + name + "/"));

    // The first schema in ZIP order that parses and has a namespace supplies it. Schemas that fail
    // to parse are passed over.
    String packageUri = null;
    for (List<FormFile> files : folders.values()) {
      for (FormFile file : files) {
        if (packageUri == null && isSchema(file.name)) {
          packageUri = targetNamespaceOrNull(file.content);
        }
      }
    }

    for (Map.Entry<String, List<FormFile>> folder : folders.entrySet()) {
      // Path "" and folder "x" give "x/", and the root folder gives "/". Path "inner.zip/" and
      // folder "x" give "inner.zip/x/".
      String where = path + folder.getKey() + "/";
      FormFile schema = null;
      int schemaCount = 0;
      for (FormFile file : folder.getValue()) {
        if (isSchema(file.name)) {
          schema = file;
          schemaCount++;
        }
      }
      // Zero or several schemas still add an entry, all null, so it shows in getEntries and counts
      // as saved.
      if (schemaCount != 1) {
        addMessage(where + ": " + schemaCount + " schemas (one expected)");
        entries.add(new FormEntry(null, null, null, new ArrayList<>(), false));
        continue;
      }
      String uri;
      List<FormSchemaRef> schemaRefs = new ArrayList<>();
      try {
        // A schema that does not parse, or a transformation without an output method, lands in the
        // catch below.
        uri = targetNamespace(schema.content);
        if (uri == null) {
          uri = packageUri;
        }
        for (FormFile file : folder.getValue()) {
          // Compared by identity: the single schema. Every other file is taken as a
          // transformation.
          if (file != schema) {
            schemaRefs.add(new FormSchemaRef(XsltUtils.getXsltOutputMethod(file.content), file.content));
          }
        }
      } catch (Exception e) {
        addMessage(where + ": " + e.getMessage());
        // Keeps the schema and the transformations read before the failure.
        entries.add(new FormEntry(null, schema.name, schema.content, schemaRefs, false));
        continue;
      }
      // The entry is still added, but as incorrect.
      if (uri == null) {
        addMessage(where + schema.name + ": no targetNamespace");
      }
      entries.add(new FormEntry(uri, schema.name, schema.content, schemaRefs, uri != null));
    }
  }

  private void addMessage(String line) {
    // CRLF line ends.
    message.append(line).append("\r\n");
  }

  public static boolean isSchema(String name) {
    return name.toLowerCase(Locale.ROOT).endsWith(".xsd");
  }

  private static String targetNamespaceOrNull(byte[] schema) {
    try {
      return targetNamespace(schema);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * The targetNamespace of a schema, or null when it has none.
   */
  public static String targetNamespace(byte[] schema) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    // With DOCTYPE declarations disallowed, a schema carrying one fails to parse instead of being
    // read.
    factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    String namespace = factory.newDocumentBuilder().parse(new ByteArrayInputStream(schema))
        .getDocumentElement().getAttribute("targetNamespace");
    // getAttribute gives "" when the attribute is absent. An explicit empty targetNamespace is
    // also treated as none.
    return namespace.isEmpty() ? null : namespace;
  }

  /**
   * Every entry found, correct or not; incorrect entries count as saved.
   */
  public List<FormEntry> getEntries() {
    return entries;
  }

  public int getCorrectCount() {
    int count = 0;
    for (FormEntry entry : entries) {
      // Only correct entries are counted; getEntries also holds the incorrect ones.
      if (entry.isCorrect()) {
        count++;
      }
    }
    return count;
  }

  public boolean hasMessage() {
    return message.length() > 0;
  }

  /**
   * The problems found while reading, one line each; empty when there were none.
   */
  public String getMessage() {
    return message.toString();
  }
}
