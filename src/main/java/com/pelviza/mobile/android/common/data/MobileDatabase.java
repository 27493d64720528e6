package com.pelviza.mobile.android.common.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.RecordDetails;
import com.pelviza.mobile.android.bean.xml.ActionRecord;
import com.pelviza.mobile.android.bean.xml.MobileViewEntry;
import com.pelviza.mobile.android.bean.xml.OfflinePunch;
import com.pelviza.mobile.android.bean.xml.transfer.EmployeeTransfers;
import com.pelviza.mobile.android.http.rest.CookieDomains;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.offline.OfflineRecord;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class MobileDatabase extends BaseDatabaseHelper {

	static String baseDir = BaseDatabaseHelper.getBaseDir();
	public static final int DB_VERSION = 10;
	public static final String PACKAGE_NAME = "com.pelviza.mobile.android";
	public static final String DEFAULT_DB_NAME = PACKAGE_NAME + ".db";
	public static final String DEFAULT_INSTANCE_KEY = "1";
	public static final String ID_COLUMN = "_id";
	/**
	 * Default maximum number of characters per STRING_PARTS row.
	 */
	private static final int MAX_PART_LENGTH = 500000;
	private static Map<String, MobileDatabase> INSTANCES = new HashMap<String, MobileDatabase>();

	private static final String CACHE_CATEGORY = "CACHE";
	private static final String TEMP_CATEGORY = "TEMP";
	private static final String URI_CATEGORY = "URI";
	private static final String ACT_MRU_CATEGORY = "ACT_MRU";
	private static final String ACT_OL_CATEGORY = "ACT_OL";

	private static final String ACT_MRU_CATEGORY_ALT = "ACT_MRU";

	// other constants
	public static final int NOT_FOUND = -1;
	private int chunkSize = MAX_PART_LENGTH;

	private static final String MIGRATE_EXECUTED_KEY = "sqlcipher_migrate_executed";

	/**
	 * Returns the default file name when multi-server is off or the priority is "1". Otherwise it
	 * builds a per-priority name; priority "3" gives "com.pelviza.mobile.android.V3.db".
	 * isMultiServer is unboxed, so it must not be null. priority is only read when isMultiServer
	 * is true.
	 */
	public static String getDbNameForServer(String priority, Boolean isMultiServer) {
		String name = DEFAULT_DB_NAME;

		// If Multi server feature is enabled, we return a different DB, else return
		// the normal DB name only
		if (isMultiServer && !priority.equals("1")) {
			name = PACKAGE_NAME + ".V" + priority + ".db";
		}
		return name;
	}

	private MobileDatabase(String name) {
		super(KronosMobile.getInstance(), name, null, DB_VERSION);
		provider = new RealDatabaseProvider(this);
	}

	// Public methods:
	public static synchronized MobileDatabase getInstance() {
		MobileDatabase ret;

		if (INSTANCES.get(DEFAULT_INSTANCE_KEY) == null) {
			// fail safe in case no instance was created yet
			ret = new MobileDatabase(DEFAULT_DB_NAME);
			INSTANCES.put(DEFAULT_INSTANCE_KEY, ret);
			return ret;
		} else {
			return INSTANCES.get(DEFAULT_INSTANCE_KEY);
		}
	}

	// For Tests:
	public static synchronized void setMockInstance(MobileDatabase db) {
		if (KronosMobile.isRobolectric()) {
			INSTANCES.put(DEFAULT_INSTANCE_KEY, db);
		} else {
			throw new RuntimeException("Mock Instance of DB is created.");
		}
	}

	public static synchronized MobileDatabase getDefaultInstance() {
		return getInstanceForCurrentServer();
	}

	/**
	 * Gets an instance of the MobileDatabase for the app's current server.
	 *
	 * @return A MobileDatabase instance correct for the current server.
	 */
	public static synchronized MobileDatabase getInstanceForCurrentServer() {

		String url = AppPreferences.getServerUrl(KronosMobile.getInstance());

		if (KronosMobile.isRobolectric()) {
			// for robolectric, it is a no-op.
			return getInstance();
		}

		ServerDatabaseHelper rec = getSettings();
		RecordDetails defSession = getDefaultServer(rec);
		Boolean isMultiserverEnabled = AppPreferences.isMultiserverEnabled(KronosMobile.getInstance());

		// With a stored server URL, no session and multi-server off, a server record built from
		// the preferences is added and made the session. defSession is not re-read afterwards, so
		// this call still resolves the name through the priority "1" path.
		if (!TextUtils.isEmpty(url) && defSession == null && !isMultiserverEnabled) {
			// Since there is a server and ServerDatabaseHelper is empty, add a session
			// configured from the prefs.
			RecordDetails record = new RecordDetails();
			record.setCode(url);
			record.setTitle(CookieDomains.getServerName(url));
			rec.addServer(record);
			rec.updateSession(url);
		}
		/*
		 * Whether multi-server is enabled tells whether to read or write against the
		 * default DB name or a server-specific DB name corresponding to the current
		 * server.
		 */

		AppLog.info("UKGMobile","Multi Server Feature is" + isMultiserverEnabled);

		String dbname = DEFAULT_DB_NAME;
		if (defSession != null) {
			dbname = getDbNameForServer(Integer.toString(defSession.getPriority()), isMultiserverEnabled);
		} else {
			dbname = getDbNameForServer("1", isMultiserverEnabled);
		}
		AppLog.info("UKGMobile", "App will try to connect the DB" + dbname);
		MobileDatabase db = null; // check if there's already one in our map
		db = INSTANCES.get(dbname);

		// Instances are keyed by database file name, not by DEFAULT_INSTANCE_KEY. Later calls for
		// the same server reuse the same helper.
		if (db == null) {
			// not there yet, create it and add it to the map
			db = new MobileDatabase(dbname);
			INSTANCES.put(dbname, db);
		}

		return db;
	}

	/**
	 * Returns the helper holding the configured servers and the current session.
	 * @return
	 */
	protected static ServerDatabaseHelper getSettings() {
		return ServerDatabaseHelper.getInstance();
	}
	
	/**
	 * For Test Cases, no current session is returned.
	 * For others, return the currently active Server
	 * @param rec
	 * @return
	 */
	public static RecordDetails getDefaultServer(ServerDatabaseHelper rec) {
		if (!KronosMobile.isRobolectric()) {
			return rec.getSession();
		}
		return null;
	}
	
	// Private methods:
	private Integer findStringKeyId(int personId, String key, String category) {
		Cursor c = null;
		SQLiteDatabase db = null;
		Integer theId = null;

		try {
			// before doing ANYTHING, see if this key already exists.
			db = provider.getDatabase();
			c = db.rawQuery("select * from STRING_KEYS where KEY=? and CATEGORY=? AND USER_ID=?",
					new String[] { key, category, Integer.toString(personId) });

			if (c.getCount() == 0) {
				// not there yet
				logDebug("Did not find key in DB. key=" + key + ".  This not an error condition.");
				theId = null;
			} else {
				// move to first row
				c.moveToFirst();

				// get the column index
				int keyIdColIndex = c.getColumnIndex(ID_COLUMN);

				// retrieve the current id
				theId = c.getInt(keyIdColIndex);
			}
		} catch (Exception e) {
			logDbError("Error finding cache entry for key:" + key, e);
		} finally {
			if (c != null) {
				c.close();
			}
			// Every database access in this class ends with checkNeedsMigration in a finally
			// block. This includes the case where db is still null because getDatabase threw.
			provider.checkNeedsMigration(db);
		}

		return theId;
	}

	// return types
	public class ActivityHistory {
		private String fieldName;
		private List<String> values;

		public ActivityHistory(String fieldName, List<String> values) {
			this.fieldName = fieldName;
			this.values = values;
		}

		public String getFieldName() {
			return fieldName;
		}

		public List<String> getValues() {
			return values;
		}

	}

	public class AuthTokenRecord {
		private String token;
		private long sequence;

		public AuthTokenRecord(long sequence, String token) {
			this.sequence = sequence;
			this.token = token;
		}

		public long getSequence() {
			return sequence;
		}

		public String getToken() {
			return token;
		}

	}

	public class FeatureTokenRecord {
		private String featureName;
		private String featureToken;

		public FeatureTokenRecord(String featureName, String featureToken) {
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

	// Particular data fields and db data formats
	public static final String USERS_TABLE = "USERS";
	public final static String USERNAME_COLUMN = "USERNAME";
	public static final String PERSONNUM_COLUMN = "PERSONNUM";
	public static final String LAST_LOGIN_TIME_COLUMN = "LAST_LOGIN_TIME";
	public static final String OFFLINE_ALLOWED_COLUMN = "OFFLINE_ALLOWED";
	public static final String BADGE_NUMBER_COLUMN = "BADGE_NUMBER";

	public static final String SERVERGETS_TABLE = "SERVERGETS";
	public static final String URI_COLUMN = "URI";
	public static final String RESPONSE_COLUMN = "Response";

	public static final String OFFLINE_PUNCH_TABLE = "OFFLINE_PUNCH";
	public static final String PUNCH_DATETIME_SECS_COLUMN = "PUNCH_DATETIME_SECS";

	public static final String VERIFIED_COLUMN = "VERIFIED";
	public static final String PUNCH_POST_BODY_COLUMN = "PUNCH_POST_BODY";
	public static final String USER_ID_COLUMN = "USER_ID";

	public static final String OFFLINE_MOBILEVIEW_TABLE = "OFFLINE_MOBILEVIEW_REQUESTS";
	public static final String MV_DATETIME_SECS_COLUMN = "MV_DATETIME_SECS";
	public static final String QUERY_COLUMN = "QUERY";

	public static final String TYPE_COLUMN = "TYPE";
	public static final String URL_COLUMN = "URL";

	public static final String CACHE_TABLE = "CACHE";
	public static final String KEY_COLUMN = "KEY";
	public static final String VALUE_COLUMN = "VALUE";
	public static final String UPDATE_TIME_COLUMN = "UPDATE_TIME";

	public static final String AUTH_TOKEN_TABLE = "AUTH_TOKEN";
	public static final String TOKEN_COLUMN = "TOKEN";
	public static final String DEVICE_ID_COLUMN = "DEVICE_ID";
	public static final String SERVER_COLUMN = "SERVER";
	public static final String SEQUENCE_COLUMN = "SEQUENCE";
	public static final String LAST_UPDATE_COLUMN = "LAST_UPDATE";

	public static final String FACPS_TABLE = "FACPS";
	public static final String NAME_COLUMN = "NAME";
	public static final String ACTION_COLUMN = "ACTION";
	public static final String SCOPE_COLUMN = "SCOPE";

	public static final String STRING_PARTS_TABLE = "STRING_PARTS";
	public static final String STRING_PARTS_KEY_COLUMN = KEY_COLUMN;
	public static final String STRING_INDEX_COLUMN = "STRING_INDEX";
	public static final String STRING_PART_COLUMN = "STRING_PART";

	public static final String STRING_KEYS_TABLE = "STRING_KEYS";
	public static final String STRING_KEYS_KEY_COLUMN = "KEY";
	public static final String CATEGORY_COLUMN = "CATEGORY";

	public static final String FEATURE_TOKENS_TABLE = "FEATURE_TOKENS";
	public static final String FEATURE_NAME_COLUMN = "FEATURE_NAME";
	public static final String FEATURE_TOKEN_COLUMN = "FEATURE_TOKEN";

	public static final String ACTIVITIES_HISTORY_TABLE = "ACTIVITIES_HISTORY";
	public static final String ACTIVITIES_FIELD_COLUMN = "COL_ACTIVITIES_FIELD";
	public static final String ACTIVITIES_VALUE_COLUMN = "COL_ACTIVITIES_VALUE";

	/**
	 * Returns the row id of the user with the given person number, or NOT_FOUND
	 * if there is no such user.
	 */
	public int getUserId(String personNum) {
		int personId = NOT_FOUND;

		personId = readInteger(USERS_TABLE, PERSONNUM_COLUMN, personNum, ID_COLUMN, NOT_FOUND);

		return personId;

	}

	/**
	 * If there is a run-time feature token for the given person number, it will be
	 * returned.
	 * 
	 * @param personNum
	 * @param featureName
	 * @return null if the user has no token for the feature, otherwise the feature
	 *         token record
	 */

	public synchronized FeatureTokenRecord getFeatureToken(String personNum, String featureName) {

		FeatureTokenRecord featureTokenRecord = null;

		// get the person id from the person number
		int personId = getUserId(personNum);

		try {

			if (personId != NOT_FOUND) {
				featureTokenRecord = getFeatureTokenRecord(personId, featureName);
			} else {
				// not there yet
				logDebug("No user with personNum=" + personNum);
			}

		} catch (Throwable e) {
			logDbError("Error getting feature token for person number=" + personNum, e);
		}
		return featureTokenRecord;

	}

	public synchronized void deleteFeatureTokensByPersonNum(String personNum) {

		// get the person id from the person number
		int personId = getUserId(personNum);

		try {

			if (personId != NOT_FOUND) {
				deleteFeatureTokensForUser(personId);
			} else {
				// not there yet
				logDebug("No user with personNum=" + personNum);
			}

		} catch (Throwable e) {
			logDbError("Failure in deleteFeatureTokensByUser, personNum=" + personNum, e);
		}

	}

	/**
	 * This method first deletes an auth token with the same user and server if
	 * present, then inserts a new one, so that there is only one auth token per
	 * user and server.
	 * 
	 * @param personNum
	 * @param serverType
	 * @param deviceId
	 * @param token
	 * @param sequence
	 */
	public synchronized void insertAuthToken(String personNum, String serverType, String deviceId, String token,
			long sequence) {

		// first see if auth token for this user and server already exists,
		// if so delete it
		deleteAuthToken(personNum, serverType);

		SQLiteDatabase db = null;

		try {
			db = provider.getDatabase();

			ContentValues values = new ContentValues();
			values.put(PERSONNUM_COLUMN, personNum);
			values.put(TOKEN_COLUMN, token);
			values.put(DEVICE_ID_COLUMN, deviceId);
			values.put(SERVER_COLUMN, serverType);
			values.put(LAST_UPDATE_COLUMN, System.currentTimeMillis());
			values.put(SEQUENCE_COLUMN, sequence);

			db.insert(AUTH_TOKEN_TABLE, null, values);

			logDebug("Inserting token for personID=" + personNum + "," + sequence);
		} catch (Throwable e) {
			logDbError("Error inserting token for person: " + personNum, e);
		} finally {
			provider.checkNeedsMigration(db);
		}

	}

	/**
	 * Returns the auth token stored for the given person number and server.
	 * 
	 * @param personNum
	 * @param serverType
	 * @return the auth token record, or null if none is found.
	 */
	public synchronized AuthTokenRecord getAuthToken(String personNum, String serverType) {

		Cursor c = null;
		SQLiteDatabase db = null;
		AuthTokenRecord authTokenRecord = null;

		try {

			db = provider.getDatabase();
			c = db.rawQuery("select * from " + AUTH_TOKEN_TABLE + " where " + PERSONNUM_COLUMN + "=? and " + SERVER_COLUMN + "=?",
					new String[] { personNum, serverType });

			if (c.getCount() == 0) {
				// not there yet
				logDebug("Did not find auth token for person number = " + personNum + ".  This not an error condition.");
			} else {
				// move to first row
				c.moveToFirst();

				String token = c.getString(c.getColumnIndex(TOKEN_COLUMN));
				int sequence = c.getInt(c.getColumnIndex(SEQUENCE_COLUMN));

				authTokenRecord = new AuthTokenRecord(sequence, token);

				logDebug("Got auth token for person number = " + personNum + ".");
			}
		} catch (Exception e) {
			logDbError("Error getting URI auth token for person number=" + personNum, e);
		} finally {
			if (c != null) {
				c.close();
			}
			provider.checkNeedsMigration(db);
		}
		return authTokenRecord;
	}

	/**
	 * Inserts a new user with the given properties, or updates the existing user
	 * with the same person number.
	 * 
	 * @param name
	 * @param personNum
	 * @param badgeNumber
	 * @param offlineAllowed
	 * @param lastLoginTime
	 */
	public synchronized void addOrUpdateUser(String name, String personNum, String badgeNumber, boolean offlineAllowed,
			long lastLoginTime) {
		try {
			int userId = getUserId(personNum);

			if (userId == NOT_FOUND) {
				insertUser(name, personNum, badgeNumber, offlineAllowed, lastLoginTime);
			} else {
				updateUser(name, userId, badgeNumber, offlineAllowed, lastLoginTime);
			}

		} catch (Throwable e) {
			logDbError("Failure in addOrUpdateUser, personNum=" + personNum, e);
		}
	}

	/**
	 * Commits a string to the cache table, associating the string with the given
	 * person number and cache key.
	 * 
	 * @param personNum
	 * @param key
	 * @param value
	 */
	public synchronized void putCacheValue(String personNum, String key, String value) {
		int personId = getUserId(personNum);
		putCacheEntry(personId, key, value);
	}

	/**
	 * Currently does nothing.
	 */
	public synchronized void clearUriTable() {
	}

	/**
	 * Remove any entries for the given user and cache key.
	 * 
	 * @param personNum
	 * @param key
	 */
	public synchronized void clearCacheEntry(String personNum, String key) {
		int personId = getUserId(personNum);
		deleteStringEntry(personId, key, CACHE_CATEGORY);
	}

	/**
	 * Returns the cached string value for the given person number and cache key.
	 * 
	 * @param personNum
	 * @param key
	 * @return The string value associated with the given user and cache key. It can
	 *         be null if it was never set.
	 */
	public synchronized String getCacheStringByPersonNum(String personNum, String key) {
		int personId = getUserId(personNum);
		return getCacheString(personId, key);
	}

	public synchronized int getCachePartCountByPersonNum(String personNum, String key) {
		int personId = getUserId(personNum);
		return getCachePartCount(personId, key);
	}

	/**
	 * Commits a temporary string to the string tables, associating the string with
	 * the given person number and key.
	 * 
	 * @param personNum
	 * @param key
	 * @param value
	 */
	public synchronized void putTempValue(String personNum, String key, String value) {
		int personId = getUserId(personNum);
		putTempEntry(personId, key, value);
	}

	/**
	 * Remove any temporary entries for the given user and key.
	 * 
	 * @param personNum
	 * @param key
	 */
	public synchronized void clearTempEntry(String personNum, String key) {
		int personId = getUserId(personNum);
		deleteStringEntry(personId, key, TEMP_CATEGORY);
	}

	/**
	 * Returns the temporary string value for the given person number and key.
	 * 
	 * @param personNum
	 * @param key
	 * @return The string value associated with the given user and key. It can
	 *         be null if it was never set.
	 */
	public synchronized String getTempStringByPersonNum(String personNum, String key) {
		int personId = getUserId(personNum);
		return readTempString(personId, key);
	}

	/**
	 * Commits a string to the uri category, associating the string with the given
	 * person number and uri.
	 * 
	 * @param personNum
	 * @param uri
	 * @param value
	 */
	public synchronized void putUriValue(String personNum, String uri, String value) {
		int personId = getUserId(personNum);
		putUriEntry(personId, uri, value);
	}

	/**
	 * Returns the value in the uri cache
	 * 
	 * @param personNum
	 * @param uri
	 * @return the value in the uri cache, or the empty string if there is none.
	 */
	public synchronized String getUriValue(String personNum, String uri) {
		return getUriValueOrDefault(personNum, uri, "");
	}

	/**
	 * Returns the value in the uri cache, or if there is no value, the given
	 * defaultValue
	 * 
	 * @param personNum
	 * @param uri
	 * @param defaultValue
	 * @return the value in the uri cache.
	 */
	public synchronized String getUriValueOrDefault(String personNum, String uri, String defaultValue) {
		int personId = getUserId(personNum);
		CachedString cs = readStringParts(personId, uri, URI_CATEGORY);

		if (cs.text == null)
			cs.text = defaultValue;

		return cs.text;
	}

	/**
	 * Returns all of the offline punches for the person with the specified person number
	 * 
	 * @param personNum
	 *            the person number
	 */
	public synchronized List<OfflinePunch> getPunches(String personNum) {

		List<OfflinePunch> ret = new ArrayList<OfflinePunch>();
		int personId = getUserId(personNum);

		Cursor c = null;

		SQLiteDatabase db = null;

		try {

			// get all the punches for this user
			db = provider.getDatabase();

			c = db.query(OFFLINE_PUNCH_TABLE,
					new String[] { ID_COLUMN, USER_ID_COLUMN, PUNCH_DATETIME_SECS_COLUMN, PUNCH_POST_BODY_COLUMN, VERIFIED_COLUMN },
					USER_ID_COLUMN + " = '" + personId + "'", null, null, null, null);

			// move to first row
			if (c.moveToFirst()) {
				// Columns are read by position, so the indexes 0 to 4 follow the order of the
				// projection array above.
				boolean values = true;

				do {
					int offlinePunchId = c.getInt(0);
					int mobileTimeSecs = c.getInt(2);
					String punchBody = c.getString(3);
					int verifiedFlag = c.getInt(4);

					// Only a stored 0 means unverified. insertPunch writes 1 or 0, and any other
					// non-zero value also reads as verified.
					boolean verified = true;
					if (verifiedFlag == 0)
						verified = false;
					KronosMobile context = KronosMobile.getInstance();
					// Both operands are widened to long before multiplying. 1,700,000,000 × 1000
					// is larger than Integer.MAX_VALUE and would wrap around as an int product.
					OfflinePunch content = new OfflinePunch(context, offlinePunchId, punchBody, ((long) mobileTimeSecs) * ((long) 1000), verified);

					ret.add(content);

					AppLog.debug("UKGMobile", "Punch: time=" + mobileTimeSecs + ", verified=" + " " + verifiedFlag + ", xml=" + punchBody);

					// move the next row
					values = c.moveToNext();
				} while (values);
			}
		} catch (Exception e) {
			logDbError("Error getting punches for person: " + personNum, e);
		} finally {
			if (c != null) {
				c.close();
			}
			provider.checkNeedsMigration(db);
		}
		return ret;
	}

	/**
	 * Delete the row from the OFFLINE_PUNCH table with the given row ID.
	 * 
	 * @param rowId
	 */
	public synchronized void deletePunchData(int rowId) {

		SQLiteDatabase db = null;

		try {
			db = provider.getDatabase();
			String rowIdString = Integer.toString(rowId);
			String[] whereArgs = { rowIdString };

			int count = db.delete(OFFLINE_PUNCH_TABLE, ID_COLUMN + "=?", whereArgs);

			AppLog.debug("UKGMobile", "PUNCHPOSTDATA rows deleted: " + count);
		} catch (Exception e) {
			logDbError("Error deleting punch data:" + rowId, e);
		} finally {
			provider.checkNeedsMigration(db);
		}
	}

	public synchronized void insertMobileViewRequest(String personNum, long timeInMillis, String uri, String queryString) {

		int personId = getUserId(personNum);

		// Build cursor to run sql
		SQLiteDatabase db = provider.getDatabase();

		try {

			ContentValues values = new ContentValues();
			// store in seconds
			int timeSecs = (int) (timeInMillis / 1000);
			values.put(MV_DATETIME_SECS_COLUMN, timeSecs);
			values.put(URL_COLUMN, uri);
			values.put(QUERY_COLUMN, queryString);
			values.put(USER_ID_COLUMN, personId);

			logDebug("Inserting mobileview data for user: " + personId);

			db.insert(OFFLINE_MOBILEVIEW_TABLE, null, values);
		} catch (Exception e) {
			logDbError("Error inserting mobileview.", e);
		} finally {
			provider.checkNeedsMigration(db);
		}
	}

	/**
	 * Returns all of the offline mobileview requests for the person with the
	 * specified person number
	 * 
	 * @param personNum
	 *            the person number
	 */
	public synchronized List<MobileViewEntry> getMobileViewRequests(String personNum) {
		List<MobileViewEntry> ret = new ArrayList<MobileViewEntry>();
		int personId = getUserId(personNum);

		Cursor c = null;

		SQLiteDatabase db = null;

		try {

			// get all the mobileview requests for this user
			db = provider.getDatabase();

			c = db.query(OFFLINE_MOBILEVIEW_TABLE,
					new String[] { ID_COLUMN, USER_ID_COLUMN, MV_DATETIME_SECS_COLUMN, URL_COLUMN, QUERY_COLUMN },
					USER_ID_COLUMN + " = '" + personId + "'", null, null, null, null);

			// move to first row
			if (c.moveToFirst()) {
				do {
					int rowId = c.getInt(0);
					int mobileTimeSecs = c.getInt(2);
					String url = c.getString(3);
					String qs = c.getString(4);
					// The seconds are widened to long before the multiply for the same reason as
					// in getPunches: an int product would wrap.
					MobileViewEntry mv = new MobileViewEntry(rowId, ((long) mobileTimeSecs) * ((long) 1000), url, qs);

					ret.add(mv);

					AppLog.debug("UKGMobile", "Mobileview: time=" + mobileTimeSecs + ", url=" + " " + url + ", qs=" + qs);

					// move the next row
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			logDbError("Error getting mobileviews for person: " + personNum, e);
		} finally {
			if (c != null) {
				c.close();
			}
			provider.checkNeedsMigration(db);
		}

		return ret;
	}

	/**
	 * Delete the row from the OFFLINE_MOBILEVIEW_REQUESTS table with the given row
	 * ID.
	 * 
	 * @param rowId
	 */
	public synchronized void deleteMobileViewRequest(int rowId) {

		SQLiteDatabase db = null;

		try {
			db = provider.getDatabase();

			String rowIdString = Integer.toString(rowId);
			String[] whereArgs = { rowIdString };
			String whereClause = ID_COLUMN + "=?";
			
			int count = db.delete(OFFLINE_MOBILEVIEW_TABLE, whereClause, whereArgs);

			AppLog.debug("UKGMobile", "mobileview rows deleted: " + count);
		} catch (Exception e) {
			logDbError("Error deleting mobileview: " + rowId, e);
		} finally {
			provider.checkNeedsMigration(db);
		}
	}

	/**
	 * Count of mobileviews
	 * 
	 */
	public synchronized int getMobileViewCount() {

		return countRows(OFFLINE_MOBILEVIEW_TABLE);
	}

	/**
	 * count of punches
	 * 
	 */
	public synchronized int getPunchCount() {

		return countRows(OFFLINE_PUNCH_TABLE);

	}

	/**
	 * Returns the OfflineRecord of the user with the given user name to allow
	 * offline login, or null if there is none.
	 */
	public synchronized OfflineRecord getOfflineUser(String userName) {

		OfflineRecord record = null;

		Cursor c = null;

		SQLiteDatabase db = null;

		try {

			// get the stored information for this user
			db = provider.getDatabase();

			// Columns are read by position. Indexes 0 to 3 follow the order of the projection
			// array passed to query.
			c = db.query(USERS_TABLE, new String[] { ID_COLUMN, PERSONNUM_COLUMN, OFFLINE_ALLOWED_COLUMN, BADGE_NUMBER_COLUMN },
					USERNAME_COLUMN + " = ?", new String[] { userName }, null, null, null);

			// move to first row
			if (c.getCount() == 0) {
				// not there yet
				logDebug("Did not find user " + userName + " in DB.");
			} else {
				c.moveToFirst(); // should be only one

				int recId = c.getInt(0);
				String personNum = c.getString(1);
				boolean synced = (c.getInt(2) == 1) ? true : false;
				String badgeNumber = c.getString(3);

				record = new OfflineRecord();
				record.setRecordId(recId);
				record.setUserName(userName);
				record.setPersonNum(personNum);
				record.setBadgeNumber(badgeNumber);
				record.setOfflineAllowed(synced);
			}
		} catch (Exception e) {
			logDbError("Error reading user.", e);
		} finally {
			if (c != null) {
				c.close();
			}
			provider.checkNeedsMigration(db);
		}

		return record;
	}

	/**
	 * Allowed only under Robolectric, so tests can force multi-part values with small strings.
	 * Anywhere else it throws, and chunkSize stays at MAX_PART_LENGTH.
	 */
	public void setChunkSize(int s) {
		if (KronosMobile.isRobolectric()) {
			chunkSize = s;
		} else {
			throw new RuntimeException("Dude!  Don't do that.");
		}
	}

	public int getChunkSize() {
		return chunkSize;
	}

	// Reads a single string value through the base helper
	private String lookupString(String table, String column, String value, String resultColumn, String defaultValue) {
		return (String) readValue(table, column, value, resultColumn, String.class, defaultValue);
	}

	public synchronized EmployeeTransfers getEmployeeTransfers(String personNum) {
		KronosMobile context = KronosMobile.getInstance();
		String xml = getUriValue(personNum,
				AppPreferences.getCapability(context, "/bridge/transfer/rest/{apiversion}/employeeTransfers"));
		// A missing URI value comes back as "" from getUriValue, so both missing and empty give
		// null here.
		return !TextUtils.isEmpty(xml) ? EmployeeTransfers.parseFromString(context, xml) : null;
	}

	public synchronized AccessPermissions getCachedPunchFacps(String personNum) {
		KronosMobile context = KronosMobile.getInstance();
		String xml = getUriValue(personNum, AppPreferences.getCapability(context,
				"/bridge/facp/rest/{apiversion}/facps?names=EMPLOYEE_LOCATION_RECORD_MOBILE_PUNCH_NO_DATA,EMPLOYEE_LOCATION_RECORD_DATA,EA_GEOFENCING,ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE,EA_NFC,EA_LOCATION_PUNCH_RSTR"));
		// Returns null when nothing is cached for the capability URI. Otherwise it parses the
		// stored XML.
		return !TextUtils.isEmpty(xml) ? AccessPermissions.loadFromString(context, xml) : null;
	}

	// BEGIN COMPLEX CACHE ENTRY CODE

	/**
	 * Class lets us know how many strings there were and what the flattened string
	 * looks like.
	 *
	 */
	class CachedString {
		int partCount;
		String text;
	}

	/**
	 * Retrieves, from the database, a string that has previously been stored with a
	 * call to putStringParts
	 * 
	 * @param key
	 */
	private CachedString readStringParts(int userId, String key, String category) {
		CachedString cs = new CachedString();
		StringBuffer bigOlString;
		Cursor c = null;
		SQLiteDatabase db = null;

		String keyIdString;
		Integer keyId;

		cs.text = null;
		cs.partCount = 0;
		// get the id of the key
		keyId = findStringKeyId(userId, key, category);

		if (keyId == null) {
			// not there yet
			logDebug("No cache entry found for key = " + key);
			return cs;
		}

		// convert the integer to a string
		keyIdString = Integer.toString(keyId);

		try {
			// now build cursor to run sql
			db = provider.getDatabase();
			c = db.rawQuery("select * from " + STRING_PARTS_TABLE + " where " + STRING_PARTS_KEY_COLUMN + "=? ORDER BY "
					+ STRING_INDEX_COLUMN, new String[] { keyIdString });

			if (c.getCount() == 0) {
				// not there yet
				logDebug("Did not find key in DB. key=" + key + ".  This not an error condition.");
			} else {
				// move to first row
				bigOlString = new StringBuffer();
				int partColIndex = c.getColumnIndex(STRING_PART_COLUMN);

				if (c.moveToFirst()) {
					do {
						bigOlString = bigOlString.append(c.getString(partColIndex));
						// partCount is the number of stored rows. A value of up to chunkSize
						// characters counts as 1.
						cs.partCount++;
					} while (c.moveToNext());

					cs.text = bigOlString.toString();
				}
			}
		} catch (Exception e) {
			logDbError("Error finding cache entry for key:" + key, e);
		} finally {
			if (c != null) {
				c.close();
			}
			provider.checkNeedsMigration(db);
		}
		return cs;
	}

	/**
	 * Returns a CachedString entry that's been stored in a cache category;
	 * 
	 * @param userId
	 * @param key
	 * @return
	 */
	private CachedString getCacheEntry(int userId, String key) {
		return readStringParts(userId, key, CACHE_CATEGORY);
	}

	/**
	 * Returns the entire string as it was retrieved from the cache category.
	 * 
	 * @param personId
	 * @param key
	 * @return
	 */
	private synchronized String getCacheString(int personId, String key) {
		CachedString cs = getCacheEntry(personId, key);
		return cs.text;
	}

	/**
	 * Returns the number of parts within the string entry as it was retrieved from
	 * the cache category.
	 * 
	 * @param personId
	 * @param key
	 * @return
	 */
	private synchronized int getCachePartCount(int personId, String key) {
		CachedString cs = getCacheEntry(personId, key);
		return cs.partCount;
	}

	/**
	 * Returns an entry that's been stored in the temp category
	 * 
	 * @param userId
	 * @param key
	 * @return
	 */
	private CachedString readTempEntry(int userId, String key) {
		return readStringParts(userId, key, TEMP_CATEGORY);
	}

	/**
	 * Returns a string stored in TEMP category
	 * 
	 * @param userId
	 * @param key
	 * @return
	 */
	private synchronized String readTempString(int userId, String key) {
		CachedString cs = readTempEntry(userId, key);
		return cs.text;
	}

	/**
	 * Commit string to TEMP category keyed at key
	 * 
	 * @param userId
	 * @param key
	 * @param value
	 */
	private synchronized void putTempEntry(int userId, String key, String value) {
		putStringParts(userId, key, TEMP_CATEGORY, value);
	}

	public synchronized void putUriEntry(int userId, String key, String value) {
		putStringParts(userId, key, URI_CATEGORY, value);
	}

	/**
	 * Commits a string to the cache category, associating the string with the
	 * given user id and cache key.
	 * 
	 * @param userId
	 * @param key
	 * @param value
	 */
	private synchronized void putCacheEntry(int userId, String key, String value) {
		putStringParts(userId, key, CACHE_CATEGORY, value);
	}

	/**
	 * Stores the ActivityMRU xml for the given user in its own category.
	 * 
	 * @param personNum
	 * @param xml
	 */
	public synchronized void setActivityMru(String personNum, String xml) {
		// The category is also used as the key, so each user has exactly one MRU entry.
		int personId = getUserId(personNum);
		putStringParts(personId, ACT_MRU_CATEGORY, ACT_MRU_CATEGORY, xml);
	}

	public synchronized void setActivityOnline(String personNum, String key, String xml) {
		int personId = getUserId(personNum);
		putStringParts(personId, key, ACT_OL_CATEGORY, xml);
	}

	/**
	 * Stores a long string in the string tables. If the string is longer than the
	 * chunk size, it breaks the string into multiple parts, storing each of the
	 * parts in its own row in the string parts table.
	 * 
	 * The string that was put into the table can be retrieved with a call to
	 * readStringParts.
	 * 
	 * @param personId
	 * @param key
	 * @param category
	 * @param value
	 * @return the id of the key in the database.
	 */
	public synchronized int putStringParts(int personId, String key, String category, String value) {
		SQLiteDatabase db;
		Integer keyId;

		// Any earlier entry for the same user, key and category is removed first. This keeps one
		// STRING_KEYS row per triple, so findStringKeyId below returns the id of the row just
		// inserted.
		deleteStringEntry(personId, key, category);
		// build cursor to run sql
		db = provider.getDatabase();

		try {
			// Add this value
			ContentValues values = new ContentValues();
			values.put(STRING_KEYS_KEY_COLUMN, key);
			values.put(CATEGORY_COLUMN, category);
			values.put(USER_ID_COLUMN, personId);

			logDebug("Inserting into string key table: key=" + key + ", user=" + personId);

			db.insert(STRING_KEYS_TABLE, null, values);
		} catch (Exception e) {
			logDbError("Error inserting cache entry: key=" + key, e);
		} finally {
			provider.checkNeedsMigration(db);
		}

		// The key id is read back by query rather than taken from the insert. It is the id that
		// every STRING_PARTS row for this value points to.
		keyId = findStringKeyId(personId, key, category);

		// A null or empty value leaves a key row with no parts. readStringParts then reports text
		// null and partCount 0, so an empty string reads back as null, not as "".
		if (value != null && value.length() > 0) {
			List<String> parts = splitIntoChunks(value);
			for (int i = 0; i < parts.size(); i++) {
				String current = parts.get(i);
				// The loop index becomes STRING_INDEX. readStringParts orders by that column to
				// put the parts back together in the original order.
				insertStringPart(keyId, i, current);
			}
		}

		return keyId;
	}

	/**
	 * Splits s into pieces of at most chunkSize characters, in order. With the default chunkSize
	 * of 500000, a 1,200,000-character string gives parts of 500000, 500000 and 200000 at indexes
	 * 0, 1 and 2. Because the loop tests with ">", a string of exactly 1,000,000 characters gives
	 * two full parts and no empty trailing part. A string no longer than chunkSize comes back as a
	 * single part.
	 */
	private List<String> splitIntoChunks(String s) {
		String remaining;
		String part;
		List<String> chunks = new ArrayList<String>();
		remaining = s;

		while (remaining.length() > chunkSize) {
			part = remaining.substring(0, chunkSize);
			remaining = remaining.substring(chunkSize);
			chunks.add(part);
		}

		// add last chunk
		chunks.add(remaining);
		return chunks;
	}

	private void insertStringPart(int keyId, int partCount, String part) {
		SQLiteDatabase db = provider.getDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put(STRING_INDEX_COLUMN, partCount);
			values.put(STRING_PART_COLUMN, part);
			values.put(STRING_PARTS_KEY_COLUMN, keyId);

			logDebug("Inserting string part.  Index=" + partCount + ", part=" + part);
			db.insert(STRING_PARTS_TABLE, null, values);
		} catch (Exception e) {
			logDbError("Error inserting cache entry: index=" + partCount + ",part=-" + part, e);
		} finally {
			provider.checkNeedsMigration(db);
		}
	}

	/***
	 * Counts the rows of the given table.
	 * 
	 * @return the row count, or NOT_FOUND if it could not be read.
	 */
	private int countRows(String tableName) {
		SQLiteDatabase db = provider.getDatabase();
		Cursor result = null;
		int returnMe = NOT_FOUND;

		try {
			result = db.rawQuery("SELECT count(*) FROM " + tableName, null);
			result.moveToFirst();
			returnMe = result.getInt(0);
		} catch (Exception ex) {
			logDbError("Failed to read dbitem (" + tableName + ") from database.", ex);

		} finally {
			if (result != null)
				result.close();
			provider.checkNeedsMigration(db);
		}

		return returnMe;
	}

	/**
	 * Deletes any string parts (i.e. rows in the STRING_PARTS_TABLE) found in the
	 * given category for the specified key and userId, then the key itself.
	 * 
	 * @param userId
	 * @param key
	 * @param category
	 */
	public synchronized void deleteStringEntry(int userId, String key, String category) {
		SQLiteDatabase db = null;

		Integer keyId = findStringKeyId(userId, key, category);

		if (keyId == null) {
			// not there yet
			logDebug("No string parts to delete for key = " + key);
			return;
		}

		String keyIdString = Integer.toString(keyId);

		// delete the rows for string parts with the given key
		try {
			db = provider.getDatabase();
			int rowsDeleted = db.delete(STRING_PARTS_TABLE, STRING_PARTS_KEY_COLUMN + "=?", new String[] { keyIdString });

			AppLog.debug("UKGMobile", "string part rows deleted: " + rowsDeleted);
		} catch (Exception e) {
			logDbError("Error deleting string parts: " + key, e);
		} finally {
			provider.checkNeedsMigration(db);
		}

		// delete the key
		try {
			db = provider.getDatabase();

			int rowsDeleted = db.delete(STRING_KEYS_TABLE, STRING_KEYS_KEY_COLUMN + "=? AND " + CATEGORY_COLUMN + "=? AND " + USER_ID_COLUMN + "=?",
					new String[] { key, category, Integer.toString(userId) });

			AppLog.debug("UKGMobile", "string key rows deleted: " + rowsDeleted);
		} catch (Exception e) {
			logDbError("Error deleting string key: " + key, e);
		} finally {
			provider.checkNeedsMigration(db);
		}

	}

	// END COMPLEX CACHE ENTRY CODE

	public void deleteAuthToken(String personNum, String serverType) {

		String[] whereArgs = new String[] { personNum, serverType };

		SQLiteDatabase db = provider.getDatabase();

		try {
			int deletedTokenRows = db.delete(AUTH_TOKEN_TABLE, PERSONNUM_COLUMN + "=? and " + SERVER_COLUMN + "=?", whereArgs);

			AppLog.debug("UKGMobile", "Token rows deleted: " + deletedTokenRows + " for user: " + personNum);

		} catch (Exception e) {
			logDbError("Error deleting token " + personNum, e);
		} finally {
			provider.checkNeedsMigration(db);
		}

	}

	public void insertUser(String userName, String personNum, String badgeNumber, boolean allowSync, long countAmount) {
		// OFFLINE_ALLOWED is stored as 1 or 0.
		int syncFlag = (allowSync) ? 1 : 0;

		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();

			db = provider.getDatabase();
			values.put(USERNAME_COLUMN, userName);
			values.put(PERSONNUM_COLUMN, personNum);
			values.put(LAST_LOGIN_TIME_COLUMN, countAmount);
			values.put(OFFLINE_ALLOWED_COLUMN, syncFlag);
			values.put(BADGE_NUMBER_COLUMN, badgeNumber);

			db.insert(USERS_TABLE, null, values);
			logDebug("Inserting user: " + userName + ", oa=" + allowSync);
		} catch (Throwable e) {
			logDbError("Error inserting user:" + userName, e);
		} finally {
			provider.checkNeedsMigration(db);
		}
	}

	/**
	 * Updates by _id. PERSONNUM is not in the update set and is left unchanged.
	 */
	protected void updateUser(String userName, int personId, String badgeNumber, boolean allowSync, long countAmount) {
		int syncFlag = (allowSync) ? 1 : 0;

		SQLiteDatabase db = null;
		try {
			db = provider.getDatabase();

			ContentValues values = new ContentValues();
			values.put(USERNAME_COLUMN, userName);
			values.put(LAST_LOGIN_TIME_COLUMN, countAmount);
			values.put(OFFLINE_ALLOWED_COLUMN, syncFlag);
			values.put(BADGE_NUMBER_COLUMN, badgeNumber);

			db.update(USERS_TABLE, values, ID_COLUMN + " = ?", new String[] { String.valueOf(personId) });
			logDebug("Updating user: " + userName + ", oa=" + allowSync);
		} catch (Throwable e) {
			logDbError("Error inserting user:" + userName, e);
		} finally {
			provider.checkNeedsMigration(db);
		}
	}

	public synchronized void insertFeatureTokenByPersonNum(String personNum, String featureName, String featureToken) {

		// get the person id from the person number
		int personId = getUserId(personNum);

		try {

			if (personId != NOT_FOUND) {
				insertFeatureToken(personId, featureName, featureToken);
			} else {
				// not there yet
				logDebug("No user with personNum=" + personNum);
			}

		} catch (Throwable e) {
			logDbError("Failure in insertFeatureTokenByUser, personID=" + personId, e);
		}

	}

	/**
	 * Plain insert. Earlier tokens for the same feature are not removed, and getFeatureTokenRecord
	 * returns the first matching row.
	 */
	protected void insertFeatureToken(int personId, String featureName, String featureToken) {

		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();

			db = provider.getDatabase();

			values.put(USER_ID_COLUMN, personId);
			values.put(FEATURE_NAME_COLUMN, featureName);
			values.put(FEATURE_TOKEN_COLUMN, featureToken);

			db.insert(FEATURE_TOKENS_TABLE, null, values);
			logDebug("Inserting user: " + personId + ", featureName=" + featureName);
		} catch (Throwable e) {
			logDbError("Error inserting user:" + personId, e);
		} finally {
			provider.checkNeedsMigration(db);
		}

	}

	/**
	 * Returns null when no token row matches or when the query fails.
	 */
	protected FeatureTokenRecord getFeatureTokenRecord(int personId, String featureName) {
		Cursor c = null;
		SQLiteDatabase db = null;
		FeatureTokenRecord featureTokenRecord = null;

		try {
			// before doing ANYTHING, see if this featureToken already exists.
			db = provider.getDatabase();

			c = db.rawQuery("select * from " + FEATURE_TOKENS_TABLE + " where " + USER_ID_COLUMN + "=? and " + FEATURE_NAME_COLUMN + "=?",
					new String[] { String.valueOf(personId), featureName });

			if (c.getCount() == 0) {
				// not there yet
				logDebug("Did not find feature token for person number = " + personId + ".  This not an error condition.");
			} else {
				// move to first row
				c.moveToFirst();

				// get the column index
				int featureTokenColIndex = c.getColumnIndex(FEATURE_TOKEN_COLUMN);

				// retrieve the current token
				String featureToken = c.getString(featureTokenColIndex);

				// set the feature token return value
				featureTokenRecord = new FeatureTokenRecord(featureName, featureToken);

				logDebug("Got feature token for feature " + featureName + " for personID = " + personId + ".");
			}
		} catch (Exception e) {
			logDbError("Error getting feature token for personID=" + personId, e);
		} finally {
			if (c != null) {
				c.close();
			}
			provider.checkNeedsMigration(db);
		}

		return featureTokenRecord;

	}

	protected void deleteFeatureTokensForUser(int personId) {
		SQLiteDatabase db = provider.getDatabase();

		try {
			int deletedFeatureTokenRows = db.delete(FEATURE_TOKENS_TABLE, USER_ID_COLUMN + "=?", new String[] { String.valueOf(personId) });

			logDebug("Feature Token rows deleted: " + deletedFeatureTokenRows + " for user: " + personId);
		} catch (Exception e) {
			logDbError("Error deleting feature tokens for user " + personId, e);
		} finally {
			provider.checkNeedsMigration(db);
		}
	}

	/**
	 * Unknown person numbers are ignored without logging. No row is written.
	 */
	public synchronized void insertActivityFieldByPersonNum(String personNum, String fieldName, String fieldValue) {

		// get the person id from the person number
		int personId = getUserId(personNum);

		try {

			if (personId != NOT_FOUND) {
				insertActivityField(personId, fieldName, fieldValue);
			}

		} catch (Throwable e) {
			logDbError("Failure in insertActivitiesFieldItemByUser, personID=" + personId, e);
		}

	}

	protected void insertActivityField(int personId, String fieldName, String fieldValue) {

		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();

			db = provider.getDatabase();

			values.put(USER_ID_COLUMN, personId);
			values.put(ACTIVITIES_FIELD_COLUMN, fieldName);
			values.put(ACTIVITIES_VALUE_COLUMN, fieldValue);

			db.insert(ACTIVITIES_HISTORY_TABLE, null, values);
			logDebug("Inserting user: " + personId + ", fieldName=" + fieldName);
		} catch (Throwable e) {
			logDbError("Error inserting fieldName:" + fieldName, e);
		} finally {
			provider.checkNeedsMigration(db);
		}

	}

	/**
	 * Returns null when the person number is unknown or the field has no history.
	 */
	public synchronized ActivityHistory getActivityHistory(String personNum, String fieldName) {

		ActivityHistory activityHistory = null;

		// get the person id from the person number
		int personId = getUserId(personNum);

		try {

			if (personId != NOT_FOUND) {
				activityHistory = getActivityHistoryRecord(personId, fieldName);
			}

		} catch (Throwable e) {
			logDbError("Error getting activity history for field=" + fieldName, e);
		}
		return activityHistory;

	}

	/**
	 * Returns up to the 5 most recently inserted values for the field, newest first by _id. It
	 * returns null when there are none.
	 */
	protected ActivityHistory getActivityHistoryRecord(int personId, String fieldName) {
		Cursor c = null;
		SQLiteDatabase db = null;
		ActivityHistory activityHistory = null;

		try {
			db = provider.getDatabase();

			c = db.rawQuery("select * from " + ACTIVITIES_HISTORY_TABLE + " where " + USER_ID_COLUMN + "=? and " + ACTIVITIES_FIELD_COLUMN + "=? ORDER BY "
					+ ID_COLUMN + " desc LIMIT 5", new String[] { String.valueOf(personId), fieldName });

			if (c.getCount() == 0) {
				// not there yet
				logDebug("Did not find activity history for person number = " + personId + ".  This not an error condition.");
			} else {

				ArrayList<String> values = new ArrayList<String>();
				// move to first row
				c.moveToFirst();

				// get the value col index
				int activityValueColIndex = c.getColumnIndex(ACTIVITIES_VALUE_COLUMN);
				do {
					// get the value
					String value = c.getString(activityValueColIndex);

					values.add(value);
				} while (c.moveToNext());

				activityHistory = new ActivityHistory(fieldName, values);

				logDebug("Got activity history for fieldName " + fieldName + " for personID = " + personId + ".");
			}
		} catch (Exception e) {
			logDbError("Error getting activity history for fieldName=" + fieldName, e);
		} finally {
			if (c != null) {
				c.close();
			}
			provider.checkNeedsMigration(db);
		}

		return activityHistory;

	}

	/**
	 * Gets the facp values for the given facp names and adds them to a new
	 * {@link AccessPermissions}.
	 * 
	 * @param personNum
	 * @param facpCollection
	 * @return a new {@link AccessPermissions} filled with the available facps.
	 */
	public synchronized AccessPermissions getFacpCollection(String personNum, String[] facpCollection) {
		AccessPermissions facpEntries = new AccessPermissions();

		// Names with no stored rows are skipped, so the result may hold fewer entries than
		// facpCollection.
		for (String facp : facpCollection) {
			ActionRecord actionRecord = getFacp(personNum, facp);
			if (actionRecord != null) {
				// FACP was not null, add to collection.
				facpEntries.addEntry(actionRecord);
			}
		}

		return facpEntries;
	}

	/**
	 * Returns {@link ActionRecord} that holds the corresponding FACP values. The
	 * returned instance is filled with corresponding personNum's facp values, but
	 * it is named after the provided name field. If no action record is found null
	 * is returned.
	 * 
	 * @param personNum
	 * @param name
	 * @return null if no facp is retrieved, otherwise return the correct
	 *         {@link ActionRecord} instance.
	 */
	public synchronized ActionRecord getFacp(String personNum, String name) {

		Cursor c = null;
		SQLiteDatabase db = null;
		ActionRecord actionRecord = null;

		try {
			// get the person ID
			int personId = getUserId(personNum);

			db = provider.getDatabase();

			c = db.rawQuery("select * from " + FACPS_TABLE + " where " + USER_ID_COLUMN + "=? and " + NAME_COLUMN + "=?",
					new String[] { Integer.toString(personId), name });

			if (c.getCount() == 0) {
				// not there yet
				logDebug("Did not find FACP in DB. FACP=" + name + ", personNum= " + personNum + ".  This not an error condition.");
			} else {
				// move to first row
				actionRecord = new ActionRecord();
				actionRecord.setName(name);
				if (c.moveToFirst()) {
					do {
						int facpActionIdx = c.getColumnIndex(ACTION_COLUMN);
						String action = c.getString(facpActionIdx);
						actionRecord.appendAction(action);
					} while (c.moveToNext());
				}
			}

		} catch (Exception e) {
			logDbError("Error finding FACP:" + name + ", personNum= " + personNum, e);
		} finally {
			if (c != null) {
				c.close();
			}
			provider.checkNeedsMigration(db);
		}
		return actionRecord;

	}

	/**
	 * Deletes the facp that has the corresponding name for the given personNum.
	 * 
	 * @param personNum
	 * @param name
	 */
	public synchronized void deleteFacpByName(String personNum, String name) {
		SQLiteDatabase db = null;

		try {
			// get the person ID
			int personId = getUserId(personNum);

			db = provider.getDatabase();
			deleteFacpRows(db, personId, name);
		} catch (Exception e) {
			logDbError("Error delete FACP: " + name, e);
		} finally {
			provider.checkNeedsMigration(db);
		}

	}

	/**
	 * Deletes facp if found with the attached name and logs the number of deleted
	 * rows.
	 * 
	 * @param db
	 * @param personId
	 * @param facpName
	 */
	private void deleteFacpRows(SQLiteDatabase db, int personId, String facpName) {
		int facpDeletedcount = db.delete(FACPS_TABLE, NAME_COLUMN + "=? AND " + USER_ID_COLUMN + "=?", new String[] { facpName, Integer.toString(personId) });
		AppLog.debug("UKGMobile", "FACP:" + facpName + " deleted: " + facpDeletedcount);
	}

	/**
	 * For each FACP in {@code accessPermisionsEntry} all previously stored values
	 * of the same user are deleted, and for each action value of the FACP a row is
	 * inserted in the DB.
	 * 
	 * @param personNum
	 * @param accessPermisionsEntry
	 */
	public synchronized void replaceFacps(String personNum, AccessPermissions accessPermisionsEntry) {
		HashMap<String, String> accessPermisions = accessPermisionsEntry.getPermissions();
		if (accessPermisions == null) {
			return;
		}
		// get the person ID
		int personId = getUserId(personNum);
		SQLiteDatabase db = null;

		try {
			db = provider.getDatabase();
			Set<String> facps = accessPermisions.keySet();

			for (String facpName : facps) {
				// first delete old stuff for the facp
				deleteFacpRows(db, personId, facpName);

				// now insert the new stuff for the FACP
				String actionsString = accessPermisions.get(facpName);

				if (actionsString != null) {
					String[] actionsArray = actionsString.split(";");

					for (String actionValue : actionsArray) {
						ContentValues values = new ContentValues();
						values.put(NAME_COLUMN, facpName);
						values.put(USER_ID_COLUMN, personId);
						values.put(ACTION_COLUMN, actionValue);
						values.put(SCOPE_COLUMN, "ALL");

						logDebug("Inserting FACP: name=" + facpName);

						db.insert(FACPS_TABLE, null, values);
					}
				}
			}
		} catch (Exception e) {
			logDbError("Error insert or update FACPs.", e);
		} finally {
			provider.checkNeedsMigration(db);
		}
	}

	@Override
	protected int getLatestVersion() {
		// Returns the same number as DB_VERSION. Both should change together with a new onUpgrade
		// branch.
		return 10;
	}

	@Override
	protected String getSchemaTag() {
		return "WFCMobile";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// A fresh database is built by the same steps as an upgrade from version 1, in the
			// same order.
			provider.setDatabase(db);
			logDebug("Will create UKGMobile database.");

			// Order matters here. createV1Schema must run before addBadgeNumberColumn, which
			// alters USERS. createAuthTokenTable must run before addAuthTokenSequenceColumn.
			// createCacheTable must run before createStringTables, which drops CACHE and
			// SERVERGETS.
			createV1Schema(db);
			createCacheTable(db);
			createAuthTokenTable(db);
			addAuthTokenSequenceColumn(db);
			createFacpsTable(db);
			createStringTables(db);
			addBadgeNumberColumn(db);
			createFeatureTokensTable(db);
			createActivitiesHistoryTable(db);
		} finally {
			provider.resetConnection();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		logDebug("Will upgrade UKGMobile database from V" + oldVersion + " to V" + newVersion);

		try {
			// The provider gets this db before any step runs. createStringTables reads and writes
			// through provider.getDatabase() and not through db directly. resetConnection in
			// finally runs whether or not a step throws.
			provider.setDatabase(db);
			// Versions 9 and 8 only add the tables introduced after them.
			if (oldVersion == 9) {
				createActivitiesHistoryTable(db);
			} else if (oldVersion == 8) {
				createFeatureTokensTable(db);
				createActivitiesHistoryTable(db);
			} else if (oldVersion == 7) {
				addBadgeNumberColumn(db);
				createFeatureTokensTable(db);
				createActivitiesHistoryTable(db);
			} else if (oldVersion == 6) {
				// We need to delete server gets table if database is currently version 6 to
				// repair problem caused by changes made in version 6 of DB.
				// Once repaired, we can treat upgrade from version 6 the same as version 5.
				deleteServerGetsForRepair(db);
				createStringTables(db);
				addBadgeNumberColumn(db);
				createFeatureTokensTable(db);
				createActivitiesHistoryTable(db);
			} else if (oldVersion == 5) {
				createStringTables(db);
				addBadgeNumberColumn(db);
				createFeatureTokensTable(db);
				createActivitiesHistoryTable(db);
			} else if (oldVersion == 4) {
				createFacpsTable(db);
				createStringTables(db);
				addBadgeNumberColumn(db);
				createFeatureTokensTable(db);
				createActivitiesHistoryTable(db);
			} else if (oldVersion == 3) {
				addAuthTokenSequenceColumn(db);
				createFacpsTable(db);
				createStringTables(db);
				addBadgeNumberColumn(db);
				createFeatureTokensTable(db);
				createActivitiesHistoryTable(db);
			} else if (oldVersion == 2) {
				createAuthTokenTable(db);
				addAuthTokenSequenceColumn(db);
				createFacpsTable(db);
				createStringTables(db);
				addBadgeNumberColumn(db);
				createFeatureTokensTable(db);
				createActivitiesHistoryTable(db);
			} else if (oldVersion == 1) {
				createCacheTable(db);
				createAuthTokenTable(db);
				addAuthTokenSequenceColumn(db);
				createFacpsTable(db);
				createStringTables(db);
				addBadgeNumberColumn(db);
				createFeatureTokensTable(db);
				createActivitiesHistoryTable(db);
			}
		} finally {
			provider.resetConnection();
		}
	}

	private void createActivitiesHistoryTable(SQLiteDatabase db) {
		logDebug("Creating version 10 schema...");

		logDebug("Creating Activities History table.");
		db.execSQL("CREATE TABLE " + ACTIVITIES_HISTORY_TABLE + " " + "(" + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " + USER_ID_COLUMN
				+ " INTEGER, " + ACTIVITIES_FIELD_COLUMN + " TEXT, " + ACTIVITIES_VALUE_COLUMN + " TEXT, " + "FOREIGN KEY(" + USER_ID_COLUMN + ") REFERENCES "
				+ USERS_TABLE + "(" + ID_COLUMN + ") " + ");");
	}

	private void createV1Schema(SQLiteDatabase db) {
		logDebug("Creating version 1 schema...");

		// build users table
		logDebug("Creating users table.");
		db.execSQL("CREATE TABLE " + USERS_TABLE + " (" + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " + USERNAME_COLUMN + " TEXT," + PERSONNUM_COLUMN
				+ " TEXT," + LAST_LOGIN_TIME_COLUMN + " INTEGER," + OFFLINE_ALLOWED_COLUMN + " INTEGER);");

		// server gets have responses and have personnum
		logDebug("Creating server-gets table.");
		db.execSQL("CREATE TABLE " + SERVERGETS_TABLE + " (" + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " + USER_ID_COLUMN + " INTEGER, "
				+ URI_COLUMN + " TEXT, " + RESPONSE_COLUMN + " TEXT," + "FOREIGN KEY(" + USER_ID_COLUMN + ") REFERENCES " + USERS_TABLE + "(" + ID_COLUMN + "));");

		logDebug("Creating offline-punch table.");
		db.execSQL("CREATE TABLE " + OFFLINE_PUNCH_TABLE + " (" + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " + USER_ID_COLUMN + " INTEGER, "
				+ PUNCH_DATETIME_SECS_COLUMN + " INTEGER, " + PUNCH_POST_BODY_COLUMN + " TEXT, " + VERIFIED_COLUMN + " INTEGER, FOREIGN KEY(" + USER_ID_COLUMN
				+ ") REFERENCES " + USERS_TABLE + "(" + ID_COLUMN + "));");

		logDebug("Creating mobile-view table.");
		db.execSQL("CREATE TABLE " + OFFLINE_MOBILEVIEW_TABLE + " (" + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " + USER_ID_COLUMN + " INTEGER, "
				+ MV_DATETIME_SECS_COLUMN + " INTEGER, " + QUERY_COLUMN + " TEXT, " + URL_COLUMN + " TEXT" + ", FOREIGN KEY(" + USER_ID_COLUMN + ") REFERENCES "
				+ USERS_TABLE + "(" + ID_COLUMN + "));");
	}

	/**
	 * Returns all the server-gets entries.
	 * 
	 * @return
	 */
	private synchronized List<ServerGetEntry> getAllServerGets() {
		List<ServerGetEntry> ret = new ArrayList<ServerGetEntry>();
		Cursor c = null;
		SQLiteDatabase db = null;

		try {
			db = provider.getDatabase();

			c = db.rawQuery("select * from " + SERVERGETS_TABLE, new String[] {});

			// move to first row
			if (c.moveToFirst()) {
				boolean values = true;

				int userIdColIndex = c.getColumnIndex(USER_ID_COLUMN);
				int urlColIndex = c.getColumnIndex(URI_COLUMN);
				int respColIndex = c.getColumnIndex(RESPONSE_COLUMN);

				do {
					ServerGetEntry sge = new ServerGetEntry();
					sge.userId = c.getInt(userIdColIndex);
					sge.uri = c.getString(urlColIndex);
					sge.response = c.getString(respColIndex);

					ret.add(sge);

					// move the next row
					values = c.moveToNext();
				} while (values);
			}
		} catch (Exception e) {
			logDbError("Error getting all ServerDataEntries", e);
		} finally {
			if (c != null) {
				c.close();
			}
			provider.checkNeedsMigration(db);
		}
		return ret;
	}

	/**
	 * Holds one SERVERGETS row while createStringTables copies it into the string tables.
	 */
	class ServerGetEntry {
		int userId;
		String uri;
		String response;
	}

	private void createCacheTable(SQLiteDatabase db) {
		logDebug("Creating version 2 schema...");

		logDebug("Creating cache table.");
		db.execSQL("CREATE TABLE " + CACHE_TABLE + " (" + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " + USER_ID_COLUMN + " INTEGER, " + KEY_COLUMN
				+ " TEXT, " + VALUE_COLUMN + " TEXT, " + UPDATE_TIME_COLUMN + " INTEGER, FOREIGN KEY(" + USER_ID_COLUMN + ") REFERENCES " + USERS_TABLE + "("
				+ ID_COLUMN + "));");
	}

	private void createAuthTokenTable(SQLiteDatabase db) {
		logDebug("Creating version 3 schema...");

		logDebug("Creating auth token table.");
		db.execSQL("CREATE TABLE " + AUTH_TOKEN_TABLE + " (" + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PERSONNUM_COLUMN + " INTEGER, "
				+ TOKEN_COLUMN + " TEXT, " + DEVICE_ID_COLUMN + " TEXT, " + SERVER_COLUMN + " TEXT, " + LAST_UPDATE_COLUMN + " INTEGER" + ");");
	}

	private void addAuthTokenSequenceColumn(SQLiteDatabase db) {
		logDebug("Creating version 4 schema...");

		logDebug("Altering auth token table.");
		db.execSQL("ALTER TABLE " + AUTH_TOKEN_TABLE + " ADD COLUMN " + SEQUENCE_COLUMN + " INTEGER DEFAULT 0;");
	}

	private void createFacpsTable(SQLiteDatabase db) {
		logDebug("Creating version 5 schema...");

		logDebug("Creating FACP table.");
		db.execSQL("CREATE TABLE " + FACPS_TABLE + " (" + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " + USER_ID_COLUMN + " INTEGER, " + NAME_COLUMN
				+ " TEXT, " + ACTION_COLUMN + " TEXT, " + SCOPE_COLUMN + " TEXT" + ", FOREIGN KEY(" + USER_ID_COLUMN + ") REFERENCES " + USERS_TABLE + "("
				+ ID_COLUMN + "));");
	}

	/**
	 * Creates the string key and string part tables for the version 7 schema,
	 * drops the cache table and migrates the server-gets entries into the new
	 * tables before dropping the server-gets table.
	 * 
	 * @param db
	 */
	private void createStringTables(SQLiteDatabase db) {
		logDebug("Creating version 7 schema....");

		// create the cache key table
		logDebug("Creating string keys table.");
		db.execSQL("CREATE TABLE " + STRING_KEYS_TABLE + " " + "(" + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " + USER_ID_COLUMN + " INTEGER, "
				+ CATEGORY_COLUMN + " TEXT, " + KEY_COLUMN + " TEXT," + "FOREIGN KEY(" + USER_ID_COLUMN + ") REFERENCES " + USERS_TABLE + "(" + ID_COLUMN
				+ ") " + ");");

		// create the cache value parts table
		logDebug("Creating string parts table.");
		db.execSQL("CREATE TABLE " + STRING_PARTS_TABLE + " " + "(" + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_COLUMN + " INTEGER, "
				+ STRING_INDEX_COLUMN + " INTEGER, " + STRING_PART_COLUMN + " TEXT, " + "FOREIGN KEY(" + KEY_COLUMN + ") REFERENCES " + STRING_KEYS_TABLE + "("
				+ ID_COLUMN + ") " + ");");

		logDebug("Dropping cache table.");
		db.execSQL("delete from " + CACHE_TABLE);
		db.execSQL("drop table " + CACHE_TABLE);

		logDebug("Migrating data from server-gets table to server-data table.");
		// Rows are read through the provider, so the provider must already hold the database being
		// upgraded.
		List<ServerGetEntry> sgEntries = getAllServerGets();

		for (ServerGetEntry sgEntry : sgEntries) {
			logDebug("  Migrating entry: [userID=" + sgEntry.userId + ", uri=" + sgEntry.uri + ", response_length=" + sgEntry.response.length() + "]");
			// responses longer than the chunk size are broken into parts
			putUriEntry(sgEntry.userId, sgEntry.uri, sgEntry.response);
		}

		logDebug("Dropping server-gets table.");
		db.execSQL("delete from " + SERVERGETS_TABLE);
		db.execSQL("drop table " + SERVERGETS_TABLE);
	}

	/**
	 * Adds BADGE_NUMBER_COLUMN to USERS_TABLE
	 * 
	 * @param db
	 */
	private void addBadgeNumberColumn(SQLiteDatabase db) {
		logDebug("Creating version 8 schema....");
		db.execSQL("ALTER TABLE " + USERS_TABLE + " ADD COLUMN " + BADGE_NUMBER_COLUMN + " TEXT");
	}

	private void createFeatureTokensTable(SQLiteDatabase db) {
		logDebug("Creating version 9 schema...");

		logDebug("Creating Feature Tokens table.");
		db.execSQL("CREATE TABLE " + FEATURE_TOKENS_TABLE + " " + "(" + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " + USER_ID_COLUMN
				+ " INTEGER, " + FEATURE_NAME_COLUMN + " TEXT, " + FEATURE_TOKEN_COLUMN + " TEXT, " + "FOREIGN KEY(" + USER_ID_COLUMN + ") REFERENCES "
				+ USERS_TABLE + "(" + ID_COLUMN + ") " + ");");
	}

	/**
	 * Deletes all contents of server-gets table. This is for repairing an issue
	 * caused in version 6 schema.
	 * 
	 * @param db
	 */
	private void deleteServerGetsForRepair(SQLiteDatabase db) {
		logDebug("Deleting server-gets to repair issue caused in version 6 schema....");
		db.execSQL("delete from " + SERVERGETS_TABLE);
	}

	/**
	 * clearUriTable has an empty body, so only USERS rows are removed. Rows in other tables keep
	 * their USER_ID values.
	 */
	public synchronized void clearUriAndUserTables() {
		logDebug("Clearing URI table.");
		clearUriTable();
		logDebug("Clearing user table.");
		clearUserTable();
	}

	public synchronized void clearUserTable() {
		SQLiteDatabase db = provider.getDatabase();

		try {
			int count = db.delete(USERS_TABLE, null, null);

			AppLog.debug("UKGMobile", "clearUserTable:User rows deleted: " + count);
		} catch (Exception e) {
			logDbError("Error deleting contents of user table.", e);
		} finally {
			provider.checkNeedsMigration(db);
		}

	}

	/**
	 * Closes the database through the provider. Later calls reopen it through
	 * provider.getDatabase().
	 */
	public synchronized void releaseConnection() {
		provider.closeDatabase();
	}

	/**
	 * Deletes the user rows with the given person number.
	 * 
	 * @param personNum
	 */
	protected void deleteUserByPersonNum(String personNum) {
		SQLiteDatabase db = provider.getDatabase();

		try {
			int count = db.delete(USERS_TABLE, PERSONNUM_COLUMN + "=?", new String[] { personNum });

			AppLog.debug("UKGMobile", "User rows deleted: " + count + " for user: " + personNum);

		} catch (Exception e) {
			logDbError("Error deleting user " + personNum, e);
		} finally {
			provider.checkNeedsMigration(db);
		}
	}

	/**
	 * Inserts punch data
	 * 
	 * @param mobileTimeMillis
	 * @param postBody
	 */
	public synchronized void insertPunch(String personNum, long mobileTimeMillis, String postBody, boolean verified) {

		int personId = getUserId(personNum);
		SQLiteDatabase db = provider.getDatabase();

		try {
			int verifiedFlag = -1;

			if (verified) {
				verifiedFlag = 1;
			} else {
				verifiedFlag = 0;
			}

			ContentValues values = new ContentValues();
			// store in seconds
			int timeSecs = (int) (mobileTimeMillis / 1000);
			values.put(PUNCH_DATETIME_SECS_COLUMN, timeSecs);
			values.put(PUNCH_POST_BODY_COLUMN, postBody);
			values.put(VERIFIED_COLUMN, verifiedFlag);
			values.put(USER_ID_COLUMN, personId);

			logDebug("Inserting punch data for user: " + personId);

			db.insert(OFFLINE_PUNCH_TABLE, null, values);
		} catch (Exception e) {
			logDbError("Error inserting punch.", e);
		} finally {
			provider.checkNeedsMigration(db);
		}
	}

}
