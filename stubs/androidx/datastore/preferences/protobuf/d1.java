package androidx.datastore.preferences.protobuf;

import app.helper.AppHelper;

/** Stand-in for DataStore's protobuf schema: writes one message type's fields through the writer. */
public interface d1 {
    void h(Object message, AppHelper writer);
}
