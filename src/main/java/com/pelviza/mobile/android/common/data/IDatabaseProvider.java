/*
 * Supplies an SQLCipher database and lets callers release or close it, or substitute an externally
 * provided database and later clear it.
 */
package com.pelviza.mobile.android.common.data;

import net.sqlcipher.database.SQLiteDatabase;

public interface IDatabaseProvider {
    public SQLiteDatabase getDatabase();
    public boolean releaseDatabase(SQLiteDatabase db);
    public void closeDatabase();

    public void applySystemProvidedDatabase(SQLiteDatabase db);
    public void clearSystemProvidedDatabase();

}
