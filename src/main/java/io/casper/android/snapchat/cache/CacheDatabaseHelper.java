package io.casper.android.snapchat.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import io.casper.android.database.base.DatabaseHelper;
import io.casper.android.log.DebugLog;

/**
 * Helper of casper_cache.db. The tables are made by the CacheTables themselves when they first
 * open the file; a version change drops them all, so they are made again empty.
 */
public class CacheDatabaseHelper extends DatabaseHelper {

    private static final String TAG = "CacheDatabaseHelper";

    /**
     * Raising this drops every cache table on the next open (see onUpgrade); the tables come back
     * empty.
     */
    private static final int VERSION = 1;

    public CacheDatabaseHelper(Context context) {
        super(context, "casper_cache.db", VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Nothing is created here: each CacheTable creates its own table when it first opens the
        // file.
        DebugLog.debug(TAG, "Creating Database");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DebugLog.debugFormat(TAG, "Upgrading database from version %d to %d, destroying all old data!", oldVersion, newVersion);
        // The cached data is simply discarded rather than migrated; the tables are then recreated
        // on their next open.
        dropAllTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is treated like an upgrade, so an older build drops the tables instead of
        // failing to open the file.
        onUpgrade(db, oldVersion, newVersion);
    }
}
