/*
 * Hands out the helper's writable database, reopening it when it was closed, unless a database set
 * from outside takes precedence.
 */
package com.pelviza.mobile.android.common.data;

import com.pelviza.mobile.android.logging.AppLog;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

class RealDatabaseProvider implements DatabaseProvider {
    private SQLiteOpenHelper helper;
    private SQLiteDatabase writableDb;
    private SQLiteDatabase cachedDb;
    
    public RealDatabaseProvider(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    private boolean needsReopen() {
        return (writableDb != null && writableDb.isOpen()==false);
    }
    
    private void logMessage(String message) {
        AppLog.info("UKGMobile", "DataHelper.RealDatabaseProvider:" + message);
    }

    @Override
    public void resetConnection() {
        // Only drops the injected database; the helper's writable one stays open and is returned
        // by the next getDatabase.
        this.cachedDb = null;
    }
    
    @Override
    public synchronized void closeDatabase() {
        if (writableDb!=null && writableDb.isOpen()) {
            writableDb.close();
            // Cleared so the next getDatabase opens a fresh one.
            writableDb = null;
        }
    }
    
    
    @Override
    public synchronized boolean checkNeedsMigration(SQLiteDatabase db) {
        return (false);
    }
    
    @Override
    public void setDatabase(SQLiteDatabase database) {
        this.cachedDb = database;
    }

    @Override
    public synchronized SQLiteDatabase getDatabase() {
        // Example: after setDatabase(d) every call returns d until resetConnection; otherwise an
        // absent or closed writable database is reopened.
        if (cachedDb!=null) return (cachedDb);
        if (writableDb==null || needsReopen()==true) {
            logMessage("Creating DB object.");
            writableDb = helper.getWritableDatabase();
        }
        return (writableDb);
    }
}
