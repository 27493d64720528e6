/*
 * Stand-in for net.zetetic.database.DefaultDatabaseErrorHandler (SQLCipher for Android,
 * sqlcipher-android), whose native library can't load on a JVM. Same behaviour as Android's
 * default handler: a corrupt database file is deleted.
 */
package net.zetetic.database;

public class DefaultDatabaseErrorHandler extends android.database.DefaultDatabaseErrorHandler {
}
