package app.update;

/**
 * The trusted list update of version 5.3.20. Its data (which policies, certificates or trusted-list
 * entries to change) is not part of this tree, so the script changes nothing.
 */
public class TrustedListUpdate extends NoOpUpdate {
}
