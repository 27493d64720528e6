/*
 * Subclasses DatabaseUtils.InsertHelper with overrides that each pass straight to the superclass,
 * so it inserts exactly as the platform helper does. Callers call prepareForInsert, bind values at
 * column indexes from getColumnIndex, and then call execute.
 */
package com.pelviza.mobile.android.http.cache;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class CacheInsertHelper extends DatabaseUtils.InsertHelper {

    public CacheInsertHelper(SQLiteDatabase db, String table) {
        super(db, table);
    }
    
    @Override
    public void bind(int index, boolean value) {
        super.bind(index, value);
    }

    /**
     * Performs an insert, adding a new row with the given bindings.
     */
    @Override
    public long execute() {
        // InsertHelper returns the new row ID here, or -1 on error.
        return super.execute();
    }

    @Override
    public int getColumnIndex(String key) {
        return super.getColumnIndex(key);
    }

    @Override
    public void prepareForInsert() {
        super.prepareForInsert();
    }

    @Override
    public void bind(int index, String value) {
        super.bind(index, value);
    }

    @Override
    public void bind(int index, long value) {
        super.bind(index, value);
    }

    @Override
    public void bind(int index, int value) {
        super.bind(index, value);
    }

}
