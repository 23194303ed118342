package com.brisarex.crypto.signcontainers.asic;

import com.brisarex.model.document.DocumentInfo;
import com.brisarex.model.document.SignedDocument;
import com.brisarex.dortara.xml.XmlTransformer;
import com.brisarex.dortara.xml.XmlUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Common part of the ASiC containers (ASiC-S and ASiC-E): file extension and mimetype with their
 * validity, the unsigned documents, the signature files and the errors found while parsing.
 * Subclasses write the zip in buildZip.
 */
public abstract class AsicContainer {

  protected String fileName;
  protected String extension;
  protected String mimetype;
  protected boolean validExtension;
  protected boolean validMimetype;
  protected List<DocumentInfo> documents = new ArrayList<>();
  protected List<AsicSignatureInfo> signatures = new ArrayList<>();
  protected List<String> errors = new ArrayList<>();

  /**
   * Takes the file name; the extension is valid when the name ends with one of the given
   * extensions (case ignored).
   */
  public void init(String fileName, String... validExtensions) {
    this.fileName = fileName;
    // Only the part after the last dot: "doc.asice" gives "asice" and "a.tar.gz" gives "gz"; a
    // null name gives an empty extension.
    this.extension = fileName == null ? "" : FilenameUtils.getExtension(fileName);
    // Reset, so that calling init again does not keep an earlier match.
    this.validExtension = false;
    // Given extensions must leave out the dot, since ".asice" never equals "asice".
    for (String ext : validExtensions) {
      if (ext.equalsIgnoreCase(this.extension)) {
        this.validExtension = true;
      }
    }
  }

  /** the zip bytes of the container */
  public abstract byte[] buildZip() throws AsicContainerException;

  /** the zip bytes of the container (same as buildZip) */
  public byte[] toByteArray() throws AsicContainerException {
    return buildZip();
  }

  public String getExtension() {
    return extension;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public boolean isValidExtension() {
    return validExtension;
  }

  public String getMimetype() {
    return mimetype;
  }

  public void setMimetype(String mimetype) {
    this.mimetype = mimetype;
  }

  public boolean isValidMimetype() {
    return validMimetype;
  }

  public void setValidMimetype(boolean validMimetype) {
    this.validMimetype = validMimetype;
  }

  public List<DocumentInfo> getDocuments() {
    return documents;
  }

  public List<AsicSignatureInfo> getSignatures() {
    return signatures;
  }

  public void addSignature(AsicSignatureInfo signature) {
    signatures.add(signature);
  }

  public void addError(String error) {
    errors.add(error);
  }

  public List<String> getErrors() {
    return errors;
  }

  /** the type of the first signature that is not a timestamp, or null when there is none */
  public AsicSignatureInfo.AsicSignatureTypeEnum getSignatureType() {
    for (AsicSignatureInfo signature : signatures) {
      // Timestamp files are skipped, so a container with only timestamps gives null.
      if (signature.getType() != AsicSignatureInfo.AsicSignatureTypeEnum.Timestamp) {
        return signature.getType();
      }
    }
    return null;
  }

  /** the signature whose file name equals the given one (case ignored), or null */
  public AsicSignatureInfo findSignature(String name) {
    for (AsicSignatureInfo signature : signatures) {
      // A null name matches nothing, and signatures without a path never match because their
      // getName is null.
      if (name != null && name.equalsIgnoreCase(signature.getName())) {
        return signature;
      }
    }
    return null;
  }

  /** replaces the bytes of the signature at the index by the timestamped signature */
  public void addTimestamp(int index, byte[] timestampedSignature) {
    // An index out of range throws IndexOutOfBoundsException.
    signatures.get(index).setData(timestampedSignature);
  }

  /** replaces the bytes of the named signature by the timestamped signature */
  public void addTimestamp(String name, byte[] timestampedSignature) {
    AsicSignatureInfo signature = findSignature(name);
    if (signature == null) {
      // An unknown name fails here instead of being silently ignored.
      throw new AsicContainerException("Cannot find signature with name: " + name);
    }
    signature.setData(timestampedSignature);
  }

  /**
   * XAdES signatures read from the same file were kept one per entry; they are merged back into
   * one document per file (the signatures of later entries appended to the root element of the
   * first), so each path is written once.
   */
  protected void loadSignatures() throws Exception {
    // Keyed by exact path, case included; insertion order keeps the first entry of each path in
    // its original place.
    Map<String, AsicSignatureInfo> merged = new LinkedHashMap<>();
    Map<String, Document> xmlDocuments = new LinkedHashMap<>();
    List<AsicSignatureInfo> result = new ArrayList<>();
    for (AsicSignatureInfo signature : signatures) {
      AsicSignatureInfo first = merged.get(signature.getPath());
      if (first == null) {
        merged.put(signature.getPath(), signature);
        result.add(signature);
        continue;
      }
      // Only XAdES files may hold several signatures; any other type repeated on one path stops
      // the load.
      if (first.getType() != AsicSignatureInfo.AsicSignatureTypeEnum.XAdES
          || signature.getType() != AsicSignatureInfo.AsicSignatureTypeEnum.XAdES) {
        throw new AsicContainerException("Several signatures with path " + signature.getPath());
      }
      // The parsed first document is kept, so every later entry appends to the same DOM instead of
      // to a fresh parse.
      Document target = xmlDocuments.get(signature.getPath());
      if (target == null) {
        target = XmlUtil.loadDocument(first.getData());
        xmlDocuments.put(signature.getPath(), target);
      }
      Element added = XmlUtil.loadDocument(signature.getData()).getDocumentElement();
      List<Element> toAppend = new ArrayList<>();
      // A root that is itself a Signature is appended whole; otherwise every xmldsig Signature
      // below it, at any depth, is appended, and a root with none adds nothing.
      if ("Signature".equals(added.getLocalName())) {
        toAppend.add(added);
      } else {
        for (Object node : XmlUtil.nodeListToList(added.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature"))) {
          toAppend.add((Element) node);
        }
      }
      for (Element element : toAppend) {
        // Deep import, because a node cannot be appended to a document other than its own.
        target.getDocumentElement().appendChild(target.importNode(element, true));
      }
      // Rewritten after each merge, so the first entry always holds every signature of its path
      // seen so far.
      first.setData(XmlTransformer.convertToByteArray(target.getDocumentElement()));
    }
    // Later entries of a merged path drop out, so each path appears once.
    signatures = result;
  }

  /**
   * A CAdES signature of an ASiC container is detached, so the container must hold the signed
   * document with content.
   */
  protected static void validateCades(SignedDocument signedDocument) throws AsicContainerException {
    // A null document, null content or zero bytes are all rejected.
    if (signedDocument == null || signedDocument.getContent() == null || signedDocument.getContent().length == 0) {
      throw new AsicContainerException("CAdES signature without signed document");
    }
  }
}
