package androidx.datastore.preferences.protobuf;

/** Stand-in for DataStore's protobuf message type. */
public interface MessageLite {
}
