package app.update;

/**
 * The certificate settings update of version 6.0.2. Its data (which policies, certificates or trusted-list
 * entries to change) is not part of this tree, so the script changes nothing.
 */
public class CertificateSettingsUpdateScript extends NoOpUpdate {
}
