package app.model2;

/**
 * A certificate chosen from a named source, such as a PKCS#12 file.
 */
public interface NameHolder extends ItemHolder {
  String getName();

  void setName(String name);
}
