/*
 * Stand-in for net.sqlcipher.database.SQLiteOpenHelper (legacy SQLCipher for Android), whose
 * native library can't load on a JVM. Opens the file through android.database.sqlite.SQLiteOpenHelper
 * and runs the hook on every open. The password is accepted but not applied: the file is plain
 * SQLite.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase current;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
            final SQLiteDatabaseHook hook) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                if (hook != null) {
                    hook.preKey(wrap(db));
                    hook.postKey(wrap(db));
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
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (current == null || current.getDelegate() != db) {
            current = new SQLiteDatabase(db);
        }
        return current;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase getWritableDatabase(String password) {
        return wrap(helper.getWritableDatabase());
    }
}
