/*
 * Opens a SQLCipher database encrypted with a key that is generated once, saved in a
 * password-protected keystore file and loaded into a static field when the class initialises.
 * Subclasses supply the latest version number and public createV<n>Schema methods, which
 * createAllSchemas calls in ascending order by reflection. Reads go through a DatabaseProvider,
 * RealDatabaseProvider by default, which opens the writable database on demand. On each
 * connection, CipherMigrationHook compares a version string kept in shared preferences, keyed by
 * the database file path, with schemaVersion. When they differ it runs cipher_migrate and records
 * the new value.
 */
package com.pelviza.mobile.android.common.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Base64;

import com.pelviza.mobile.android.InstallationId;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.logging.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import net.zetetic.database.DefaultDatabaseErrorHandler;
import net.zetetic.database.sqlcipher.SQLiteConnection;
import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper{
    public static final String schemaVersion = "4.6.1";
    private static final String KEYSTORE_FILE = "kronosmobile.ks";
    private static final String MIGRATE_PREFS_NAME = "sqlcipher_migrate_executed";
    protected static final String KEY_ALIAS = "KMDBKey";
    /**
     * Filled during class initialisation, before any helper is constructed, because the
     * constructor passes it to the superclass as the passphrase; it stays null if loading fails.
     */
    static String databaseKey = loadDatabaseKey();
    protected String logPrefix = "BaseHelper::";
    protected DatabaseProvider provider;

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The hook is built from the application instance rather than the context argument, so the
        // migration check uses the app-wide preferences for this database name.
        super(context, name, databaseKey, factory, version,0, new DefaultDatabaseErrorHandler(), new CipherMigrationHook(KronosMobile.getInstance(), name), false);
        provider = new RealDatabaseProvider(this);
        logDebug("Constructing database helper object: " + name);
    }

    /**
     * In this method, each numbered schema change generator method must be called in order.
     * All schema change methods must be named upper-case V followed by 'version' followed by Schema, like so: createV1Schema(db).
     * @param db the database to create the schemas in
     */
    protected void createAllSchemas(SQLiteDatabase db) {
        // The schema methods are defined in child classes and are looked up by name.
        for (int i=1; i<=getLatestVersion(); i++) {
            // Example: with a latest version of 3 this calls createV1Schema, createV2Schema and
            // createV3Schema in that order; a failure at any step throws and skips the later ones.
            invokeSchemaCreation(db,i);
        }
    }

    private void invokeSchemaCreation(SQLiteDatabase db, int version) {
        String methodName = "createV" + version + "Schema";
        try {
            // getMethod finds only public methods, so schema methods that subclasses declare
            // non-public are not found and land in the catch below.
            getClass().getMethod(methodName,SQLiteDatabase.class).invoke(this, db);
            return;
        } catch (Exception e) {
            AppLog.errorWithCause("UKGMobile", "Database upgraded failed.  Could not invoke method: " + methodName, e);
            // Any failure, whether the method is missing or the schema code itself throws, is
            // logged with the method name and rethrown as this exception.
            throw new IllegalArgumentException("Schema level not supported.");
        }
    }

    protected abstract String getSchemaTag();
    protected abstract int getLatestVersion();
    
    public ContentValues createValues() {
        return new ContentValues();
    }

    protected Object readValue(String tableName, String keyColumn, String keyValue, String columnName, Class<?> targetClass, Object defaultValue) {
        SQLiteDatabase db = provider.getDatabase();
        Cursor cursor = null;
        try {
            // Table and column names are joined into the SQL text; only the key value is bound as
            // a parameter.
            String query = "select * from " + tableName + " where " + keyColumn + "=?";
            cursor = db.rawQuery(query, new String[] {keyValue});

            // With no matching row the caller's default is returned unchanged; with several rows
            // only the first is read.
            if (cursor.getCount()>0) {
                //  return the first value since this is not a list query...
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(columnName);
                // Only String and Integer targets are read; any other class yields null even when
                // a row exists.
                if (targetClass.equals(String.class)) {
                    
                  defaultValue = cursor.getString(columnIndex);
                } else if (targetClass.equals(Integer.class)) {
                    defaultValue =  cursor.getInt(columnIndex);
                } else {
                  defaultValue = null;
                }
                
            }
        } catch (Exception e) {
            e.printStackTrace();
            logDbError("Failed to read dbitem (" + tableName + ") from database.", e);
            // Errors are logged and turned into null, which readInteger maps back to its default.
            return null;
        } finally {
            if (cursor!=null) {
                cursor.close();
            }
            // Runs after every read, successful or not; its result is not used here.
            provider.checkNeedsMigration(db);
        }
        return defaultValue;
    }
    
    protected int readInteger(String tableName, String keyColumn, String keyValue, String columnName, Integer defaultValue) {
        Object value = readValue(tableName, keyColumn, keyValue, columnName, Integer.class, defaultValue);
        // Example: a missing row returns the default from readValue, and a read error returns
        // null, which is also replaced by the default.
        return value != null ? (Integer)value : defaultValue;
    }
    
    /**
     * The folder that holds the app's database files.
     */
    public static String getBaseDir() {
        // Resolves the database path for the keystore file name only to take its parent folder; no
        // file needs to exist there.
        return KronosMobile.getInstance().getDatabasePath(KEYSTORE_FILE).getParent();
    }

    public void openDatabase() {
        // With the default provider this calls getWritableDatabase, so the database is created or
        // upgraded now rather than on first read.
        provider.getDatabase();
    }
    
    protected void logDbError(String message, Throwable t) {
        AppLog.errorWithCause("UKGMobile", logPrefix + message, t);
    }
    protected void logDebug(String message) {
        AppLog.info("UKGMobile", logPrefix + message);
    }
    protected static void logError(String message, Throwable t) {
        AppLog.errorWithCause("UKGMobile", "BaseHelper::" + message, t);
    }

    protected void putInteger(ContentValues values, String key, Integer value) {
        values.put(key, value);
    }

    protected void putLong(ContentValues values, String key, Long value) {
        values.put(key, value);
    }

    protected void putString(ContentValues values, String key, String value) {
        values.put(key, value);
    }

    public void setProvider(DatabaseProvider provider) {
        this.provider = provider;
    }

    private static void closeQuietly(InputStream input) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException ioe) {
            //ignore...
        }
    }

    public synchronized static String loadDatabaseKey() {
        if(KronosMobile.isRobolectric()) {
            // Under Robolectric the key comes from a system property and no keystore file is
            // touched.
            return  System.getProperty("unit.test.db.key");
        }
        // Static initialisation calls this while the field is still null; later calls return the
        // loaded key without reading the file again.
        if (BaseDatabaseHelper.databaseKey == null) {
            FileInputStream fis = null;
            try {
                Context context = KronosMobile.getInstance();
                File storeFile = new File(context.getFilesDir(), KEYSTORE_FILE);
                // The installation id is the password for both the keystore file and the key
                // entry, so the file can only be loaded with the id it was created with.
                char[] password = InstallationId.getInstallationId().toCharArray();
                if (!storeFile.exists()) {
                    createKeystore(storeFile, password);
                }
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                fis = new FileInputStream(storeFile);
                KeyStore.ProtectionParameter pp =
                        new KeyStore.PasswordProtection(password);
                ks.load(fis, password);
                // Reads back the AES key that createKeystore stored under KEY_ALIAS.
                KeyStore.SecretKeyEntry retrieved = (KeyStore.SecretKeyEntry) ks.getEntry(KEY_ALIAS, pp);
                SecretKey secretKey = retrieved.getSecretKey();
                BaseDatabaseHelper.databaseKey = encodeKey(secretKey);
            } catch (Throwable t) {
                // Any failure, including a missing entry, is logged and leaves the key null.
                BaseDatabaseHelper.logError("Error loading keystore.", t);
            } finally {
                closeQuietly(fis);
            }
        }

        return BaseDatabaseHelper.databaseKey;
    }

    public static String getStoredVersion(Context context, String dbName, String defaultVersion) {
        SharedPreferences pref = context.getSharedPreferences(MIGRATE_PREFS_NAME, Context.MODE_PRIVATE);
        // DBName is the database file name (with full path). Used as the key for tracking whether or not the
        // DB has been migrated.
        String dbPath = context.getDatabasePath(dbName).getPath();

        // Values saved under the path with a non-string type are read through getAll and converted
        // with toString, because getString would throw on them; example: a stored true becomes
        // "true", which never equals schemaVersion.
        if(pref.getAll().get(dbPath) != null) {//If it was already stored as putInt true and false
            return pref.getAll().get(dbPath).toString();
        }

        return pref.getString(dbPath, defaultVersion);
    }

    @SuppressLint("TrulyRandom")
    private static void createKeystore(File storeFile, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        KeyStore.ProtectionParameter pp =
                new KeyStore.PasswordProtection(password);
        FileOutputStream fos = null;
        ks.load(null, password);
        KeyGenerator kg = KeyGenerator.getInstance("AES");
        SecretKey sk = kg.generateKey();
        ks.setEntry(KEY_ALIAS, new KeyStore.SecretKeyEntry(sk), pp);
        try {
            fos = new FileOutputStream(storeFile);
            ks.store(fos, password);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    public static boolean isVersionCurrent(Context context, String dbName) {
        String previousVersion = BaseDatabaseHelper.getStoredVersion(context, dbName, "-1");
        AppLog.debug("pref Previous Version ===", previousVersion);
        AppLog.debug("pref current Version ===", schemaVersion);

        // Example: with nothing stored, the default "-1" is compared with "4.6.1" and the result
        // is false, so the hook migrates.
        return (previousVersion.equals(schemaVersion));
    }

    public static void storeVersion(Context context, String dbName, String newVersion) {
        SharedPreferences pref = context.getSharedPreferences(MIGRATE_PREFS_NAME, Context.MODE_PRIVATE);
        // DBName is the database file name (with full path). Used as the key for tracking whether or not the
        // DB has been migrated.
        String dbPath = context.getDatabasePath(dbName).getPath();
        pref.edit().putString(dbPath, newVersion).commit();
    }

    protected static String encodeKey(SecretKey secretKey) {
        byte[] encodedBytes = secretKey.getEncoded();
        // The raw key bytes are Base64-encoded without line breaks, and this string becomes the
        // SQLCipher passphrase.
        String encodedKey = new String(Base64.encode(encodedBytes,Base64.NO_WRAP));
        return encodedKey;
    }

    /**
     * Runs for each connection the helper opens; only postKey does work, since cipher_migrate
     * needs the key already applied.
     */
    public static class CipherMigrationHook implements SQLiteDatabaseHook {

        private Context context;
        private String dbName;

        public CipherMigrationHook(Context context, String dbName) {
            this.context = context;
            this.dbName = dbName;
        }

        @Override
        public void preKey(SQLiteConnection connection) {
        }

        @Override
        public void postKey(SQLiteConnection connection) {
            if (!BaseDatabaseHelper.isVersionCurrent(context, dbName)) {
                // Migrates a file written in an older SQLCipher format to the current one, then
                // stores schemaVersion so later connections take the else branch.
                connection.executeRaw("PRAGMA cipher_migrate;", null, null);
                storeVersion(context, dbName, schemaVersion);
                AppLog.error("UKGMobile = " + connection, "PRAGMA cipher_migrated success");
            } else {
                AppLog.error("UKGMobile = " + connection, "Already PRAGMA cipher_migrated");
            }
        }
    }
}
