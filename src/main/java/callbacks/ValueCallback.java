/*
 * Takes one untyped value; PersistentConnection passes it the JSON request it has just sent.
 */
package callbacks;

public interface ValueCallback {
    void onValue(Object value);
}
