/*
 * Stand-in for net.zetetic.database.sqlcipher.SQLiteDatabaseHook (sqlcipher-android): called on
 * each open of a connection, before and after the key is applied.
 */
package net.zetetic.database.sqlcipher;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteConnection connection);

    void postKey(SQLiteConnection connection);
}
