/*
 * Packages queue up through addDocument or addFile, and refresh imports them all and then empties
 * the queue. The file-name getters report only the last queued package. A package is read into
 * folders of files, and nested packages are imported recursively through the reader's callback.
 * Each folder's schemas and transformations get their SHA-256 hash recorded as trusted items and
 * are inserted into the database as approved forms under one URI.
 */
package com.brisarex.dortara.app.settings.models;

import app.documents.Document2;
import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.crypto.trustedList.TrustedRecordStore;
import com.brisarex.dortara.app.settings.interfaces.SettingsListInterface;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.crypto.Canonicalizer;
import com.brisarex.dortara.crypto.DigestUtil;
import com.brisarex.dortara.database.enums.FormStatusEnum;
import com.brisarex.dortara.xml.XsltUtils;
import com.google.common.base.Throwables;
import forms.FormPackage;
import forms.FormPackage.FormFile;

import generated.TrustedItemType;
import ixnelor.CertificateDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Import of XML e-form packages: a ZIP (.zip or .qtf, possibly holding further packages) whose
 * XSD schemas and XSLT transformations are stored as trusted forms. The files of one folder belong
 * to the form named by the target namespace of the schema in that folder.
 */
@SuppressWarnings("rawtypes")
public class FormDataModel extends BaseObservableModel implements SettingsListInterface {

  /**
   * Packages waiting for import, in the order they were added.
   */
  private final List<Document2> documents = new ArrayList<>();

  @Override
  public void addDocument(Document2 document2) {
    // Appends without notifying listeners, so several packages can be queued quietly.
    documents.add(document2);
  }

  @Override
  public void addFile(Document2 document) {
    // A chosen file replaces everything queued before it.
    documents.clear();
    documents.add(document);
    notifyListeners();
  }

  private Document2 lastDocument() {
    // Returns null on an empty queue, which the getters below turn into "".
    return documents.isEmpty() ? null : documents.get(documents.size() - 1);
  }

  @Override
  public String getFilePath() {
    Document2 document = lastDocument();
    if (document == null) {
      return "";
    }
    File file = document.getFile();
    // A document held only in memory has no file, so its name is shown instead of a path.
    return file != null ? file.getAbsolutePath() : document.getName2();
  }

  @Override
  public String getFileName() {
    Document2 document = lastDocument();
    return document == null ? "" : document.getName2();
  }

  @Override
  public String getFileExtension() {
    String name = getFileName();
    // For "Forms.QTF" the dot is at index 5 and the result is "qtf". A name without a dot gives
    // "".
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
  }

  @Override
  public List<String> getAllowedValues() {
    return List.of("zip", "qtf");
  }

  @Override
  public List<String> getSelectedValues() {
    List<String> names = new ArrayList<>();
    for (Document2 document : documents) {
      names.add(document.getName2());
    }
    return names;
  }

  /**
   * Imports every added package and forgets them.
   */
  @Override
  public void refresh() {
    // The queue is cleared whether or not an import fails. Listeners are notified only when every
    // package has been imported. Packages imported before a failure stay stored.
    try {
      for (Document2 document : documents) {
        importPackage(document.getData());
      }
    } catch (Exception e) {
      throw Throwables.propagate(e);
    } finally {
      documents.clear();
    }
    notifyListeners();
  }

  private static void importPackage(byte[] data) throws Exception {
    // Files are grouped by folder. The callback gets each nested package and imports it through
    // this same method before this package's own files.
    Map<String, List<FormFile>> folders = FormPackage.readFolders(data, (name, content) -> importPackage(content));

    // The namespace of the first schema in the whole package is the fallback URI for folders
    // without a schema, such as a folder holding only stylesheets.
    String packageUri = null;
    for (List<FormFile> files : folders.values()) {
      for (FormFile file : files) {
        if (packageUri == null && FormPackage.isSchema(file.name)) {
          packageUri = FormPackage.targetNamespace(file.content);
        }
      }
    }

    CertificateDatabase database = AppContext.sessionHolder.getDatabase();
    for (List<FormFile> files : folders.values()) {
      // A schema in the folder overrides the fallback. If the folder has several schemas, the last
      // one with a non-null namespace wins.
      String uri = packageUri;
      for (FormFile file : files) {
        if (FormPackage.isSchema(file.name)) {
          String namespace = FormPackage.targetNamespace(file.content);
          if (namespace != null) {
            uri = namespace;
          }
        }
      }
      // No schema namespace anywhere means the folder's files are skipped and nothing is stored
      // for them.
      if (uri == null) {
        continue;
      }
      // Any file that is not a schema is stored as a transformation. Its hash is recorded before
      // the database insert.
      for (FormFile file : files) {
        if (FormPackage.isSchema(file.name)) {
          TrustedRecordStore.getInstance().recordHash(uri, Canonicalizer.DEFAULT, DigestUtil.sha256(), file.content,
              TrustedItemType.TRUSTED_SCHEMA);
          database.insertXmlSchema(uri, file.content, file.name, FormStatusEnum.Approved);
        } else {
          TrustedRecordStore.getInstance().recordHash(uri, Canonicalizer.DEFAULT, DigestUtil.sha256(), file.content,
              TrustedItemType.TRUSTED_TRANSFORMATION);
          // The output method read from the stylesheet is stored as its transform type.
          database.insertXmlTransformation(uri, file.content, file.name, FormStatusEnum.Approved,
              XsltUtils.getXsltOutputMethod(file.content));
        }
      }
    }
  }
}
