/*
 * Plain BaseResult with only a code and a message, as returned by getSignatureId.
 */
package app.signing3;

public class SimpleResult extends BaseResult {
    public SimpleResult(int code, String message) {
        super(code, message);
    }
}
