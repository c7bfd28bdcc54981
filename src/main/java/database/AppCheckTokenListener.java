/*
 * Receives each new token; the tests also pass null when the token is removed.
 */
package database;

public interface AppCheckTokenListener {
    void onAppCheckTokenChanged(String token);
}
