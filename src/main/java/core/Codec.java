/*
 * Writes an object to a stream and reads one back; CodecWrapper and ElementCodec both implement
 * it, so they can be stacked.
 */
package core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Codec {
    void write(OutputStream stream, Object o) throws IOException;

    Object read(InputStream inputStream) throws IOException;
}
