/*
 * Stand-in for net.zetetic.database.DefaultDatabaseErrorHandler (SQLCipher for Android,
 * sqlcipher-android), whose native library can't load on a JVM. Hands a corrupt database to
 * Android's default handler, which deletes the file.
 */
package net.zetetic.database;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

public class DefaultDatabaseErrorHandler implements DatabaseErrorHandler {
    private final DatabaseErrorHandler platform = new android.database.DefaultDatabaseErrorHandler();

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        platform.onCorruption(dbObj);
    }
}
