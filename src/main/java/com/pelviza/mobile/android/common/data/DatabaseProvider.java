/*
 * Supplies, replaces, resets and closes the SQLCipher database a helper works on, so the helper
 * can be given another implementation.
 */
package com.pelviza.mobile.android.common.data;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public interface DatabaseProvider {

    public abstract void resetConnection();

    public abstract void closeDatabase();

    public abstract boolean checkNeedsMigration(SQLiteDatabase db);

    public abstract void setDatabase(SQLiteDatabase db);

    public abstract SQLiteDatabase getDatabase();

}
