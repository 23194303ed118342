package app.model2;

/**
 * A certificate chosen from a certificate store (such as the Windows store).
 */
public interface ExtendedItemHolder extends ItemHolder {
}
