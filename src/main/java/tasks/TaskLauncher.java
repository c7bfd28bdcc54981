/*
 * Starts work for a string argument and reports the result as a boolean; the tests pass a URL.
 */
package tasks;

public interface TaskLauncher {
    boolean launch(String s);
}
