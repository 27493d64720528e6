/*
 * Stand-in for net.zetetic.database.sqlcipher.SQLiteConnection (sqlcipher-android): the connection
 * handed to SQLiteDatabaseHook, here over an android.database.sqlite.SQLiteDatabase.
 */
package net.zetetic.database.sqlcipher;

import android.database.Cursor;
import android.os.CancellationSignal;

public class SQLiteConnection {
    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteConnection(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Runs a statement that may return rows (such as a PRAGMA) and discards them. Plain SQLite
     * ignores the cipher PRAGMAs it doesn't know.
     */
    public void executeRaw(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
        String[] args = null;
        if (bindArgs != null) {
            args = new String[bindArgs.length];
            for (int i = 0; i < bindArgs.length; i++) {
                args[i] = bindArgs[i] == null ? null : bindArgs[i].toString();
            }
        }
        Cursor c = db.rawQuery(sql, args, cancellationSignal);
        try {
            c.moveToFirst();
        } finally {
            c.close();
        }
    }

    @Override
    public String toString() {
        return "SQLiteConnection: " + db.getPath();
    }
}
