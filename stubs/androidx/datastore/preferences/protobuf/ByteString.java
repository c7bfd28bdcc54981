package androidx.datastore.preferences.protobuf;

/** Stand-in for DataStore's protobuf byte string: an immutable copy of a byte array. */
public final class ByteString {
    final byte[] bytes;

    /**
     * This stub has a public constructor, unlike the real ByteString, which is built through
     * static factories such as copyFrom.
     */
    public ByteString(byte[] bytes) {
        this.bytes = bytes.clone();
    }
}
