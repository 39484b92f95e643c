package io.casper.android.snapchat.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.casper.android.CasperApplication;
import io.casper.android.database.base.DatabaseHelper;
import io.casper.android.database.base.DatabaseRecord;
import io.casper.android.database.base.DatabaseTable;

/**
 * Base of the cache tables. Every subclass opens a new CacheDatabaseHelper on the application
 * context, so all of them share the file casper_cache.db, and each table creates itself there the
 * first time it is opened.
 */
public abstract class CacheTable<T extends DatabaseRecord> extends DatabaseTable<T> {

    private static final String TAG = "CacheTable";

    @Override
    public DatabaseHelper createDatabaseHelper() {
        // Every call makes a new helper on the application context, which never ends with an
        // activity.
        return new CacheDatabaseHelper(CasperApplication.getInstance());
    }

    @Override
    public synchronized SQLiteDatabase getDatabase() {
        // The CREATE TABLE only runs on the call that first opens the database, while mDatabase is
        // still null. The base call is what sets mDatabase.
        if (mDatabase == null && super.getDatabase() != null) {
            // IF NOT EXISTS makes this a no-op for a table that already exists in the file.
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName() + " (" + getColumnDefinitions() + ");");
        }
        return mDatabase;
    }

    public abstract DatabaseRecord readRecord(Cursor cursor);

    @Override
    @SuppressWarnings("unchecked")
    public T fromCursor(Cursor cursor) {
        // The cast is unchecked, so readRecord must return this table's own record type or the
        // caller fails later.
        return (T) readRecord(cursor);
    }
}
