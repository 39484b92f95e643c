/*
 * Adds table-dropping helpers to SQLiteOpenHelper for subclasses that rebuild their schema.
 * dropAllTables lists the tables in sqlite_master and drops each one through dropTable using the
 * same database handle. Either method logs and returns when given a null handle.
 */
package io.casper.android.database.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.casper.android.log.DebugLog;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    public DatabaseHelper(Context context, String databaseName, int version) {
        super(context, databaseName, null, version);
    }

    public synchronized void dropTable(SQLiteDatabase db, String tableName) {
        if (db == null) {
            DebugLog.errorFormat(TAG,
                    "Attempting to Drop Table [%s], but getWritableDatabase returned null!",
                    tableName);
            return;
        }

        // IF EXISTS turns a repeated drop of the same name into a no-op instead of an SQL error.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        DebugLog.debugFormat(TAG, "[%s] Dropped table", tableName);
    }
    
    public synchronized void dropAllTables(SQLiteDatabase db) {
        if (db == null) {
            DebugLog.error(TAG, "Attempting to Drop all Tables, but getWritableDatabase returned null!");
            return;
        }
        
        // Each result row's first column is a table name, which is passed straight to dropTable.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        if (c == null) {
            return;
        }
        
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                dropTable(db, c.getString(0));
                c.moveToNext();
            }
        }

        c.close();
    }
}
