/*
 * Stand-in for net.zetetic.database.sqlcipher.SQLiteOpenHelper (sqlcipher-android), whose native
 * library can't load on a JVM. Opens the file through android.database.sqlite.SQLiteOpenHelper and
 * runs the hook on every open. The password is accepted but not applied: the file is plain SQLite.
 */
package net.zetetic.database.sqlcipher;

import android.content.Context;
import android.database.DatabaseErrorHandler;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase current;

    /**
     * minimumSupportedVersion is ignored, so an older file goes through onUpgrade instead of being
     * deleted and recreated as in the library.
     */
    public SQLiteOpenHelper(Context context, String name, String password, SQLiteDatabase.CursorFactory factory,
            int version, int minimumSupportedVersion, DatabaseErrorHandler errorHandler,
            final SQLiteDatabaseHook databaseHook, boolean enableWriteAheadLogging) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version, errorHandler) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                if (databaseHook != null) {
                    SQLiteConnection connection = new SQLiteConnection(db);
                    // No key is applied between the two calls, unlike the library, which keys the
                    // connection after preKey.
                    databaseHook.preKey(connection);
                    databaseHook.postKey(connection);
                }
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
        helper.setWriteAheadLoggingEnabled(enableWriteAheadLogging);
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (current == null || current.getDelegate() != db) {
            current = new SQLiteDatabase(db);
        }
        return current;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase getWritableDatabase() {
        return wrap(helper.getWritableDatabase());
    }
}
