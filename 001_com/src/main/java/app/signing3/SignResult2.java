/*
 * Code-and-message result returned by convertToPdfa; it does not extend BaseResult.
 */
package app.signing3;

public class SignResult2 {
    public final int code;
    public final String message;

    public SignResult2(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
