package forms;

/**
 * A transformation (.xsl/.xslt) of an e-form package entry.
 */
public class FormSchemaRef {

  private final String name;
  private final byte[] content;

  /**
   * Stores the given array itself; later changes to it show through getContent.
   */
  FormSchemaRef(String name, byte[] content) {
    this.name = name;
    this.content = content;
  }

  /**
   * The name the transformation is stored with: its xsl:output method, as the settings import
   * stores it.
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the stored array, not a copy.
   */
  public byte[] getContent() {
    return content;
  }
}
