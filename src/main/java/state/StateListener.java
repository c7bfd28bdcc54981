/*
 * Receives state changes and error codes as plain ints; their meanings are not defined here.
 */
package state;

public interface StateListener {
    void onStateChanged(int state);

    void onErrorCode(int errorCode);
}
