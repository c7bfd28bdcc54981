/*
 * Writes an int version ahead of each Java-serialized object and refuses to read data stamped with
 * any other version.
 */
package core;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/** Java serialization behind a version number; the caller closes the streams. */
public class ElementCodec implements Codec {
    private final int version;

    public ElementCodec(int version) {
        this.version = version;
    }

    @Override
    public void write(OutputStream stream, Object o) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(stream);
        out.writeInt(version);
        out.writeObject(o);
        // Flushes but does not close, because closing would also close the caller's stream.
        out.flush();
    }

    @Override
    public Object read(InputStream inputStream) throws IOException {
        ObjectInputStream in = new ObjectInputStream(inputStream);
        int found = in.readInt();
        // A mismatch fails before any object is read: data written by version 1 and read by
        // version 2 gives "Expected version 2 but found 1".
        if (found != version) {
            throw new IOException("Expected version " + version + " but found " + found);
        }
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            // Wrapped so that callers handle a single IOException type.
            throw new IOException(e);
        }
    }
}
