package androidx.datastore.preferences.protobuf;

import app.helper.AppHelper;

/** Stand-in for DataStore's protobuf schema: writes one message type's fields through the writer. */
public interface Schema {
    /**
     * The real Schema.writeTo takes a protobuf Writer; in this stub the writer is an AppHelper.
     */
    void writeTo(Object message, AppHelper writer);
}
