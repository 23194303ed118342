package app.update;

/**
 * The signature policy update of version 5.3.18.2. Its data (which policies, certificates or trusted-list
 * entries to change) is not part of this tree, so the script changes nothing.
 */
public class SignaturePolicyUpdate extends NoOpUpdate {
}
