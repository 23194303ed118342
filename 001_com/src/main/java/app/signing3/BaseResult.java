/*
 * Immutable pair of a numeric result code and a message, extended by the service's result types.
 */
package app.signing3;

public abstract class BaseResult {
    public final int code;
    public final String message;

    protected BaseResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
