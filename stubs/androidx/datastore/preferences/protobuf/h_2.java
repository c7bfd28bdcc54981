package androidx.datastore.preferences.protobuf;

/** Stand-in for DataStore's protobuf byte string: an immutable copy of a byte array. */
public final class h_2 {
    final byte[] bytes;

    public h_2(byte[] bytes) {
        this.bytes = bytes.clone();
    }
}
