package trust;

/**
 * A trust service of a trusted list that a certificate path request can be checked against. The
 * path requests only carry these along.
 */
public class TrustService {
}
