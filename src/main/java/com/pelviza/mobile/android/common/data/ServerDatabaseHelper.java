/*
 * Keeps the app's list of known servers in one SQLite table opened through the sqlcipher database
 * classes, reached through a single lazily created helper instance. Every method follows the same
 * pattern: get a handle from the inherited provider, run one query, update, insert or delete, log
 * and swallow any failure, then pass the handle to provider.checkNeedsMigration in a finally
 * block. Readers return a default (empty list, null, "" or 0) both when nothing matches and when
 * an error occurs, so callers cannot tell the two apart. Rows carry an _id key, but most lookups
 * and updates go by URL. The active session is marked by clearing the flag on all rows and then
 * setting it on the rows that match one URL.
 */
package com.pelviza.mobile.android.common.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.RecordDetails;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Database helper for the table of known servers.
 * 
 * This class is a Singleton, access methods:
 * @see getInstance()
 *
 */
public class ServerDatabaseHelper extends BaseDatabaseHelper {

    /**
     * Default that getServerId passes to readInteger, and the value addServer tests to decide
     * whether a URL is new.
     */
    public static final int ID_NOT_FOUND = -1;
    /**
     * Values stored in SESSION_FLAG. getServer reports a row as enabled only when the flag equals
     * 1, and clearSession writes 0 to every row.
     */
    public static final int SESSION_ACTIVE = 1;
    public static final int SESSION_INACTIVE = 0;
    
    public static final String SESSION_NOT_FOUND_MESSAGE = "Session not found";
    /**
     * File name and schema version handed to the base helper in the constructor; getLatestVersion
     * reports the same version.
     */
    public static final String DB_NAME = "com.pelviza.mobile.android.servers.db";
    public static final int DB_VERSION = 1;

    /** Table name */
    public static final String SERVERS_TABLE = "SERVERS";

    public static final String ID_COLUMN = "_id";
    public static final String URL_COLUMN = "URL";
    public static final String DISPLAY_NAME_COLUMN = "DISPLAY_NAME";
    public static final String LAST_LOGIN_TIME_COLUMN  = "LAST_LOGIN_TIME";
    public static final String SESSION_FLAG_COLUMN   = "SESSION_FLAG";
    public static final String LAST_LOGGED_IN_USER_COLUMN    = "LAST_LOGGED_IN_USER";
    public static final String LAST_ONLINE_USER_NAME_COLUMN    = "LAST_ONLINE_USER_NAME";
    public static final String LAST_OFFLINE_USER_NAME_COLUMN    = "LAST_OFFLINE_USER_NAME";
    public static final String OFFLINE_PUNCH_AVAILABLE_COLUMN   ="OFFLINE_PUNCH_AVAILABLE";
    public static final String LOGON_SETTINGS_COLUMN    = "LOGON_SETTINGS";
    public static final String COMPANIES_COLUMN    = "COMPANIES";
    public static final String SERVER_URL_COLUMN = "SERVER_URL";
    public static final String COMPANY_NAME_COLUMN = "COMPANY_NAME";

    
    /** Where clause arguments to select by id. */
    public static final String[] ID_WHERE_ARGS = { "1" };
    
    /**
     * Singleton instance
     * see @getInstance()
     */
    private static ServerDatabaseHelper instance;


    /**
     * Default constructor.
     * Needed by the Singleton design pattern. 
     */
    protected ServerDatabaseHelper() {
        // The application instance supplies the context. The provider and logPrefix set below are
        // base-class fields that every method here relies on.
        super(KronosMobile.getInstance(), DB_NAME, null, DB_VERSION);

        // Setting the provider.  This "real" provider provides a connection to an actual database.
        provider = new RealDatabaseProvider(this);

        logPrefix = "ServerHelper::";
    }

    
    /**
     * Get the Singleton instance.
     * @return The Singleton instance
     */
    synchronized public static ServerDatabaseHelper getInstance() {

        // Lazy creation. The method is synchronized on the class, as is setInstance, so two
        // threads cannot each build a helper.
        if (instance == null) {
            instance = new ServerDatabaseHelper(); 
        }

        return instance;
    }


    /**
     * Method for setting a subclass instance
     * 
     * @param helper
     */
    synchronized public static void setInstance( ServerDatabaseHelper helper ) {
        
        // Replacement is allowed only under Robolectric. Anywhere else the call throws and the
        // current instance is kept.
        if ( KronosMobile.isRobolectric() ) {
            instance = helper;
        } else {
	    	throw new RuntimeException ("Dude!  This method is for unit tests only.");
	    }
    }
    
    
    /**
     * gets a list of all display names in the table. 
     * @return List of all display names in the table.
     */
    synchronized public List<String> getDisplayNames() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        List<String> displayNames = new ArrayList<String>();
        try {
            db = provider.getDatabase();
            // All rows are read and no ordering is requested, so names come back in whatever order
            // the query yields.
            cursor = db.query(SERVERS_TABLE, new String[] { DISPLAY_NAME_COLUMN }, null, null, null, null, null);
            // With no rows the list stays empty. moveToFirst runs only when there is at least one
            // row, so the do-while never reads from an empty cursor.
            if (cursor.getCount() == 0) {
                logDebug("Did not find any server entries in DB.");
            } else {
                cursor.moveToFirst();
                do {
                    String displayName = cursor.getString(0);
                    // TextUtils.isEmpty is true for both null and "", so rows without a name are
                    // left out and the list can be shorter than the row count.
                    if (!TextUtils.isEmpty(displayName)) {
                        displayNames.add(displayName);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable t) {
            // Any Throwable is caught, so the caller gets whatever names were added before the
            // failure, possibly none.
            t.printStackTrace();
            logDbError("Error getting all server entries", t);
        } finally {
            if (cursor != null) cursor.close();
            // Runs after every operation, even when getDatabase threw, in which case db is still
            // null.
            provider.checkNeedsMigration(db);
        }
        return displayNames;
    }

    /**
     * gets a list of all server entries (URL and display name) in the table.
     * Entries are stored as "url,displayName" for each server. 
     * 
     * @return List of server entries as "url,displayName".
     */
    synchronized public List<String> getServerEntries() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        List<String> serverEntries = new ArrayList<String>();
        try {
            db = provider.getDatabase();
            cursor = db.query(SERVERS_TABLE, new String[] { URL_COLUMN, DISPLAY_NAME_COLUMN }, null, null, null, null, null);
            if (cursor.getCount() == 0) {
                logDebug("Did not find any server entries in DB.");
            } else {
                cursor.moveToFirst();
                do {
                    // Unlike getDisplayNames, no row is skipped. Java concatenation turns a null
                    // column into the text null, so URL u1 with no name gives "u1,null". Commas
                    // inside a URL or a name are written unchanged.
                    serverEntries.add(cursor.getString(0) + "," + cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } catch (Throwable t) {
            logDbError("Error getting all server entries", t);
        } finally {
            if (cursor != null) cursor.close();
            provider.checkNeedsMigration(db);
        }
        return serverEntries;
    }
    
    
    /**
     * Matches the URL exactly, case included, and reads only the first matching row. It returns
     * null when no row matches, when the column is null, or on any error.
     */
    public String getLastOfflineUserName(String url) {
        Cursor cursor = null;
        String userName = null;
        SQLiteDatabase db = null;
        try {
            db = provider.getDatabase();
            cursor =  db.query(SERVERS_TABLE, 
                    new String[] { LAST_OFFLINE_USER_NAME_COLUMN }, 
                    URL_COLUMN + " = ?", new String[] { url }, null, null, null);
            if (cursor.getCount() == 0) {
                logDebug("Did not find any server entries in DB.");
            } else {
                cursor.moveToFirst();
                userName = cursor.getString(0);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            logDbError("Error getting all server entries", t);
        } finally {
            if (cursor != null) cursor.close();
            provider.checkNeedsMigration(db);
        }

        return userName;

    }
    
    /**
     * Same lookup as getLastOfflineUserName, but against the online user column: exact URL match,
     * first row only, and null if absent or on failure.
     */
    public String getLastOnlineUserName(String url) {
        Cursor cursor = null;
        String userName = null;
        SQLiteDatabase db = null;
        try {
            db = provider.getDatabase();
            cursor =  db.query(SERVERS_TABLE, 
                    new String[] { LAST_ONLINE_USER_NAME_COLUMN }, 
                    URL_COLUMN + " = ?", new String[] { url }, null, null, null);
            if (cursor.getCount() == 0) {
                logDebug("Did not find any server entries in DB.");
            } else {
                cursor.moveToFirst();
                userName = cursor.getString(0);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            logDbError("Error getting all server entries", t);
        } finally {
            if (cursor != null) cursor.close();
            provider.checkNeedsMigration(db);
        }

        return userName;

    }

    synchronized public String getLogonSettings(String url) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        // Returns "" when no row matches or the query fails, but null when the matching row's
        // column is NULL, because getString returns null for NULL.
        String logonSettings = "";

        try {
            // The URL is compared with COLLATE NOCASE, so ASCII letters match regardless of case.
            // setLogonSettings matches exactly, so a value can be read under a different casing
            // but not overwritten through it.
            logDebug("getting logon settings corresponding to url="+url);
            db = provider.getDatabase();
            cursor = db.query(SERVERS_TABLE, 
                    new String[] { LOGON_SETTINGS_COLUMN }, 
                    URL_COLUMN + " = ? COLLATE NOCASE;", 
                    new String[] { url }, null, null, null);
            
            if (cursor.getCount() == 0) {
                logDebug("Did not any Logon Settings entries in DB for URL = "+url);
            } else {
                cursor.moveToFirst();
                logonSettings = cursor.getString(0);
            }
        } catch (Exception ex) {
            // Only Exception is caught here, so an Error propagates, although the finally block
            // still closes the cursor and runs the migration check.
            logDbError("Error Logon Settings", ex);
        } finally {
            if (cursor != null)
                cursor.close();
            provider.checkNeedsMigration(db);
        }
        return logonSettings;
    }
    
    /*
     * returns the no. of offline punches available for a given URL
     */
    synchronized public Integer getOfflinePunchAvailable(String url) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        // Stays 0 when no row matches or on failure. It is boxed on return, so the result on these
        // paths is 0 rather than null.
        int punchcount = 0;

        try {
            db = provider.getDatabase();
            cursor = db.query(SERVERS_TABLE,
                              new String[] { OFFLINE_PUNCH_AVAILABLE_COLUMN },
                              URL_COLUMN + " = ? COLLATE NOCASE;", new String[] { url }, null, null, null);
            if (cursor.getCount() == 0) {
                logDebug("Did not find any punch entries in DB for url ="+url);
            } else {
                cursor.moveToFirst();
                punchcount = cursor.getInt(0);

            }

        } catch (Exception ex) {
            logDbError("Error getting punch status for URL"+url, ex);
        } finally {
            if (cursor != null)
                cursor.close();
            provider.checkNeedsMigration(db);
        }

        return punchcount;

    }
    
    
    /**
     * Retrieve a {@link RecordDetails} instance from the datastore by url
     * 
     * @param url
     *            the server url associated with the object
     * @return the details object or null if none was found
     */
    synchronized public RecordDetails getServer(String url) {
        Cursor cursor = null;
        SQLiteDatabase db = null;

        // Remains null unless a row matches, so null means either no such server or a failed read.
        RecordDetails details = null;
        try {
            db = provider.getDatabase();
            cursor = db
                    .query(SERVERS_TABLE,
                            new String[] { ID_COLUMN, DISPLAY_NAME_COLUMN,
                                    LAST_LOGIN_TIME_COLUMN,
                                    LAST_LOGGED_IN_USER_COLUMN,SESSION_FLAG_COLUMN },
                            URL_COLUMN + " = ? COLLATE NOCASE;",
                            new String[] { url }, null, null, null);
            if (cursor.getCount() == 0) {
                logDebug("Did not find server of url: " + " " + url + " in DB.");
            } else {
                cursor.moveToFirst();
                // Column 4 is SESSION_FLAG. Only 1 gives enabled = true, so a stored but inactive
                // server is still returned, just disabled.
                boolean enabled = (cursor.getInt(4) == 1);

                // RecordDetails fields carry server data here: priority holds _id, title the
                // display name, and code the URL as passed in (not as stored, which may differ in
                // case). Timestamp holds the last login time and description the last logged-in
                // user.
                details = new RecordDetails();
                details.setPriority(cursor.getInt(0));
                details.setTitle(cursor.getString(1));
                details.setCode(url);
                details.setTimestamp(cursor.getLong(2));
                details.setDescription(cursor.getString(3));
                details.setEnabled(enabled);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            logDbError("Failure in getServer, url=" + url, t);
        } finally {
            if (cursor != null)
                cursor.close();
            provider.checkNeedsMigration(db);
        }
        return details;
    }

    /**
     * gets the table's primary key corresponding to the given URL.
     * @param url
     *          the URL.
     * @return the ID.
     */
    protected int getServerId(String url) {
        // Exact-case URL lookup of _id through the base class's readInteger, with ID_NOT_FOUND as
        // the fallback value.
        return readInteger(SERVERS_TABLE, URL_COLUMN, url, ID_COLUMN, ID_NOT_FOUND);
    }

    /**
     * gets the url corresponding to the given display name.
     * display name is assumed to be unique.
     * @param displayName
     *          the nickname.
     * @return the URL.
     */
    public String getUrlByDisplayName(String displayName) {
        // The display name is compared case-insensitively. If several rows share a name, the first
        // URL returned wins; the result is null if none matches or on error.
        Cursor cursor = null;
        String url = null;
        SQLiteDatabase db = null;
        try {
            db = provider.getDatabase();
            cursor = db.query(SERVERS_TABLE, 
                    new String[] { URL_COLUMN }, 
                    DISPLAY_NAME_COLUMN + " = ? COLLATE NOCASE;", 
                    new String[] { displayName }, null, null, null);
            if (cursor.getCount() == 0) {
                logDebug("Did not find any server entries in DB.");
            } else {
                cursor.moveToFirst();
                url = cursor.getString(0);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            logDbError("Error getting all server entries", t);
        } finally {
            if (cursor != null) cursor.close();
            provider.checkNeedsMigration(db);
        }

        return url;
    }
    
    /**
     * Read the current session from the datastore.
     * 
     * @return a detailed description of the current session.
     */
    synchronized public RecordDetails getSession() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        RecordDetails details = null;
        try {
            db = provider.getDatabase();
            cursor = db.query(SERVERS_TABLE, new String[] { ID_COLUMN, URL_COLUMN, DISPLAY_NAME_COLUMN, LAST_LOGIN_TIME_COLUMN },
                              SESSION_FLAG_COLUMN + " = '" + SESSION_ACTIVE + "'", null, null, null, null);
            if (cursor.getCount() == 0) {
                logDebug("Did not find any session in DB.");
            } else {
                cursor.moveToFirst();
                details = new RecordDetails();
                details.setPriority(cursor.getInt(0));
                details.setCode(cursor.getString(1));
                details.setTitle(cursor.getString(2));
                details.setTimestamp(cursor.getLong(3));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            logDbError("Failure reading session.", t);
        } finally {
            if (cursor != null) cursor.close();
            provider.checkNeedsMigration(db);
        }
        return details;
    }

    /** 
     * inserts the new server record into the table.
     * @param server
     *         server record containing the url and display name.
     */
    public void insertServer(RecordDetails server) {
        // Read on every call, so a change to the preference affects the next insert without
        // rebuilding the helper.
        boolean multiServerEnabled = AppPreferences.isMultiserverEnabled(KronosMobile.getInstance());
        SQLiteDatabase db = null;
        String url = server.getCode();
        String displayName = server.getTitle();
        
        ContentValues cv = null; 
        int id = ID_NOT_FOUND;
        try {
            cv = createValues();
            db = provider.getDatabase();
            putString (cv, URL_COLUMN, url);
            putString (cv, DISPLAY_NAME_COLUMN, displayName);
            logDebug("Inserting server: " + displayName + ", url=" + url);
            if (multiServerEnabled) {
                // Each call here adds a new row with a fresh _id, even if the URL is already
                // stored. addServer is the caller that checks for an existing URL first.
                db.insert(SERVERS_TABLE, null, cv); // allow duplicates
            } else {  // update record
                // Single-server mode keeps exactly one record, the row with _id 1 from
                // ID_WHERE_ARGS, and overwrites its URL and display name. update returns the
                // number of rows changed, not an id, so zero means that row does not exist yet and
                // the record is inserted instead, with _id 1 set explicitly.
                id = db.update(SERVERS_TABLE, cv, ID_COLUMN + "=?", ID_WHERE_ARGS);
                if (id == 0) {
                    // The id goes into the same values, so the inserted row holds the URL, the
                    // name and _id 1 together.
                    cv.put(ID_COLUMN, Integer.parseInt(ID_WHERE_ARGS[0]));
                    db.insert(SERVERS_TABLE, null, cv); // don't allow duplicates
                }
            }
        } catch (Throwable t) {
            // Failures are only logged; the caller gets no signal that nothing was stored.
            logDbError("Error inserting server:" + url, t);
        } finally {
            provider.checkNeedsMigration(db);
        }
    }
    

    /**
     * Updates the last time user logged into
     * 
     * @param details
     *            the record details of user logging in
     */

    synchronized public void updateLoginTime(RecordDetails details) {
        SQLiteDatabase db = null;
        try {
            ContentValues cv = createValues();
            db = provider.getDatabase();
            // The user name comes from the description field, the same field getServer fills from
            // this column. The time is the device clock in milliseconds since the epoch, not a
            // value taken from details.
            putString(cv, LAST_LOGGED_IN_USER_COLUMN, details.getDescription());
            putLong(cv, LAST_LOGIN_TIME_COLUMN, System.currentTimeMillis());
            logDebug("Updating server time at login: url=" + details.getCode() + ", loginTime= "
                    + details.getDescription());
            // Exact URL match; if no row has this URL, nothing is written and no row is created.
            db.update(SERVERS_TABLE, cv, URL_COLUMN + " = ?", new String[] { details.getCode() });
        } catch (Throwable t) {
            logDbError("Error updating server time at login: url=" + details.getDescription() + ", loginTime= "
                    + details.getDescription(), t);
        } finally {
            provider.checkNeedsMigration(db);
        }
    }
    
    synchronized public void setLastOfflineUserName(String url, String userName) {
        SQLiteDatabase db = null;
        try {
            ContentValues cv = createValues();
            db = provider.getDatabase();
            putString(cv, LAST_OFFLINE_USER_NAME_COLUMN, userName);
            logDebug("Inserting session: url=" + url );
            // Overwrites the offline user name on every row whose URL equals url exactly. A URL
            // not in the table is silently ignored.
            db.update(SERVERS_TABLE, cv, URL_COLUMN + " = ?", new String[] { url });
        } catch (Throwable t) {
            logDbError("Error inserting session: url=" + url, t);
        } finally {
            provider.checkNeedsMigration(db);
        }
    }
    
    synchronized public void setLastOnlineUserName(String url, String userName) {
        SQLiteDatabase db = null;
        try {
            ContentValues cv = createValues();
            db = provider.getDatabase();
            putString(cv, LAST_ONLINE_USER_NAME_COLUMN, userName);
            logDebug("Inserting session: url=" + url );
            // Counterpart of getLastOnlineUserName: exact URL match, every matching row updated,
            // and no insert when nothing matches.
            db.update(SERVERS_TABLE, cv, URL_COLUMN + " = ?", new String[] { url });
        } catch (Throwable t) {
            logDbError("Error inserting session: url=" + url, t);
        } finally {
            provider.checkNeedsMigration(db);
        }
    }
    

    /**
     * set server's session as active. 
     * @param url
     *              URL to set as new active session.
     */
    synchronized protected void setSessionActive(String url) {
        SQLiteDatabase db = null;
        try {
            ContentValues cv = createValues();
            db = provider.getDatabase();
            putInteger(cv, SESSION_FLAG_COLUMN, SESSION_ACTIVE);
            logDebug("Inserting session: url=" + url );
            // Sets the flag without clearing other rows, so called alone it can leave several rows
            // active. updateSession calls clearSession first.
            db.update(SERVERS_TABLE, cv, URL_COLUMN + " = ?", new String[] { url });
        } catch (Throwable t) {
            logDbError("Error inserting session: url=" + url, t);
        } finally {
            provider.checkNeedsMigration(db);
        }
    }
    
    synchronized public void setLogonSettings(String url, String logonSettings) {
    	SQLiteDatabase db = null;
    	try {
    		ContentValues cv = createValues();
    		db = provider.getDatabase();
    		putString(cv, LOGON_SETTINGS_COLUMN, logonSettings);
    		logDebug("Updating logon settings corresponding to url=" + url);
    		// Exact URL match, unlike the case-insensitive read in getLogonSettings, so a casing
    		// difference leaves the stored settings unchanged.
    		db.update(SERVERS_TABLE, cv, URL_COLUMN + " = ?", new String[] { url });
    	} catch (Exception ex) {
    		logDbError("Error updating logon setting: url=" + url, ex);
    	} finally {
    		provider.checkNeedsMigration(db);
    	}
    }
    
    /*
     * updates the local DB with the number of punches available offline for the user corresponding to a particular punch URL 
     */
    synchronized public void setOfflinePunchAvailable(String url, int n) {
        SQLiteDatabase db = null;
        try {
            ContentValues cv = createValues();
            db = provider.getDatabase();
            // Stores n as given, with no range check. getOfflinePunchAvailable reads it back
            // through a case-insensitive URL match, while this update needs an exact one.
            putInteger(cv, OFFLINE_PUNCH_AVAILABLE_COLUMN, n);
            logDebug("Updating punches corresponding to url="+url);
            db.update(SERVERS_TABLE, cv, URL_COLUMN + " = ?", new String[] { url });
        } catch (Exception ex) {
            logDbError("Error updating offline Punch: url=" + url, ex);
        } finally {
            provider.checkNeedsMigration(db);
        }
    }
    
    /**
     * update the nickname of the given server record in the database.
     * @param serverId
     *              id of the server record to update.
     * @param displayName
     *              Display name is assumed to be unique in the table.
     */
    public void updateDisplayName(int serverId, String displayName) {
        // Get a handle to our database
        SQLiteDatabase db = provider.getDatabase();

        try {
            // The handle was fetched before the try, so a failure to get it reaches the caller
            // instead of being logged. Rows are matched by _id, and an id that is not stored
            // changes nothing.
            String[] idWhereArgs = { Integer.toString(serverId) };

            ContentValues values = createValues();
            values.put(DISPLAY_NAME_COLUMN, displayName);
            db.update(SERVERS_TABLE, values, ID_COLUMN+"=?", idWhereArgs);
        } catch (Exception e) {
            logDbError("Error on updating server Nickname", e);
        } finally{
            provider.checkNeedsMigration(db);
        }
    }
    
    /**
     * Makes the server with the given URL the only active session.
     * @param url URL of the server to set as the active session
     */
    synchronized public void updateSession(String url) {
        try {
            // Order matters. Clearing first resets every row to 0, then rows with this URL get 1:
            // rows A(1) and B(0) with url B end as A(0) and B(1). Each call catches its own
            // failures, so the set still runs if clearing fails.
            clearSession();
            setSessionActive(url);
        } catch (Throwable t) {
            t.printStackTrace();
            logDbError("Failure in updateSession, url=" + url, t);
        }
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The provider is pointed at the handle the open helper passes in while the database
            // is created. resetConnection in finally runs even if createSchema throws.
            provider.setDatabase(db);
            logDebug("Will create UKGMobile server helper database.");
            createSchema(db);
        } finally {
            provider.resetConnection();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // A version change alters nothing. The provider is only set and reset, so the existing
            // table stays as it is.
            provider.setDatabase(db);
            // Do nothing. (not implemented)
        } finally {
            provider.resetConnection();
        }  
    }

    /**
     * Add the server if it is not already stored
     * @param details
     * where
     * code = server url
     * title = server display name
     */
     synchronized public void addServer(RecordDetails details) {
        String url = details.getCode();
        String displayName = details.getTitle();
        try {
            // In single-server mode insertServer overwrites row 1 instead of adding one, so a new
            // URL replaces the stored server.
            int rowId = getServerId(url);
            // A URL stored in any row gets its _id back and nothing is inserted. A URL that
            // differs only in case counts as new, because the lookup is exact.
            if ( rowId == ID_NOT_FOUND) {
                insertServer(details);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            logDbError("Failure in addServer, url=" + url + ", name=" + displayName, t);
        }
    }

    /**
     * Clears the session flag for all servers in db
     */
     synchronized public void clearSession() {
         SQLiteDatabase db = null;
        try {
            db = provider.getDatabase(); 
            ContentValues cv = createValues();
            putInteger(cv, SESSION_FLAG_COLUMN, SESSION_INACTIVE);
            logDebug("Clearing session");
            // A null where clause updates every row.
            db.update(SERVERS_TABLE, cv, null, null); // set all the records' session flag to false. 
        } catch (Throwable t) {
            logDbError("Error clearing session", t);
        } finally {
            provider.checkNeedsMigration(db);
        }
    }

     /**
      * Delete the single server having server_id=id
      * @param id the id of the server to delete
      */
     public void deleteServer(int id) {
         // Fetched outside the try, so a failure here is not logged by this method.
         SQLiteDatabase db = provider.getDatabase();
         try {
             String[] idWhereArgs = { Integer.toString(id) };

             // delete returns the number of rows removed, 0 when no row has this id.
             int nbrRows =db.delete(SERVERS_TABLE, ID_COLUMN+"=?", idWhereArgs);
             AppLog.debug("UKGMobile","Server rows deleted: "+nbrRows);
         } catch (Exception e) {
            logDbError("Error deleting server ", e);
         } finally {
             provider.checkNeedsMigration(db);
         }
     }
     
    public void createSchema(SQLiteDatabase db) {
        logDebug("Creating version 1 server db schema...");

        String cmd;
        // Create Servers table
        logDebug("Creating servers table.");
        // _id uses AUTOINCREMENT, so SQLite does not reuse ids of deleted rows, yet an explicit
        // _id such as the 1 from insertServer is still accepted. No column is UNIQUE, so URLs and
        // names may repeat. Columns without defaults stay NULL until set.
        cmd = "CREATE TABLE " + SERVERS_TABLE + " (" + ID_COLUMN +
                    " INTEGER PRIMARY KEY AUTOINCREMENT, "+ URL_COLUMN + " TEXT,"+
                    DISPLAY_NAME_COLUMN + " TEXT,"+LAST_LOGIN_TIME_COLUMN+" INTEGER,"+
                    SESSION_FLAG_COLUMN+" INTEGER,"+
                    LAST_LOGGED_IN_USER_COLUMN+" TEXT,"+
                    LAST_ONLINE_USER_NAME_COLUMN+" TEXT,"+
                    LAST_OFFLINE_USER_NAME_COLUMN+" TEXT,"+
                    LOGON_SETTINGS_COLUMN+" TEXT,"+
                    OFFLINE_PUNCH_AVAILABLE_COLUMN+" INTEGER"+                    
                    ");";
        db.execSQL(cmd);
    }

    @Override
    protected String getSchemaTag() {
        // Schema identifier returned to the base class.
        return "UKGMobile-server";
    }

    @Override
    protected int getLatestVersion() {
        // Reports DB_VERSION as the latest schema version.
        return DB_VERSION;
    }
}
