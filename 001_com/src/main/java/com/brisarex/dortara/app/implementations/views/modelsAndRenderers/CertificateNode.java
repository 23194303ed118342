package com.brisarex.dortara.app.implementations.views.modelsAndRenderers;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a certificate, CRL or OCSP details tree: a short name, the long text shown in the
 * details area, and the value shown next to the name.
 */
public class CertificateNode {

  private final String name;
  private final String details;
  private final String value;
  /**
   * Mutable and filled by adding through getChildren; insertion order is display order.
   */
  private final List<CertificateNode> children = new ArrayList<>();

  /**
   * A section node with a name only.
   */
  public CertificateNode(String name) {
    // Empty strings rather than null, so the details area and the value column show blanks.
    this(name, "", "");
  }

  public CertificateNode(String name, String details, String value) {
    this.name = name;
    this.details = details;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getDetails() {
    return details;
  }

  public String getValue() {
    return value;
  }

  public List<CertificateNode> getChildren() {
    return children;
  }

  /**
   * Renderers that fall back to toString show the name.
   */
  @Override
  public String toString() {
    return name;
  }
}
