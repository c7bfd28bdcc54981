/*
 * Carries a token together with the error from getting it; the tests pass a null error when the
 * token was obtained.
 */
package appcheck;

import errors.TokenError;

public class TokenResult {
    public final String token;
    public final TokenError error;

    public TokenResult(String token, TokenError error) {
        this.token = token;
        this.error = error;
    }
}
