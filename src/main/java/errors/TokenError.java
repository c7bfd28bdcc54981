/*
 * Checked exception that carries only a message; it serves as TokenResult's error.
 */
package errors;

public class TokenError extends Exception {
    public TokenError(String message) {
        super(message);
    }
}
