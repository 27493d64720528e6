/*
 * Stand-in for net.sqlcipher.database.SQLiteDatabaseHook (legacy SQLCipher for Android): called
 * on each open, before and after the key is applied.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
