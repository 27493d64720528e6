/*
 * Keeps the app's local data in one SQLCipher-encrypted SQLite database: users, auth and feature
 * tokens, access permission rows, queued offline punches and mobile-view requests, activity field
 * history, and text values stored in chunks under a user, category and key. A single lazily
 * created instance opens the database with a passphrase derived from an AES key held in a
 * password-protected keystore file, and a hook runs the SQLCipher cipher migration once per
 * database path. onCreate and onUpgrade build the schema by running the versioned create steps in
 * order, and while they run every query goes to the database being built through the
 * IDatabaseProvider. Most public methods first resolve a person number to the USERS row id through
 * getUserID and then read or write the table for that id. Most database failures are caught and
 * logged, and the caller gets null, an empty list or a default instead.
 */
package com.pelviza.mobile.android.common.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelviza.mobile.android.InstallationId;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.xml.FACPXMLBean;
import com.pelviza.mobile.android.bean.xml.OfflineMobileView;
import com.pelviza.mobile.android.bean.xml.OfflinePunchRequest;
import com.pelviza.mobile.android.bean.xml.transfer.EmployeeTransfers;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.offline.OfflineRecord;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.apache.commons.codec.binary.Base64;

public class DataHelper extends SQLiteOpenHelper {

	/**
	 * Fixed key under which insertOrUpdateActivityMRU stores the single most-recently-used value
	 * per user; its text matches CATEGORY_ACTIVITIES_MRU, but it is used as the key, not the
	 * category.
	 */
	private static final String KEY_ACTIVITIES_MRU = "ACT_MRU";
	/**
	 * Name of the shared preferences file in which SQLCipherV3MigrationHook records, per database
	 * path, whether the cipher migration has run.
	 */
	private static final String SQLCIPHER_MIGRATE = "sqlcipher_migrate_executed";
	//Name of the database
	public static final String DATABASE_NAME = "com.pelviza.mobile.android.db";
	
	// Fields that are common to all tables
	public static final String ID = "_id";
	public static final String COL_URI = "URI";
	public static final String COL_USER_ID = "USER_ID";
	public static final String COL_TYPE = "TYPE";
	
	// Database table names.
	public static final String TABLE_SERVER_GETS = "SERVERGETS";
	/**
	 * CACHE only exists between the V2 and V7 steps: createV7Schema drops it, so even a freshly
	 * created database ends up without it.
	 */
	public static final String TABLE_CACHE = "CACHE";
	public static final String TABLE_USERS = "USERS";
	public static final String TABLE_AUTH_TOKEN = "AUTH_TOKEN";
	public static final String TABLE_FACPS = "FACPS";
	public static final String TABLE_OFFLINE_MOBILEVIEW_REQUESTS = "OFFLINE_MOBILEVIEW_REQUESTS";
	public static final String TABLE_OFFLINE_PUNCH = "OFFLINE_PUNCH";
	/**
	 * STRING_KEYS and STRING_PARTS work as a pair: a key row names a user, category and key, and
	 * its text value is split across ordered part rows that point back to that key row's _id.
	 */
	public static final String TABLE_STRING_PARTS = "STRING_PARTS";
	public static final String TABLE_STRING_KEYS = "STRING_KEYS";
	public static final String TABLE_FEATURE_TOKENS = "FEATURE_TOKENS";
	public static final String TABLE_ACTIVITIES_HISTORY = "ACTIVITIES_HISTORY";

	// Users table fields.
	public static final String COL_USERNAME = "USERNAME";
	/**
	 * PERSONNUM is the lookup column for getUserID; USERS declares it TEXT, while AUTH_TOKEN
	 * declares its own PERSONNUM column INTEGER.
	 */
	public static final String COL_PERSONNUM = "PERSONNUM";
	public static final String COL_LAST_LOGIN_TIME = "LAST_LOGIN_TIME";	
	public static final String COL_OFFLINE_ALLOWED = "OFFLINE_ALLOWED";
	/**
	 * Added to USERS by the V8 step with ALTER TABLE, so rows that existed before the upgrade hold
	 * NULL here until they are next updated.
	 */
	public static final String COL_BADGENUM = "BADGE_NUMBER";

	// Activities history table fields.
    public static final String COL_ACTIVITIES_FIELD = "COL_ACTIVITIES_FIELD";
    public static final String COL_ACTIVITIES_VALUE = "COL_ACTIVITIES_VALUE";
	
	// Cache table fields.
	public static final String COL_KEY = "KEY";
	public static final String COL_VALUE = "VALUE";
	public static final String COL_UPDATE_TIME = "UPDATE_TIME";
	
	// String keys and string parts table fields
	public static final String COL_STRING_PART = "STRING_PART";
	/**
	 * CATEGORY separates string entries of the same user and key, so one key can hold different
	 * values under TEMP, CACHE, URI and the two activity categories.
	 */
	public static final String COL_CATEGORY = "CATEGORY";
	public static final String COL_STRING_INDEX = "STRING_INDEX";
	/**
	 * Both constants name the same column text: in STRING_PARTS the column holds the integer _id
	 * of the owning STRING_KEYS row, and in STRING_KEYS it holds the caller's text key.
	 */
	public static final String COL_STRING_KEY_FK = "KEY";
	public static final String COL_STRING_KEY = "KEY";
	
	//FACP
	public static final String COL_NAME = "NAME";
	public static final String COL_ACTION = "ACTION";
	/**
	 * insertOrUpdateFACPs writes "ALL" here for every row it inserts.
	 */
	public static final String COL_SCOPE = "SCOPE";
	
	// Auth token table fields
	public static final String COL_DEVICE_ID = "DEVICE_ID";
	public static final String COL_SERVER = "SERVER";
	public static final String COL_TOKEN = "TOKEN";
	public static final String COL_LAST_UPDATED = "LAST_UPDATE";
	/**
	 * SEQUENCE was added to AUTH_TOKEN by the V4 step with default 0, so tokens written before
	 * that step read back with sequence 0.
	 */
	public static final String COL_SEQUENCE = "SEQUENCE";

	// Pending Server transaction table fields 
	public static final String COL_RESPONSE = "Response";
	
	// Mobileview pending server transaction fields.
	public static final String COL_MOBILEVIEW_DATETIME_SECS = "MV_DATETIME_SECS";
	public static final String COL_QUERY = "QUERY";
	public static final String COL_URL = "URL";
	
	// Punch pending server transaction fields
	public static final String COL_PUNCH_DATETIME_SECS = "PUNCH_DATETIME_SECS";
	/**
	 * VERIFIED holds 1 or 0 on insert and is read back as true for any non-zero value.
	 */
	public static final String COL_PUNCH_BODY = "PUNCH_POST_BODY";
	public static final String COL_VERIFIED = "VERIFIED";
	
	// Feature token table fields
	public static final String COL_FEATURE_NAME = "FEATURE_NAME";
	/**
	 * insertFeatureTokenByUser appends a row on every call, and getFeatureTokenByUser returns the
	 * first matching row.
	 */
	public static final String COL_FEATURE_TOKEN = "FEATURE_TOKEN";
	
	// Constants for the cache table category column values.
	private static final String CATEGORY_TEMP = "TEMP";
	/**
	 * Category for the single most-recently-used activities value per user.
	 */
	private static final String CATEGORY_ACTIVITIES_MRU = "ACT_MRU";
	/**
	 * Category for offline activity form names, keyed by block type.
	 */
	private static final String CATEGORY_ACTIVITIES_OFFLINE = "ACT_OL";
	private static final String CATEGORY_CACHE = "CACHE";
	private static final String CATEGORY_URI = "URI";
	
	private static final int MAX_STRING_SIZE = 500000;
	
	//The maximum size of a string before being chopped and split up among multiple rows.
	private int maxStringSize = 500000;
	
	/**
	 * getUserID's result when no USERS row has the person number; it is a plain int, so methods
	 * that pass it on without checking use -1 as the user id.
	 */
	public static final int USER_NOT_FOUND = -1;
	
	//Increment on every schema change.
	public static final int SCHEMA_VERSION = 10;		
	
	/**
	 * Source of every SQLiteDatabase the data methods use; setDbProvider can replace it, and
	 * onCreate and onUpgrade point it at the database being built while they run.
	 */
	private IDatabaseProvider dbProvider;
	
	/**
	 * Database passphrase, computed once during class initialization. While this initializer runs,
	 * dbKey still holds null, so getDbKey's null check passes and it loads the key. DB_KEY_ALIAS
	 * and KEYSTORE_FILENAME are compile-time constants, so their later declaration does not leave
	 * them unset here. If loading fails, the value stays null.
	 */
	static String dbKey = getDbKey();

	/**
	 * Alias of the secret key entry inside the keystore file.
	 */
	private static final String DB_KEY_ALIAS = "KMDBKey";
	/**
	 * Keystore file name, resolved under the app's private files directory.
	 */
	private static final String KEYSTORE_FILENAME = "kronosmobile.ks"; 

	
	private static DataHelper instance;
	
	/**
	 * Creates the single DataHelper on the first call; the class lock ensures that concurrent
	 * first calls build only one instance.
	 */
	public static synchronized DataHelper getInstance() {
		if ( instance == null ) {
			instance = new DataHelper();
		}
		
		return instance;
	}
	
	/**
	 * Test hook that replaces the singleton; it throws a RuntimeException unless the app reports a
	 * Robolectric run.
	 */
	public static synchronized void setInstance(DataHelper instance) {
    	if ( !KronosMobile.isRobolectric() ) {
    		throw new RuntimeException ( "Dude! Don't do that." );
    	}
		DataHelper.instance = instance;
	}
	
	/**
	 * Opens DATABASE_NAME at SCHEMA_VERSION with no cursor factory and the cipher migration hook,
	 * using the application instance as the context; the real provider then serves connections
	 * opened with dbKey.
	 */
	private DataHelper() {
		super(KronosMobile.getInstance(), DATABASE_NAME, null, SCHEMA_VERSION,
				new SQLCipherV3MigrationHook(KronosMobile.getInstance())
				);
		dbProvider = new RealDatabaseProvider(this);
	} 

	/**
	 * Replaces the provider; all later data calls, and onCreate and onUpgrade, go through the new
	 * one.
	 */
	public void setDbProvider(IDatabaseProvider provider) {
		dbProvider = provider;
	}
	
	/**
	 * Builds a new database by running every create step in version order. There is no V6 step,
	 * and V7 must follow V1 and V2 because it migrates SERVERGETS and drops CACHE.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		try {
			// Routes getDatabase to the database being created, so helpers called from here, such
			// as the V7 migration, run on it instead of asking the helper to open the database
			// again.
			dbProvider.applySystemProvidedDatabase(db);
		
			logI("Will create KronosMobile database.");
	
			createV1Schema(db);
			createV2Schema(db);
			createV3Schema(db);		
			createV4Schema(db);
			createV5Schema(db);
			createV7Schema(db);
			createV8Schema(db);
			createV9Schema(db);
			createV10Schema(db);
		} finally {
			// Kept in finally so that a failing step still restores normal routing to the writable
			// connection.
			dbProvider.clearSystemProvidedDatabase();
		}
	}
	
	/**
	 * Brings an older schema up to SCHEMA_VERSION by running each missing step in order; for
	 * example, oldver 4 runs V5, V7, V8, V9 and V10. An oldver with no branch, such as 10 or
	 * higher, changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldver, int newver) {
		logI("Will upgrade KronosMobile database from V"+oldver+" to V"+newver);
		
		try {
			dbProvider.applySystemProvidedDatabase(db);
	
			if ( oldver == 9 ) {
				createV10Schema(db);
			}
			else if ( oldver == 8 ) {
				createV9Schema(db);
				createV10Schema(db);
			}		
			else if ( oldver == 7 ) {
				createV8Schema(db);
				createV9Schema(db);
				createV10Schema(db);
			}
			else if ( oldver == 6 ) { 
				// Only version 6 databases have their SERVERGETS rows deleted before V7 migrates
				// that table, so none of those rows are carried into string entries.
				cleanupAfterImpetus(db);	// Cleanup data if we were in the V6 schema
				createV7Schema(db);
				createV8Schema(db);
				createV9Schema(db);
				createV10Schema(db);
			}
			else if ( oldver == 5 ) {
				// Version 5 moves straight to V7 because no V6 step exists.
				createV7Schema(db);
				createV8Schema(db);
				createV9Schema(db);
				createV10Schema(db);
			}
			else if ( oldver == 4 ) {
				createV5Schema(db);
				createV7Schema(db);
				createV8Schema(db);
				createV9Schema(db);
				createV10Schema(db);
			}
			else if ( oldver == 3 ) {
				createV4Schema(db);
				createV5Schema(db);
				createV7Schema(db);
				createV8Schema(db);
				createV9Schema(db);
				createV10Schema(db);
			}
			else if ( oldver == 2 ) {
				createV3Schema(db);
				createV4Schema(db);
				createV5Schema(db);
				createV7Schema(db);
				createV8Schema(db);
				createV9Schema(db);
				createV10Schema(db);
			}
			else if ( oldver == 1 ) {
				createV2Schema(db);
				createV3Schema(db);
				createV4Schema(db);
				createV5Schema(db);
				createV7Schema(db);
				createV8Schema(db);
				createV9Schema(db);
				createV10Schema(db);
			}
		} finally {
			dbProvider.clearSystemProvidedDatabase();
		}

	}
	
	/**
	 * Adds ACTIVITIES_HISTORY, one row per recorded field value; rows are appended and read back
	 * newest first by _id.
	 */
	private void createV10Schema(SQLiteDatabase db) {
		logI("Creating version 10 schema...");
		logI("Creating Activities History table.");
		db.execSQL("CREATE TABLE " + TABLE_ACTIVITIES_HISTORY + " ("+
        	ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        	COL_USER_ID + " INTEGER, " +
        	COL_ACTIVITIES_FIELD + " TEXT, " +
        	COL_ACTIVITIES_VALUE + " TEXT, " +
            "FOREIGN KEY(" + COL_USER_ID + ") REFERENCES " + TABLE_USERS + "("+ ID +") " +
            ");"
		);
	}
	
	/**
	 * Adds FEATURE_TOKENS, matched by USER_ID and feature name.
	 */
	private void createV9Schema(SQLiteDatabase db) {
		logI("Creating version 9 schema...");
		logI("Creating Feature Tokens table.");
		db.execSQL("CREATE TABLE " + TABLE_FEATURE_TOKENS + " ("+
	        	ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        	COL_USER_ID + " INTEGER, " +
	        	COL_FEATURE_NAME + " TEXT, " +
	        	COL_FEATURE_TOKEN + " TEXT, " +
	            "FOREIGN KEY(" + COL_USER_ID + ") REFERENCES " + TABLE_USERS + "("+ ID +") " +
	            ");"
			);
	}

	/**
	 * Existing users get a NULL badge number from this ALTER TABLE.
	 */
	private void createV8Schema(SQLiteDatabase db) {
		logI("Creating version 8 schema....");
		db.execSQL("ALTER TABLE " + TABLE_USERS + " " +
				"ADD COLUMN " + COL_BADGENUM + " TEXT");
	}

	/**
	 * Creates the string key and part tables, drops CACHE, then moves every SERVERGETS row into a
	 * URI string entry before dropping SERVERGETS. The tables must exist before the migration
	 * because insertOrUpdateUri writes into them, and the read must come before the drop.
	 */
	private void createV7Schema(SQLiteDatabase db) {
		logI("Creating version 7 schema....");

		logI("Creating string keys table.");
		db.execSQL("CREATE TABLE " + TABLE_STRING_KEYS + " ("+
	        	ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        	COL_USER_ID + " INTEGER, " +
	        	COL_CATEGORY + " TEXT, " +
	        	COL_KEY + " TEXT," +
	            "FOREIGN KEY(" + COL_USER_ID + ") REFERENCES " + TABLE_USERS + "("+ ID +") " +
	            ");"
			);
		
		logI("Creating string parts table.");
		db.execSQL("CREATE TABLE " + TABLE_STRING_PARTS + " ("+
	        	ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	        	COL_STRING_KEY_FK + " INTEGER, " +
	        	COL_STRING_INDEX + " INTEGER, " +
	        	COL_STRING_PART + " TEXT, " +
	            "FOREIGN KEY(" + COL_STRING_KEY_FK + ") REFERENCES " + TABLE_STRING_KEYS + "("+ ID +") " +
	            ");"
			);
		
		logI("Dropping cache table.");
		// CACHE rows are deleted, not migrated, so any cached content is discarded at this step.
		db.execSQL("delete from " + TABLE_CACHE);
		db.execSQL("drop table " + TABLE_CACHE);
		
		logI("Migrating data from server-gets table to server-data table.");
		
		//Migrate the old uri entries.
		List<ServerDataEntry> entries = getAllServerGetsEntries();		
		
		// The entries were read through dbProvider, which returns the database under construction
		// during onCreate and onUpgrade.
		Iterator<ServerDataEntry> iter = entries.iterator();
		while(iter.hasNext()) {
			ServerDataEntry entry = iter.next();
			
			logI("  Migrating entry: [userID="+entry.userID+", uri="+entry.url+", response_length="+entry.resp.length()+"]");
			
			// Each response is stored under category URI, keyed by its old URI and user id, and is
			// chopped into parts like any other string entry.
			insertOrUpdateUri(entry.userID, entry.url, entry.resp);
		}
		
		logI("Dropping server-gets table.");
		db.execSQL("delete from " + TABLE_SERVER_GETS);
		db.execSQL("drop table " + TABLE_SERVER_GETS);
	}

	/**
	 * Empties SERVERGETS for databases at version 6 before V7 migrates that table.
	 */
	private void cleanupAfterImpetus(SQLiteDatabase db) {
		logI("Deleting server-gets to repair issue caused in version 6 schema....");
		db.execSQL("delete from " + TABLE_SERVER_GETS);	
	}

	/**
	 * Adds FACPS, which holds one row per permission name and action for a user.
	 */
	private void createV5Schema(SQLiteDatabase db) {
		logI("Creating version 5 schema...");

		logI("Creating FACP table.");
		db.execSQL("CREATE TABLE " + TABLE_FACPS + " ("+
        	ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        	COL_USER_ID + " INTEGER, " +
        	COL_NAME + " TEXT, " +
        	COL_ACTION + " TEXT, " +
        	COL_SCOPE + " TEXT, " +
            "FOREIGN KEY(" + COL_USER_ID + ") REFERENCES " + TABLE_USERS + "("+ ID +")" +
            ");"
		);
	}
	
	/**
	 * The default 0 fills SEQUENCE in existing token rows.
	 */
	private void createV4Schema(SQLiteDatabase db) {
		logI("Creating version 4 schema...");

		logI("Altering auth token table.");
		db.execSQL("ALTER TABLE "+TABLE_AUTH_TOKEN+" "+
						"ADD COLUMN "+COL_SEQUENCE+" INTEGER DEFAULT 0;");
	}
	
	/**
	 * AUTH_TOKEN has no foreign key to USERS; rows are matched by the PERSONNUM and SERVER text.
	 */
	private void createV3Schema(SQLiteDatabase db) {
		logI("Creating version 3 schema...");
		
		logI("Creating auth token table.");
        db.execSQL("CREATE TABLE " + TABLE_AUTH_TOKEN + " ("+
        	ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        	COL_PERSONNUM + " INTEGER, " +
        	COL_TOKEN + " TEXT, " +
        	COL_DEVICE_ID + " TEXT, " +
        	COL_SERVER + " TEXT, " +                      
        	COL_LAST_UPDATED + " INTEGER" +
            ");"
		);                                                           
	}
									
	/**
	 * The V7 step drops this table again.
	 */
	private void createV2Schema(SQLiteDatabase db) {
		logI("Creating version 2 schema...");
		
		logI("Creating cache table.");
        db.execSQL("CREATE TABLE " + TABLE_CACHE + " ("+
			ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COL_USER_ID + " INTEGER, " +
			COL_KEY + " TEXT, " + 
			COL_VALUE + " TEXT, " +
			COL_UPDATE_TIME + " INTEGER, " +
            "FOREIGN KEY(" + COL_USER_ID + ") REFERENCES " + TABLE_USERS + "("+ ID +")" +
            ");"
		);		
	}

	/**
	 * Base tables: users, server-gets responses, and the two offline queues, each linked to
	 * USERS._id through USER_ID.
	 */
	private void createV1Schema(SQLiteDatabase db) {
		logI("Creating version 1 schema...");

		logI("Creating users table.");
        db.execSQL("CREATE TABLE " + TABLE_USERS + " ("+
        	ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        	COL_USERNAME + " TEXT," +
        	COL_PERSONNUM + " TEXT," +
        	COL_LAST_LOGIN_TIME + " INTEGER," +
        	COL_OFFLINE_ALLOWED + " INTEGER" +
            ");"
		);                                                           
		
		logI("Creating server-gets table.");
        db.execSQL("CREATE TABLE " + TABLE_SERVER_GETS + " ("+
			ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COL_USER_ID + " INTEGER, " +
			COL_URI + " TEXT, " +
			COL_RESPONSE + " TEXT," +
            "FOREIGN KEY(" + COL_USER_ID + ") REFERENCES " + TABLE_USERS + "("+ ID +")" +
            ");"
		);

		logI("Creating offline-punch table.");
        db.execSQL("CREATE TABLE " + TABLE_OFFLINE_PUNCH + " ("+
        ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        COL_USER_ID + " INTEGER, " +
        COL_PUNCH_DATETIME_SECS + " INTEGER, " +
        COL_PUNCH_BODY + " TEXT, " +
        COL_VERIFIED + " INTEGER, " +
        "FOREIGN KEY(" + COL_USER_ID + ") REFERENCES " + TABLE_USERS + "("+ ID +")" +
        ");"
		);

		logI("Creating mobile-view table.");
		 db.execSQL("CREATE TABLE " + TABLE_OFFLINE_MOBILEVIEW_REQUESTS + " ("+
		 	ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		 	COL_USER_ID + " INTEGER, " +
		 	COL_MOBILEVIEW_DATETIME_SECS + " INTEGER, " +
		 	COL_QUERY + " TEXT, " +
		 	COL_URL + " TEXT, " +
		 	"FOREIGN KEY(" + COL_USER_ID + ") REFERENCES " + TABLE_USERS + "("+ ID +")" +
		 	");"
			);		
	}
	
    /**
     * Resolves the user id, then appends a token row; an unknown person number only logs a
     * message. Repeated calls for the same feature add more rows.
     */
    public synchronized void insertUserFeatureToken(String personNum, String featureName, String featureToken) {
    	int personID = getUserID(personNum);
		try {		
			if ( personID != USER_NOT_FOUND ) {
				insertFeatureTokenByUser(personID, featureName, featureToken);
			} else {
				logI("No user with personNum=" + personNum );
			}
		} catch ( Throwable t ) {
			logE("Failure in insertFeatureTokenByUser, personID="+personID, t);
		}		
    }	
	
	/**
	 * Inserts one FEATURE_TOKENS row; errors are logged, not thrown.
	 */
	protected void insertFeatureTokenByUser(int personID, String featureName, String featureToken) {
		SQLiteDatabase db = null;
		try {
			ContentValues cv = new ContentValues();
			db = dbProvider.getDatabase();
			cv.put(COL_USER_ID, personID);
			cv.put(COL_FEATURE_NAME, featureName);
			cv.put(COL_FEATURE_TOKEN, featureToken);
			db.insert(TABLE_FEATURE_TOKENS, null, cv);
			logI("Inserting user: "+personID+", featureName="+featureName);
		} catch (Throwable t) {
			logE("Error inserting user:"+personID, t);
		} finally {
			dbProvider.releaseDatabase(db);
		}		
	}

    /**
     * Closes the shared writable connection; the real provider reopens it on the next getDatabase
     * call.
     */
    public synchronized void closeDatabase() {
    	dbProvider.closeDatabase();
    }
    
	/**
	 * Removes every feature token of the user, whatever the feature name.
	 */
	public synchronized void deleteUserFeatureTokens(String personNum) {
    	int personID = getUserID(personNum);
		try {
			if ( personID != USER_NOT_FOUND ) {
				deleteFeatureTokensByUser(personID);
			} else {
				logI("No user with personNum=" + personNum );
			}
		} catch ( Throwable t ) {
			logE("Failure in deleteFeatureTokensByUser, personNum="+personNum, t);
		}
	}
	
	protected void deleteFeatureTokensByUser(int personID) {
		SQLiteDatabase db = dbProvider.getDatabase();
		try {
			int rowsDeleted = db.delete(TABLE_FEATURE_TOKENS, "USER_ID=?", new String[] { String
				.valueOf(personID) });
			logI("Feature Token rows deleted: " + rowsDeleted+ " for user: "+personID);			
		} catch ( Exception e ) {
			logE("Error deleting feature tokens for user "+personID, e);
		} finally {
			dbProvider.releaseDatabase(db);
		}		
	}

	/**
	 * Returns null when the user or the token is missing, or when the read fails.
	 */
	public synchronized FeatureToken getUserFeatureToken(String personNum, String featureName) {
		FeatureToken featureToken = null;
    	int personID = getUserID(personNum);
		try {		
			if ( personID != USER_NOT_FOUND ) {
				featureToken = getFeatureTokenByUser(personID, featureName);
			} else {
				logI("No user with personNum=" + personNum );
			}
		} catch ( Throwable t ) {
			logE("Error getting feature token for person number=" + personNum, t);
		}
		
		return featureToken;
	}
	
	/**
	 * Reads only the first row of the result; the query has no ORDER BY, so with several rows the
	 * database's returned order decides which one that is.
	 */
	protected FeatureToken getFeatureTokenByUser(int personID, String featureName) {
		FeatureToken featureToken = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbProvider.getDatabase();
			String query = "select * from "+TABLE_FEATURE_TOKENS+" where "+COL_USER_ID+"=? and "+COL_FEATURE_NAME+"=?";
			cursor = db.rawQuery(query, new String[]{String.valueOf(personID), featureName});
			if ( cursor.getCount() > 0 ) {
				// Get the first value
				cursor.moveToFirst();
				
				String value = cursor.getString(cursor.getColumnIndex(COL_FEATURE_TOKEN));
				featureToken = new FeatureToken(featureName, value);
				logI("Got feature token for feature "+featureName+" for personID = " + personID + ".");
			} else {
				logI("Did not find feature token for person number = " + personID + ".  This not an error condition.");
			}		
		} catch (Exception e) {
			logE("Error getting feature token for personID="+personID, e);
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
			dbProvider.releaseDatabase(db);
		}
		
		return featureToken;
	}	
		
	/**
	 * Deleting first makes the insert replace an existing row for the same first argument and
	 * server instead of adding another. The first argument is written to PERSONNUM, the column
	 * that deleteAuthToken and getAuthToken match. LAST_UPDATE receives the current time in
	 * milliseconds.
	 */
	public synchronized void addOrUpdateAuthToken(String userName, String server, String deviceId, String token, long sequence) {
		deleteAuthToken(userName, server); // Enforces uniqueness
		
		SQLiteDatabase db = null;
		try {
			ContentValues cv = new ContentValues();
			db = dbProvider.getDatabase();
			cv.put(COL_PERSONNUM, userName);
			cv.put(COL_TOKEN, token);
			cv.put(COL_DEVICE_ID, deviceId);
			cv.put(COL_SERVER, server);
			cv.put(COL_LAST_UPDATED, System.currentTimeMillis());
			cv.put(COL_SEQUENCE, sequence);
			db.insert(TABLE_AUTH_TOKEN, null, cv);
			logI("Inserting token, personID="+userName+","+sequence);
		} catch (Throwable t) {
			logE("Error inserting token for person: "+userName, t);
		} finally {
			dbProvider.releaseDatabase(db);
		}	
	}
	
	/**
	 * Not synchronized itself; removes every AUTH_TOKEN row whose PERSONNUM and SERVER both match.
	 */
	public void deleteAuthToken(String personNum, String server) {
		SQLiteDatabase db = dbProvider.getDatabase();
		try {
			int rowsDeleted = db.delete(TABLE_AUTH_TOKEN, "PERSONNUM=? and SERVER=?", new String[] {personNum, server });
	        AppLog.debug("KronosMobile","Token rows deleted: " + rowsDeleted+ " for user: "+personNum);			
    	} catch (Exception e) {
    	    logE("Error deleting token "+personNum, e);
    	} finally {
			dbProvider.releaseDatabase(db);
		}	    
	}
	

	/**
	 * Returns the token text and sequence of the first matching row, or null when no row matches
	 * or the read fails.
	 */
	public synchronized TokenInfo getAuthToken(String personNum, String server) {
		TokenInfo tokenInfo = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbProvider.getDatabase();
	    	String query = "select * from "+TABLE_AUTH_TOKEN+" where "+COL_PERSONNUM+"=? and "+COL_SERVER+"=?";
			cursor = db.rawQuery(query, new String[]{ personNum, server });
			if ( cursor.getCount() > 0 ) {
				// Get the first value
				cursor.moveToFirst();
				
				String value = cursor.getString(cursor.getColumnIndex(COL_TOKEN));
				// SEQUENCE is read as an int and widened to the long that TokenInfo holds.
				int sequence = cursor.getInt(cursor.getColumnIndex(COL_SEQUENCE));
				tokenInfo = new TokenInfo(sequence, value);
				logI("Got auth token for person number = " + personNum + ".");
			} else {
				logI("Did not find auth token for person number = " + personNum + ".  This not an error condition.");
			}
		} catch (Exception e) {
			logE("Error getting URI auth token for person number=" + personNum, e);
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
			dbProvider.releaseDatabase(db);
		}
		
		return tokenInfo;
	}
	
	/**
	 * Matches users by person number, not user name: an existing row is updated in place and keeps
	 * its _id and person number; otherwise a new row is inserted.
	 */
	public synchronized void addOrUpdateUser(String userName, String personNumber, String num, boolean offlineAllowed, long lastLoginTime) {
		int result;
		try {		
			result = getUserID(personNumber);
			if(result == USER_NOT_FOUND){
				insertUser(userName, personNumber, num, offlineAllowed, lastLoginTime);
			} else {
				updateUser(userName, result, num, offlineAllowed, lastLoginTime);
			}
		} catch ( Throwable t ) {
			logE("Failure in addOrUpdateUser, personNum=" + personNumber, t);
		}
	}
	
	/**
	 * offlineAllowed is stored as 1 or 0, and num goes into BADGE_NUMBER.
	 */
	protected void insertUser(String userName, String personNumber, String num, boolean offlineAllowed, long lastLoginTime) {
		SQLiteDatabase db = null;
		try {			
			ContentValues cv = new ContentValues();
			db = dbProvider.getDatabase();
			cv.put(COL_USERNAME, userName);
			cv.put(COL_PERSONNUM, personNumber);
			cv.put(COL_LAST_LOGIN_TIME, lastLoginTime);
			cv.put(COL_OFFLINE_ALLOWED, offlineAllowed ? 1 : 0);
			cv.put(DataHelper.COL_BADGENUM, num);
	    	db.insert(TABLE_USERS, null, cv);
			logI("Inserting user: "+userName+", oa="+offlineAllowed);		
		} catch (Throwable t) {
			logE("Error inserting user:"+userName, t);
		} finally {
			dbProvider.releaseDatabase(db);
		}
	}	

	/**
	 * Updates the row whose _id is personId; PERSONNUM is left unchanged.
	 */
	protected void updateUser(String userName, int personId, String num, boolean offlineAllowed, long lastLoginTime) {
		SQLiteDatabase db = null;
		try {			
			db = dbProvider.getDatabase();
			ContentValues cv = new ContentValues();
			cv.put(COL_USERNAME, userName);
			cv.put(COL_LAST_LOGIN_TIME, lastLoginTime);
			cv.put(COL_OFFLINE_ALLOWED, offlineAllowed ? 1 : 0);
			cv.put(COL_BADGENUM, num);
			String args[]={String.valueOf(personId)};
			db.update(TABLE_USERS, cv, "_id = ?", args);
			logI("Updating user: "+userName+", oa="+offlineAllowed);		
		} catch (Throwable t) {
			logE("Error inserting user:"+userName, t);
		} finally {
			dbProvider.releaseDatabase(db);
		}
	}
	
	/**
	 * Deletes every USERS row with the person number; rows in other tables that carry that user's
	 * id are not touched.
	 */
	protected void deleteUser(String personNum) {
		SQLiteDatabase db = dbProvider.getDatabase();
		try {
			int rowsDeleted = db.delete(TABLE_USERS, "PERSONNUM=?", new String[] { personNum});
			AppLog.debug("KronosMobile","User rows deleted: " + rowsDeleted+ " for user: "+personNum);			
    	} catch (Exception e) {
    	    logE("Error deleting user "+personNum, e);
    	} finally {
			dbProvider.releaseDatabase(db);
		}	    
	}
	
	/**
	 * Looks up by USERNAME and maps the first matching row into an OfflineRecord, reading columns
	 * by their position in the projection (id, person number, offline flag, badge). Returns null
	 * when no row matches or the read fails.
	 */
	public synchronized OfflineRecord getUserByUsername(String username) {
		OfflineRecord person = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbProvider.getDatabase();
	    	cursor = db.query(TABLE_USERS, new String[] {
	    	    		ID, COL_PERSONNUM, COL_OFFLINE_ALLOWED, COL_BADGENUM }, COL_USERNAME + " = ?", new String[] { username }, null, null, null);
			if ( cursor.getCount() == 0 ) {
				logI("Did not find user "+username+ " in DB.");
			} else {			
				cursor.moveToFirst();	
				int id = cursor.getInt(0);
				String personNum = cursor.getString(1);
				// Only the stored value 1 counts as offline-allowed; insertUser and updateUser
				// write 1 or 0.
				boolean offlineAllowed = cursor.getInt(2) == 1;
				String badgeNum = cursor.getString(3);
				
				person = new OfflineRecord();
				person.setRecordId(id);
				person.setPersonNum(personNum);
				person.setUserName(username);
				person.setBadgeNumber(badgeNum);
				person.setOfflineAllowed(offlineAllowed);
			}
		} catch (Exception e) {
			logE("Error reading user.", e);
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
			dbProvider.releaseDatabase(db);
		}
		
		return person;
	}

	/**
	 * A null where clause deletes every row in the table.
	 */
	public synchronized void clearUserTable() {
		SQLiteDatabase db = dbProvider.getDatabase();
		try {
			int rowsDeleted = db.delete(TABLE_USERS, null, null);
		    AppLog.debug("KronosMobile", "clearUserTable:User rows deleted: " + rowsDeleted);
		} catch (Exception e) {
			logE("Error deleting contents of user table.", e);
		} finally {
			dbProvider.releaseDatabase(db);
		}	
	}
	
	/**
	 * Returns USERS._id for the person number, or USER_NOT_FOUND when no row matches.
	 */
	protected int getUserID(String personNumber) {
		return getColumnIntValue(TABLE_USERS, COL_PERSONNUM, personNumber, ID, USER_NOT_FOUND);
	}
	
	/**
	 * Uses an empty string as the default.
	 */
	public synchronized String getUriResponse(String personNum, String uri) {
		return getUriResponse(personNum, uri, "");
	}
	
	/**
	 * Reads the URI string entry and returns defaultVal when the entry is absent, has no parts, or
	 * was stored as null or empty. For example, insertOrUpdateURI(p, u, "") stores only a key row,
	 * so this method then returns defaultVal.
	 */
	public synchronized String getUriResponse(String personNum, String uri, String defaultVal) {
		int personID = getUserID(personNum);
		StringPartDetails details = getStringPartDetails(personID, uri, CATEGORY_URI);
		if ( details.val == null ) {
			details.val = defaultVal;
		}
		
		return details.val;
	}
  
    // Used to migrate data from the old SERVERGETS table to the new string parts tables.
    private synchronized List<ServerDataEntry> getAllServerGetsEntries() {
		// Reads every SERVERGETS row for all users; an error is logged and yields the rows
		// collected so far, which is an empty list if it happens before the first row.
		List<ServerDataEntry> results = new ArrayList<ServerDataEntry>();
		
    	Cursor cursor = null;
		SQLiteDatabase db = null;
    	try {
    		db = dbProvider.getDatabase();
    		String query = "select * from " + TABLE_SERVER_GETS;
			cursor = db.rawQuery(query, new String[] {});
			if ( cursor.moveToFirst() ) {
				int colPersonID = cursor.getColumnIndex(COL_USER_ID);
				int colURI = cursor.getColumnIndex(COL_URI);
				int colResponse = cursor.getColumnIndex(COL_RESPONSE);
			
				do {
					ServerDataEntry entry = new ServerDataEntry();
					entry.userID = cursor.getInt(colPersonID);
					entry.url = cursor.getString(colURI);
					entry.resp = cursor.getString(colResponse);
					results.add(entry);
				} while(cursor.moveToNext());
			}
		} catch (Exception e) {
			logE("Error getting all ServerDataEntries", e);
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
			dbProvider.releaseDatabase(db);
		}
		
		return results;
	}
    
	/**
	 * Stores a response under the resolved user id; an unknown person number stores it under
	 * USER_NOT_FOUND.
	 */
	public synchronized void insertOrUpdateURI(String personNum, String uri, String response) {
		int userID = getUserID(personNum);
		insertOrUpdateUri(userID, uri, response);
	}
	
	/**
	 * Variant that takes the USERS id directly; the V7 migration also calls it.
	 */
	public synchronized void insertOrUpdateUri(int uniqueID, String uri, String response) {
		insertOrUpdateStringEntry(uniqueID, uri, CATEGORY_URI, response);
	}

	// Intentionally does nothing.
	public synchronized void clearUriTable() {
	}
	 
	/**
	 * Stores the time as whole seconds, dropping the milliseconds; for example, 1,500,000,123,456
	 * ms becomes 1,500,000,123. The int cast holds values up to 2,147,483,647 seconds.
	 */
	public synchronized void insertOfflineMobileView(String personNumber, long time, String url, String queryString){
		int uniqueID = getUserID(personNumber);
		SQLiteDatabase db = dbProvider.getDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put(COL_MOBILEVIEW_DATETIME_SECS, (int)(time / 1000));
			cv.put(COL_URL, url);
			cv.put(COL_QUERY, queryString);
			cv.put(COL_USER_ID, uniqueID);
			logI("Inserting mobileview data for user: "+uniqueID);
			db.insert(TABLE_OFFLINE_MOBILEVIEW_REQUESTS, null, cv);
		} catch (Exception e) {
			logE("Error inserting mobileview.", e);
		} finally {
			dbProvider.releaseDatabase(db);
		}
	}
	
	/**
	 * Returns the user's queued requests, or an empty list if there are none. Each entry carries
	 * its row id for deleteMobileView and its time scaled back to milliseconds.
	 */
	public synchronized List<OfflineMobileView> getMobileViews(String personNum){
		List<OfflineMobileView> pairs = new ArrayList<OfflineMobileView>();
		int userID = getUserID(personNum);
		Cursor cursor = null;
		SQLiteDatabase db = null;
    	try {
    		db = dbProvider.getDatabase();
	    	cursor = db.query(TABLE_OFFLINE_MOBILEVIEW_REQUESTS, new String[] {
	    		ID, COL_USER_ID, COL_MOBILEVIEW_DATETIME_SECS, COL_URL ,COL_QUERY}, COL_USER_ID + " = '" + userID + "'", null, null, null, null);
	    	if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(0);
					int secondsSince1970 = cursor.getInt(2);
					String url = cursor.getString(3);
					String qs = cursor.getString(4);
					// Casting to long before multiplying by 1000 keeps the product from
					// overflowing an int; the milliseconds dropped on insert come back as zeros.
					pairs.add(new OfflineMobileView(id, (long)secondsSince1970 * 1000, url, qs));
					AppLog.debug("KronosMobile","Mobileview: time="+secondsSince1970+", url= "+ url+", qs="+qs);					
				} while (cursor.moveToNext());
			}
	    } catch (Exception e) {
	    	logE("Error getting mobileviews for person: "+personNum, e);
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
			dbProvider.releaseDatabase(db);
		}
    	
		return pairs;		
	}
	
	/**
	 * Deletes one queued request by its _id.
	 */
	public synchronized void deleteMobileView(int id){
		SQLiteDatabase db = dbProvider.getDatabase();
		try {
			int rowsDeleted = db.delete(TABLE_OFFLINE_MOBILEVIEW_REQUESTS, "_id=?", new String[] { Integer.toString(id)});
			AppLog.debug("KronosMobile","mobileview rows deleted: " + rowsDeleted);			
    	} catch (Exception e) {
    	    logE("Error deleting mobileview: "+id, e);
    	} finally {
			dbProvider.releaseDatabase(db);
		}	    
	}
	
	/**
	 * Truncates the time to seconds in the same way as insertOfflineMobileView, and stores
	 * isVerified as 1 or 0.
	 */
	public synchronized void insertPunchData(String personNum, long time, String xmlContent, boolean isVerified){
		int uniqueID = getUserID(personNum);
		SQLiteDatabase db = dbProvider.getDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put(COL_PUNCH_DATETIME_SECS, (int)(time / 1000));
			cv.put(COL_PUNCH_BODY, xmlContent);
			cv.put(COL_VERIFIED, isVerified? 1 : 0); // store 1 = true, else 0
			cv.put(COL_USER_ID, uniqueID);
			// Insert the row.
			logI("Inserting punch data for user: "+uniqueID);
			db.insert(TABLE_OFFLINE_PUNCH, null, cv);
		} catch (Exception e) {
			logE("Error inserting punch.", e);
		} finally {
			dbProvider.releaseDatabase(db);
		}
	}
	
	/**
	 * Rebuilds each queued punch with its row id for deletePunchData, its time in milliseconds and
	 * its verified flag; returns an empty list when there are none or the read fails.
	 */
	public synchronized List<OfflinePunchRequest> getPunches(String personNumber){

		List<OfflinePunchRequest> requests = new ArrayList<OfflinePunchRequest>();
		int userID = getUserID(personNumber);
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbProvider.getDatabase();
	    	cursor = db.query(TABLE_OFFLINE_PUNCH, new String[] {
	    		ID, COL_USER_ID, COL_PUNCH_DATETIME_SECS, COL_PUNCH_BODY, COL_VERIFIED}, COL_USER_ID + " = '" + userID + "'", null, null, null, null);
	    	if (cursor.moveToFirst()){
		    	do {
		    		int id = cursor.getInt(0);
		    		int secondsSince1970 = cursor.getInt(2);
					String content = cursor.getString(3);
					int verified = cursor.getInt(4);	// read it back as non-zero = true
					boolean isVerified = verified != 0;			// back to boolean
					// A request has been read from the database, create the OfflinePunchRequest and add it to the list.
					KronosMobile kmContext = KronosMobile.getInstance();
					OfflinePunchRequest opr = new OfflinePunchRequest(kmContext, id, content, (long)secondsSince1970 * 1000, isVerified);
					requests.add(opr);
					
	    			String message = "Punch: time="+secondsSince1970+", verified= "+ verified + ", xml="+content;
	    			AppLog.debug("KronosMobile",message);
				} while (cursor.moveToNext());
			}
	    } catch (Exception e) {
	    	logE("Error getting punches for person: "+personNumber, e);
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
			dbProvider.releaseDatabase(db);
		}
	    return requests;	
	}
	
	/**
	 * Removes one queued punch by its _id.
	 */
	public synchronized void deletePunchData(int id){
		
		SQLiteDatabase db = dbProvider.getDatabase();
		try {
			int rowsDeleted = db.delete(TABLE_OFFLINE_PUNCH, "_id=?", new String[] { Integer.toString(id)});
			AppLog.debug("KronosMobile","PUNCHPOSTDATA rows deleted: " + rowsDeleted);			
    	} catch (Exception e) {
    	    logE("Error deleting punch data:"+id, e);
    	} finally {
			dbProvider.releaseDatabase(db);
		}	    
	}
	
	/**
	 * Counts punches across all users; returns -1 when the count query fails.
	 */
	public synchronized int getPunchCount(){
		return getRowCount(TABLE_OFFLINE_PUNCH);
	}
	
	/**
	 * Counts requests across all users; returns -1 when the count query fails.
	 */
	public synchronized int getMobileViewRequestCount(){
		return getRowCount(TABLE_OFFLINE_MOBILEVIEW_REQUESTS);
	}
	
	/**
	 * Cache entries are string entries under category CACHE; storing a value replaces any earlier
	 * value for the same user and key.
	 */
	public synchronized void insertOrUpdateCacheEntry(String personNum, String key, String value) {	    	
		int userID = getUserID(personNum);
		insertOrUpdateCacheEntry(userID, key, value);
	}
	
	private synchronized void insertOrUpdateCacheEntry(int userID, String key, String value) {	
		insertOrUpdateStringEntry(userID, key, CATEGORY_CACHE, value);
	}
	
	public synchronized void deleteCacheEntry(String personNum, String key) {
		int userID = getUserID(personNum);
		deleteStringEntry(userID, key, CATEGORY_CACHE);
	}
	
	/**
	 * Returns null when no value is stored for the key.
	 */
	public synchronized String getCacheEntry(String personNum, String key) {
		int userID = getUserID(personNum);
		return getCacheEntry(userID, key);
	}
	
	private synchronized String getCacheEntry(int userID, String key) {	    	
		return getCacheEntryDetails(userID, key).val;
	}

	/**
	 * Returns the number of part rows the value was split into, or 0 when it is absent; for
	 * example, a 1,200,000-character value stored with the default maximum has 3 parts.
	 */
	public synchronized int getCacheRecordCount(String personNum, String key) {	    	
		int userID = getUserID(personNum);
		return getCacheRecordCount(userID, key);
	}
	
	private synchronized int getCacheRecordCount(int userID, String key) {	    	
		return getCacheEntryDetails(userID, key).count;
	}
	
	private StringPartDetails getCacheEntryDetails(int userID, String key) {	    	
		return getStringPartDetails(userID, key, CATEGORY_CACHE);
	}

	/**
	 * Temp entries use category TEMP and otherwise behave like cache entries.
	 */
	public synchronized void insertOrUpdateTempEntry(String personNum, String key, String value) {	
		int userID = getUserID(personNum);
		insertOrUpdateTempEntry(userID, key, value);
	}
	
	private synchronized void insertOrUpdateTempEntry(int userID, String key, String value) {	    	
		insertOrUpdateStringEntry(userID, key, CATEGORY_TEMP, value);
	}	
	
	public synchronized void deleteTempEntry(String personNum, String key) {	    	
		int userID = getUserID(personNum);
		deleteStringEntry(userID, key, CATEGORY_TEMP);
	}	
	
	public synchronized String getTempEntry(String personNum, String key) {
		int userID = getUserID(personNum);
		return getTempEntry(userID, key);
	}
	
	private synchronized String getTempEntry(int userID, String key) {	    	
		return getTempEntryDetails(userID, key).val;
	}
	
	private StringPartDetails getTempEntryDetails(int userID, String key) {	    	
		return getStringPartDetails(userID, key, CATEGORY_TEMP);
	}
	
	/**
	 * Inserts a string or updates an existing record with the new string data.
	 * 
	 * @param personID - The user ID that this value belongs to.
	 * @param key - The unique key value identifying this value in the category for the person specified.
	 * @param category - The category that this value belongs to.
	 * @param value	- The value that is to be inserted into the database.
	 * 
	 * @return Returns the key (a.k.a. the primary key in the key table) for the newly inserted entry.
	 * 
	 */
	public synchronized int insertOrUpdateStringEntry(int personID, String key, String category, String value) {
		int id = 0;
		
		// Removing any earlier key row and its parts first keeps one key row per user, key and
		// category, so getIdOfStringKey below resolves to the row inserted here.
		deleteStringEntry(personID, key, category);

		SQLiteDatabase db = dbProvider.getDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put(COL_STRING_KEY, key);
			cv.put(COL_CATEGORY, category);
			cv.put(COL_USER_ID, personID);
			logI("Inserting into string key table: key="+key+", user="+personID);
			db.insert(TABLE_STRING_KEYS, null, cv);
		} catch (Exception e) {
			logE("Error inserting cache entry: key="+key, e);
		} finally {
			dbProvider.releaseDatabase(db);
		}		
		
		// Looks the id up again by user, key and category instead of using the value returned by
		// insert.
		id = getIdOfStringKey(personID, key, category);
		
		// A null or empty value leaves a key row with no parts, which getStringPartDetails reads
		// back as null.
		if ( value != null && value.length() > 0 ) {
			List<String> partsList = chopString(value);
			Iterator<String> iter = partsList.iterator();
			int index = 0;
			
			while(iter.hasNext()) {
				String part = iter.next();
				// Parts get consecutive indexes from 0, so the read side can rebuild the value
				// with ORDER BY STRING_INDEX.
				doInsertStringPartEntry(id, index++, part);
			}
		}
		
		return id;
	}
	
	/**
	 * Writes one chunk row linked to the key row's id.
	 */
	private void doInsertStringPartEntry(int key, int index, String part) {
		SQLiteDatabase db = dbProvider.getDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put(COL_STRING_INDEX, index);
			cv.put(COL_STRING_PART, part);
			cv.put(COL_STRING_KEY_FK, key);
			logI("Inserting string part.  Index="+index+", part="+part);
			db.insert(TABLE_STRING_PARTS, null, cv);
		} catch (Exception e) {
			logE("Error inserting cache entry: index="+index+",part=-"+part, e);
		} finally {
			dbProvider.releaseDatabase(db);
		}
	}
	
	/**
	 * Resolves the key row, then joins its parts in index order. val stays null and count stays 0
	 * when the key row or its parts are missing or the read fails.
	 */
	private StringPartDetails getStringPartDetails(int personID, String key, String category) {
		StringPartDetails details = new StringPartDetails();
		details.val = null;
		details.count = 0;
		
		Integer lookupKey = getIdOfStringKey(personID, key, category);
		if ( lookupKey == null ) {
			logI("No cache entry found for key = " + key);
			return details;
		}

		Cursor cursor = null;
		SQLiteDatabase db = null;
		String stringLookupKey = Integer.toString(lookupKey);
		try {
			db = dbProvider.getDatabase();
	    	String query = "select * from " + TABLE_STRING_PARTS + " where " + COL_STRING_KEY_FK + "=? ORDER BY " +
	    			COL_STRING_INDEX;
			cursor = db.rawQuery(query, new String[]{stringLookupKey});

			if ( cursor.getCount() == 0 ) {
				logI("Did not find key in DB. key=" + key + ".  This not an error condition.");
			} else {
				//Loop through the cursor and construct the string from the string parts.
				StringBuffer val = new StringBuffer();
				int partColIndex = cursor.getColumnIndex(COL_STRING_PART);
				if ( cursor.moveToFirst() ) {
					do {
						String nextPart = cursor.getString(partColIndex);					
						// StringBuffer.append returns the same buffer, so this assignment keeps
						// the same object.
						val = val.append(nextPart);
						details.count++;
					} while (cursor.moveToNext());
					
					details.val = val.toString();
				}
			}
			
			cursor.close();
		} catch (Exception e) {
			logE("Error finding cache entry for key:" + key, e);
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
			dbProvider.releaseDatabase(db);
		}
			
		return details;
	}		
	
	/**
	 * Deletes the parts before the key row because parts can only be found through the key row's
	 * id. The second delete removes every key row that matches the user, key and category.
	 */
	public synchronized void deleteStringEntry(int personID, String key, String category) {
		
		Integer id = getIdOfStringKey(personID, key, category);
		if ( id == null ) {
			logI("No string parts to delete for key = " + key);
			return;
		}
		
		String idStr = Integer.toString(id);
		SQLiteDatabase db = null;
		try {
			db = dbProvider.getDatabase();
			int rowsDeleted = db.delete(TABLE_STRING_PARTS, COL_STRING_KEY_FK + "=?", new String[] {idStr});
			AppLog.debug("KronosMobile", "string part rows deleted: " + rowsDeleted);
		} catch (Exception e) {
			logE("Error deleting string parts: " + key, e);
		} finally {
			dbProvider.releaseDatabase(db);
		}

		try {
			db = dbProvider.getDatabase();
			int rowsDeleted = db.delete(TABLE_STRING_KEYS, COL_STRING_KEY + "=? AND " + 
					COL_CATEGORY + "=? AND " + COL_USER_ID + "=?", new String[] { key, category, Integer.toString(personID) });
			AppLog.debug("KronosMobile", "string key rows deleted: " + rowsDeleted);
		} catch (Exception e) {
			logE("Error deleting string key: " + key, e);
		} finally {
			dbProvider.releaseDatabase(db);
		}		
	}
	
    /**
     * Splits the value into pieces of maxStringSize characters, with a shorter last piece; a value
     * of exactly maxStringSize stays whole. With 500000, a 1,200,000-character value gives pieces
     * of 500000, 500000 and 200000. An empty string gives one empty piece.
     */
    private List<String> chopString(String value) {
		List<String> partsList = new ArrayList<String>();
		int remainingLen = value.length();
		
		while (remainingLen > maxStringSize ) {
			String part = value.substring(0, maxStringSize);
			partsList.add(part);
			value = value.substring(maxStringSize);
			remainingLen = value.length();
		}

		partsList.add(value);
		return partsList;
	}
    
    /**
     * Typed wrapper over getColumnValue that unboxes the Integer result.
     */
    private int getColumnIntValue(String table, String personNumberColumn, String personNumber, String targetColumn, Integer defaultVal) {
    	return (Integer)getColumnValue(table, personNumberColumn, personNumber, targetColumn, Integer.class, defaultVal);
    }
    
	/**
	 * Returns the _id of the first key row that matches the key, category and user id, or null
	 * when none matches or the read fails.
	 */
	private Integer getIdOfStringKey(int personID, String key, String category) {
		Integer id = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String personIDString = Integer.toString(personID);
		try {
			db = dbProvider.getDatabase();
	    	String query = "select * from "+TABLE_STRING_KEYS+" where "+COL_STRING_KEY+"=? and "
	    						+COL_CATEGORY+"=? AND "+COL_USER_ID+"=?";
			cursor = db.rawQuery(query, new String[]{key, category, personIDString});
	
			if ( cursor.getCount() == 0 ) {
				id = null;
				logI("Did not find key in DB. key=" + key + ".  This not an error condition.");
			} else {
				cursor.moveToFirst();
				id = cursor.getInt(cursor.getColumnIndex(ID));
			}
			
			cursor.close();
		} catch (Exception e) {
			logE("Error finding cache entry for key:" + key, e);
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
			dbProvider.releaseDatabase(db);
		}
			
		return id;
	}
	
	/**
	 * returns the number of rows in the table specified.
	 * 
	 * @param table - The table we want to know how many rows it has.
	 * @return Returns the number of rows in table specified.  Returns -1 if there is a problem reading the table.
	 */
	private int getRowCount(String table) {
		
		// Stays -1 if the count query throws.
		int retVal = -1;
		SQLiteDatabase db = dbProvider.getDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT count(*) FROM " + table, null);
	        cursor.moveToFirst();
	        retVal = cursor.getInt(0);
		} catch (Exception e) {
			logE("Failed to read dbitem ("+table+") from database.", e);
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
			dbProvider.releaseDatabase(db);
		}
		
		return retVal;
	}

    
	/**
	 * This method looks up a column value in the table specified based on the value of the lookup column.  
	 * 
	 * @param table - The table to search
	 * @param lookupColumn - The column in the table that contains the key that uniquely identifies the row that we want.
	 * @param lookupColumnValue - The key to the row that we want to search for.
	 * @param targetColumn - The value of this column is what we seek. 
	 * @param defaultVal - The default return value
	 * 
	 * @return Returns the value in the targetColumn in the table row identified by the value in the lookup column. 
	 * 		   If the row cannot be found, then the default value in the defaultVal parameter is returned.
	 */
	private String getColumnStringValue(String table, String lookupColumn, String lookupColumnValue, String targetColumn, String defaultVal) {
		return (String)getColumnValue(table, lookupColumn, lookupColumnValue, targetColumn, String.class, defaultVal);
	}
	
	/**
	 * Returns defaultVal when no row matches, and null when the read fails or cls is neither
	 * String nor Integer. Otherwise it returns the target column of the first row, read as that
	 * type.
	 */
	private Object getColumnValue(String table, String lookupColumn, String lookupColumnValue, String targetColumn, Class<?> cls, Object defaultVal) {
		Object retVal = defaultVal;
		SQLiteDatabase db = dbProvider.getDatabase();
		Cursor cursor = null;
		try {
			String query = "select * from " + table + " where " + lookupColumn + "=?";
			String[] queryArgs = new String[] { lookupColumnValue };
			cursor = db.rawQuery(query, queryArgs);
			if ( cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				int column = cursor.getColumnIndex(targetColumn);
				if ( cls.equals(String.class) ) {
					retVal = cursor.getString(column);
				} else if ( cls.equals(Integer.class) ) {
					retVal = cursor.getInt(column);
				} else {
					retVal = null;
				}
			}
		} catch (Exception e) {
			retVal = null;
			logE("Failed to read dbitem ("+table+") from database.", e);
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
			dbProvider.releaseDatabase(db);
		}

		return retVal;
	}	
	
	/**
	 * clearUriTable has an empty body, so URI responses stored as string entries remain; only
	 * USERS is emptied.
	 */
	public synchronized void clearServerSpecificData() {
		logI("Clearing URI table.");
		clearUriTable();
		
		logI("Clearing user table.");
		clearUserTable();
	}	

	/**
	 * Reads the cached response for a fixed permissions request URI and parses it; returns null
	 * when nothing is cached. The URI, after checkUri, must match the string it was stored under
	 * through insertOrUpdateURI.
	 */
	public synchronized AccessPermissions getPunchFACPs(String personNum) {
		KronosMobile context = KronosMobile.getInstance();
		String uri = "/bridge/facp/rest/{apiversion}/facps?names=EMPLOYEE_LOCATION_RECORD_MOBILE_PUNCH_NO_DATA,EMPLOYEE_LOCATION_RECORD_DATA,EA_GEOFENCING,ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE,EA_NFC,EA_LOCATION_PUNCH_RSTR";
		uri = KronosMobilePreferences.checkUri(context, uri);	
		String facpsResponse = getUriResponse(personNum, uri);
		AccessPermissions facps = null;
		
		if ( !TextUtils.isEmpty(facpsResponse) ) {
			facps = AccessPermissions.loadFromString(context, facpsResponse);
		}
		
		return facps;
	}

	/**
	 * Follows the same pattern for the employee transfers request and returns null when no
	 * response is cached.
	 */
	public synchronized EmployeeTransfers getEmployeeTransfers(String personNum) {
		KronosMobile context = KronosMobile.getInstance();
		String uri = "/bridge/transfer/rest/{apiversion}/employeeTransfers";
		uri = KronosMobilePreferences.checkUri(context, uri);	
		String employeeTransfers = getUriResponse(personNum, uri);
		EmployeeTransfers transfers = null;
		
		if ( !TextUtils.isEmpty(employeeTransfers) ) {
			transfers = EmployeeTransfers.parseFromString(context, employeeTransfers);
		}
		
		return transfers;
	}	
	
	
	/**
	 * Deletes the named FACP rows for the user on one connection; errors are logged.
	 */
	public synchronized void deleteFACP(String personNumber, String facpName) {
		SQLiteDatabase db = null;
		try {
			db = dbProvider.getDatabase();
			deleteFACP(db, getUserID(personNumber), facpName);
    	} catch (Exception e) {
    	    logE("Error delete FACP: "+facpName, e);
    	} finally {
			dbProvider.releaseDatabase(db);
		}	    
	}
	
	/**
	 * Has no try block of its own, so exceptions reach the caller, which logs them.
	 */
	private void deleteFACP(SQLiteDatabase db, int userId, String facpName) {
		int rowsDeleted = db.delete(TABLE_FACPS, COL_NAME+"=? AND "+COL_USER_ID+"=?", new String[] {facpName, Integer.toString(userId)});
		AppLog.debug("KronosMobile", "FACP:"+facpName+" deleted: " + rowsDeleted);				
	}
	
	
	/**
	 * For each permission name, deletes the existing rows, then inserts one row per ";"-separated
	 * action; for example, "VIEW;EDIT" becomes two rows. A null action string only deletes. A
	 * failure stops the loop and leaves the names handled before it already written.
	 */
	public synchronized void insertOrUpdateFACPs(String personNumber, AccessPermissions facpsObj) {
		// facpsObj must not be null; when getPermissions returns null, nothing changes.
		HashMap<String, String> facpsToStore = facpsObj.getPermissions();
		
		if ( facpsToStore != null ) {
			int userId = getUserID(personNumber);
			SQLiteDatabase db = null;
			try {			
				db = dbProvider.getDatabase();
				for(String facpName: facpsToStore.keySet()) {
					String actionString = null;
					
					// See if this FACP already exists.  If it does then delete it.
					deleteFACP(db, userId, facpName);
					
					actionString = facpsToStore.get(facpName);
					if ( actionString != null ) {
						String actions[] = actionString.split(";");
						for(String action: actions) {
							ContentValues cv = new ContentValues();
							cv.put(COL_NAME, facpName);
							cv.put(COL_USER_ID, userId);
							cv.put(COL_ACTION, action);
							cv.put(COL_SCOPE, "ALL");
							logI("Inserting FACP: name="+facpName);
							db.insert(TABLE_FACPS, null, cv);				
						}				
					}
				}
			} catch (Exception e) {
				logE("Error insert or update FACPs.", e);
			} finally {
				dbProvider.releaseDatabase(db);
			}
		}
	}

	/**
	 * Returns a bean with every stored action for the name, or null when there are no rows or the
	 * read fails.
	 */
	public synchronized FACPXMLBean getFACP(String personNumber, String facp) {
		FACPXMLBean bean = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			int userId = getUserID(personNumber);
			db = dbProvider.getDatabase();
	    	String query = "select * from "+TABLE_FACPS+" where "+COL_USER_ID+"=? and "+COL_NAME+"=?";
			cursor = db.rawQuery(query, new String[]{Integer.toString(userId), facp});
	
			if ( cursor.getCount() == 0 ) {
				logI("Did not find FACP in DB. FACP="+facp+", personNum= " +personNumber + ".  This not an error condition.");
			} else {
				bean = new FACPXMLBean();				
				bean.setName(facp);
			
				if ( cursor.moveToFirst() ) {
					do {
						String action = cursor.getString(cursor.getColumnIndex(COL_ACTION));
						bean.addAction(action);
					} while (cursor.moveToNext());
				}
			}
			
			cursor.close();
		} catch (Exception e) {
			logE("Error finding FACP:"+facp+", personNum= " +personNumber, e);
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
			dbProvider.releaseDatabase(db);
		}
			
		return bean;
	}
	
	/**
	 * Builds AccessPermissions from each requested name that has stored rows and skips names
	 * without rows; facpNames must not be null.
	 */
	public synchronized AccessPermissions getFACPs(String personNum, String facpNames[]) {
		AccessPermissions facps = new AccessPermissions ();
		
		for(String facpName: facpNames) {
			FACPXMLBean facp = getFACP(personNum, facpName);
			if ( facp != null ) {
				facps.addPermission(facp.getName(), facp.getActions());
			}
		}
		
		return facps;
	}
	
	/**
	 * Creates the keystore file on first use, opens it with the installation id as the password,
	 * and Base64-encodes the stored secret key. Any failure is logged and leaves dbKey null. The
	 * class lock serializes concurrent callers.
	 */
	private static synchronized String getDbKey() {
		
		if ( dbKey == null ) {
			FileInputStream fIn = null;
			try {
				Context ctx = KronosMobile.getInstance();
				File ksFile = new File(ctx.getFilesDir(), KEYSTORE_FILENAME);
				
				// The same installation id protects both the keystore file and the key entry, so a
				// different id cannot open an existing file.
				char kpwd[] = InstallationId.getInstallationId().toCharArray();
				
				// Only a missing file triggers key generation, so the same key, and with it the
				// same database passphrase, is reused on later starts.
				if ( !ksFile.exists() ) {
					initKeystore(ksFile, kpwd);
				}
				
				KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
	
				fIn = new FileInputStream(ksFile);
				KeyStore.PasswordProtection pp = new KeyStore.PasswordProtection(kpwd);
				ks.load(fIn, kpwd);
				KeyStore.SecretKeyEntry ske = (KeyStore.SecretKeyEntry) ks.getEntry(DB_KEY_ALIAS, pp);
				SecretKey key = ske.getSecretKey();
				dbKey = keyToString(key);
				
				
			} catch (Throwable t) {
				logE("Error loading keystore.", t);
			} finally {
				close (fIn);
			}
		}
		
		return dbKey;
	}
	
	
	/**
	 * Generates a new AES key with the provider's default size, stores it under DB_KEY_ALIAS in an
	 * empty keystore of the platform default type, and writes the keystore to the file; the output
	 * stream is closed even if store fails.
	 */
	@SuppressLint("TrulyRandom")
	private static void initKeystore(File file, char[] kpwd) throws Exception {
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		KeyStore.PasswordProtection pp = new KeyStore.PasswordProtection(kpwd);
		FileOutputStream fOut = null;
		// Loading from null initializes an empty keystore that can then receive the new entry.
		ks.load(null, kpwd);
	
		KeyGenerator keyGen = KeyGenerator.getInstance("AES");
		SecretKey secKey;
		secKey = keyGen.generateKey();
	
		KeyStore.SecretKeyEntry ske = new KeyStore.SecretKeyEntry(secKey);
		ks.setEntry(DB_KEY_ALIAS, ske, pp);
	
		try {
			fOut = new FileOutputStream(file);
			ks.store(fOut, kpwd);
		} finally {
			if (fOut != null) {
				fOut.close();
			}
		}
	}
	
	/**
	 * The database passphrase is the Base64 text of the raw key bytes.
	 */
	private static String keyToString(SecretKey key) {
		byte encoded[] = key.getEncoded();
		return new String(Base64.encodeBase64(encoded));
	}
	
	/**
	 * Closes the stream quietly, ignoring IOException; a null stream is accepted.
	 */
	private static void close(InputStream in) {
		if ( in != null ) {
			try {
				in.close();
			} catch (IOException e) {
				// Do nothing.
			}
		}
	}
	
    /**
     * Both log helpers prefix the message with the class name under the app's log tag.
     */
    private static void logI(String msg) {
    	AppLog.info("KronosMobile", "DataHelper::" + msg);
    }
    private static void logE(String msg, Throwable t) {
        AppLog.errorWithCause("KronosMobile", "DataHelper::" + msg, t);		
    }
    
    /**
     * Carries one SERVERGETS row from getAllServerGetsEntries to the V7 migration loop.
     */
    class ServerDataEntry {
		String url;
		String resp;
		int userID;
	}
    
	/**
	 * Class StringPartDetails
	 * 
	 * This class encapsulates the details of a string entry in the string parts table.
	 *
	 */
	class StringPartDetails {
		/**
		 * val is null when the entry is absent, and count is the number of parts joined into it.
		 */
		String val;
		int count;
	}

	public int getMaxStringSize() {
		return maxStringSize;
	}
	
	/**
	 * Test-only setter that throws outside Robolectric. For example, with a size of 10, a
	 * 25-character value is stored as parts of 10, 10 and 5 characters.
	 */
	public void setMaxStringSize(int maxStringSize) {
    	if ( !KronosMobile.isRobolectric() ) {
    		throw new RuntimeException ( "Dude!  Don't do that." );
    	}		
		this.maxStringSize = maxStringSize;
	}
	
	/**
	 * Stores formName under category ACT_OL with blockType as the key, so each user keeps one form
	 * name per block type.
	 */
	public synchronized void insertOrUpdateOfflineActivityForms(String personNum, String blockType, String formName) {
		int userID =getUserID(personNum);
		insertOrUpdateStringEntry(userID, blockType, CATEGORY_ACTIVITIES_OFFLINE, formName);
	}
	
	 /**
	  * Keeps one MRU value per user, replaced on each call.
	  */
	 public synchronized void insertOrUpdateActivityMRU(String personNum, String value) {
		 int userID = getUserID(personNum);
		 insertOrUpdateStringEntry(userID, KEY_ACTIVITIES_MRU, CATEGORY_ACTIVITIES_MRU, value);
	 }	
	 
	    /**
	     * Does nothing for an unknown person number; otherwise appends a history row.
	     */
	    public synchronized void insertUserActivitiesFieldItem(String personNum, String fieldName, String fieldValue) {
			int personID = getUserID(personNum);
			if ( personID != USER_NOT_FOUND ) {
				try {		
					insertActivitiesFieldItemByUser(personID, fieldName, fieldValue);
				} catch ( Throwable t ) {
					logE("Failure in insertActivitiesFieldItemByUser, personID="+personID, t);
				}
			}
	    }	
		
		/**
		 * Appends a row and keeps earlier values for the same field.
		 */
		protected void insertActivitiesFieldItemByUser(int personID, String fieldName, String fieldValue) {
			SQLiteDatabase db = null;
			try {
				ContentValues cv = new ContentValues();
				db = dbProvider.getDatabase();
				cv.put(COL_USER_ID, personID);
				cv.put(COL_ACTIVITIES_FIELD, fieldName);
				cv.put(COL_ACTIVITIES_VALUE, fieldValue);
				db.insert(TABLE_ACTIVITIES_HISTORY, null, cv);
				logI("Inserting user: "+personID+", fieldName="+fieldName);
			} catch (Throwable t) {
				logE("Error inserting fieldName:"+fieldName, t);
			} finally {
				dbProvider.releaseDatabase(db);
			}		
		}
		
	    /**
	     * userId is a person number resolved through getUserID. Returns null when the user is
	     * unknown, there is no history, or the read fails.
	     */
	    public synchronized ActivitiesHistory getUserActivityFieldValue(String userId, String fieldName) {
	    	int personID = getUserID(userId);
	    	ActivitiesHistory value = null;
			if ( personID != USER_NOT_FOUND ) {
				try {		
					value = getActivityFieldValueByUser(personID, fieldName);
				} catch ( Throwable t ) {
					logE("Error getting activity history for field=" + fieldName, t);
				}
			}
	    	return value;
	    }
	    
		/**
		 * Returns at most the five newest values for the field, newest first by _id; duplicates
		 * appear as they were stored.
		 */
		protected ActivitiesHistory getActivityFieldValueByUser(int personID, String fieldName) {
			ActivitiesHistory value = null;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dbProvider.getDatabase();
				String query = "select * from "+TABLE_ACTIVITIES_HISTORY+" where "+COL_USER_ID+"=? and "+COL_ACTIVITIES_FIELD+"=? ORDER BY "+ID+" desc LIMIT 5";
				cursor = db.rawQuery(query, new String[]{String.valueOf(personID), fieldName});
				if ( cursor.getCount() > 0 ) {
					List<String> values = new ArrayList<String>();
					// Get the all the values
					cursor.moveToFirst();
					String val = "";
					int index = cursor.getColumnIndex(COL_ACTIVITIES_VALUE);
					do {
						val = cursor.getString(index);
						values.add(val);
					} while (cursor.moveToNext());
					
					value = new ActivitiesHistory(fieldName, values);
					logI("Got activity history for fieldName " + fieldName + " for personID = " + personID + ".");
				} else {
					logI("Did not find activity history for person number = " + personID + ".  This not an error condition.");
				}		
			} catch (Exception e) {
				logE("Error getting activity history for fieldName=" + fieldName, e);
			} finally {
				if ( cursor != null ) {
					cursor.close();
				}
				dbProvider.releaseDatabase(db);
			}
			
			return value;
		}
		
		/**
		 * Field name and recent values as returned by getActivityFieldValueByUser; being a
		 * non-static inner class, each instance belongs to a DataHelper.
		 */
		public class ActivitiesHistory {
			private String fieldName;
			private List<String> fieldValue;
			
			public ActivitiesHistory(String fieldName, List<String> fieldValue) {
				this.fieldName = fieldName;
				this.fieldValue = fieldValue;
			}
			
			public String getFieldName() {
				return fieldName;
			}
			
			public List<String> getFieldValue() {
				return fieldValue;
			}			
		}
			
		/**
		 * Feature name and token text taken from one FEATURE_TOKENS row.
		 */
		public class FeatureToken {
			private String featureName;
			private String featureToken;
			
			public FeatureToken(String featureName, String featureToken) {
				this.featureName = featureName;
				this.featureToken = featureToken;
			}
			
			public String getFeatureName() {
				return featureName;
			}
			
			public String getFeatureToken() {
				return featureToken;
			}
		}
		
		/**
		 * Token text and sequence taken from one AUTH_TOKEN row.
		 */
		public class TokenInfo {
			private long sequence;
			private String value;
			
			public TokenInfo(long sequence, String value) {
				this.sequence = sequence;
				this.value = value;
			}
			
			public long getSequence() {
				return sequence;
			}
			
			public String getValue() {
				return value;
			}
		}
		
		
	/**
	 * Supplies the open database: one applied by onCreate or onUpgrade while they run, otherwise
	 * the helper's writable connection, which stays open between calls.
	 */
	static class RealDatabaseProvider implements IDatabaseProvider {
		private final DataHelper helper;
		/**
		 * Long-lived connection, reopened when missing or closed.
		 */
		private SQLiteDatabase writableDb;
		/**
		 * Set only while onCreate or onUpgrade runs.
		 */
		private SQLiteDatabase systemDb;

		RealDatabaseProvider(DataHelper helper) {
			this.helper = helper;
		}

		@Override
		public synchronized SQLiteDatabase getDatabase() {
			// Checked first, so creation and upgrade steps never reach getWritableDatabase.
			if (systemDb != null) {
				return systemDb;
			}
			if (writableDb == null || !writableDb.isOpen()) {
				// Opens with dbKey as the passphrase, whatever value getDbKey left in it.
				writableDb = helper.getWritableDatabase(dbKey);
			}
			return writableDb;
		}

		/**
		 * Connections stay open between calls, so release does nothing and reports true.
		 */
		@Override
		public boolean releaseDatabase(SQLiteDatabase db) {
			return true;
		}

		/**
		 * Clears the reference even after closing, so the next getDatabase call opens a new
		 * connection.
		 */
		@Override
		public synchronized void closeDatabase() {
			if (writableDb != null && writableDb.isOpen()) {
				writableDb.close();
			}
			writableDb = null;
		}

		@Override
		public synchronized void applySystemProvidedDatabase(SQLiteDatabase db) {
			systemDb = db;
		}

		@Override
		public synchronized void clearSystemProvidedDatabase() {
			systemDb = null;
		}
	}

	public static class SQLCipherV3MigrationHook implements SQLiteDatabaseHook {

		private Context mContext;

		public SQLCipherV3MigrationHook(Context context) {
			mContext = context;
		}

		/**
		 * Nothing needs to run before the key is applied.
		 */
		@Override
		public void preKey(SQLiteDatabase database) {
		}

		/**
		 * Runs after the key is set, which the migrate statement needs in order to read the file.
		 */
		@Override
		public void postKey(SQLiteDatabase database) {
			if ( !isMigratedV3(mContext, database) ) {
				database.rawExecSQL("PRAGMA cipher_migrate;");
				setMigratedV3(mContext, database, true);
			}
		}

		public void setMigratedV3(Context context, SQLiteDatabase database,
				boolean migrated) {
			// commit writes synchronously, so the flag is saved before the open continues.
			context.getSharedPreferences(SQLCIPHER_MIGRATE, Context.MODE_PRIVATE)
					.edit()
					.putBoolean(database.getPath(), migrated).commit();
		}

		public boolean isMigratedV3(Context context, SQLiteDatabase database) {
			// Returns false for a path that has never been recorded.
			return context.getSharedPreferences(SQLCIPHER_MIGRATE, Context.MODE_PRIVATE)
					.getBoolean(database.getPath(), false);
		}

	}
	
}
