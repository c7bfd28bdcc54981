package androidx.datastore.preferences.protobuf;

/** Stand-in for DataStore's protobuf message base class. */
public abstract class b_2 {
}
