/*
 * Callback through which a calculated digest is delivered as raw bytes.
 */
package signing2;

public interface DigestCallback
{
    void setCalculatedDigest(byte[] digest);
}
