/*
 * Subclass of the platform DatabaseUtils.InsertHelper whose every override passes straight to the
 * superclass, so inserts behave as in InsertHelper: prepareForInsert, then bind by the column
 * index from getColumnIndex, then execute, which returns the new row id or -1 on failure.
 */
package com.pelviza.mobile.android.http.cache;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class KInsertHelper extends DatabaseUtils.InsertHelper {
	public KInsertHelper(SQLiteDatabase db, String tableName) {
		super(db, tableName);
	}

	@Override
	public void bind(int index, boolean value) {
		super.bind(index, value);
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

	@Override
	public int getColumnIndex(String key) {
		return super.getColumnIndex(key);
	}

	@Override
	public long execute() {
		return super.execute();
	}

	@Override
	public void prepareForInsert() {
		super.prepareForInsert();
	}

}
