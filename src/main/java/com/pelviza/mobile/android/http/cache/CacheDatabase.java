/*
 * Deletes the two database files named below from the app's storage if they appear in the
 * context's database list; names matching neither are left alone.
 */
package com.pelviza.mobile.android.http.cache;

import android.content.Context;

public class CacheDatabase {
	private static final String CACHE_DATABASE_FILE = "kwebviewCache.db";
	private static final String DATABASE_FILE = "kwebview.db";

	public static void deleteOldDatabases(Context context) {
		String[] databases = context.databaseList();
		if (databases != null) {
			for (int i = 0; i < databases.length; i++) {
				if (DATABASE_FILE.equals(databases[i])) {
					context.deleteDatabase(DATABASE_FILE);
					continue;
					}
				if (CACHE_DATABASE_FILE.equals(databases[i])) {
					context.deleteDatabase(CACHE_DATABASE_FILE);
					continue;
					}
				}
			}
		}
	}
