/*
 * Supplies a token string on demand and lets callers discard it.
 */
package auth.token;

public interface TokenProvider {
    String getToken();
    void invalidate();
}
