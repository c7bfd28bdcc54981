/*
 * Ties the database connection to a logger tagged Repository; both are fixed at construction.
 */
package database;

import connection.PersistentConnection;
import logging.TaggedLogger;

public class Repository {
    public final TaggedLogger logger = new TaggedLogger("Repository");
    public final PersistentConnection connection;

    public Repository(PersistentConnection connection) {
        this.connection = connection;
    }
}
