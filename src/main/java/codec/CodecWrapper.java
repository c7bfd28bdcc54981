/*
 * Puts Base64 around an inner codec: a write encodes the inner codec's bytes as they pass, and a
 * read decodes them before the inner codec parses them, so both sides must use the same flags.
 */
package codec;

import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import core.Codec;

/** Base64 around another codec, with android.util.Base64 flags. */
public class CodecWrapper implements Codec {
    private final Codec codec;
    private final int flags;

    public CodecWrapper(Codec codec, int flags) {
        this.codec = codec;
        this.flags = flags;
    }

    @Override
    public void write(OutputStream stream, Object o) throws IOException {
        // Closing this stream also closes the caller's stream, so nothing more can be written to
        // it once write returns.
        Base64OutputStream out = new Base64OutputStream(stream, flags);
        codec.write(out, o);
        // Closing writes the last encoded bytes.
        out.close();
    }

    @Override
    public Object read(InputStream inputStream) throws IOException {
        return codec.read(new Base64InputStream(inputStream, flags));
    }
}
