/*
 * Marker type with no methods; BinaryHandler receives one, and the tests pass null.
 */
package reply;

public interface Reply {
}
