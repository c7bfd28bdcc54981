/*
 * Builds a Codec from an int argument; the tests call it with 0.
 */
package core;

public interface CodecFactory {
    Codec newCodec(int i);
}
