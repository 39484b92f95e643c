/*
 * Opens casper_main.db at VERSION and keeps one table per Tables constant. onCreate builds a
 * CREATE TABLE statement from each table's name and column definitions. Both upgrade and downgrade
 * drop every table and rerun onCreate, so any version change discards all stored rows. Each
 * constant receives its table instance when the enum is first initialized.
 */
package io.casper.android.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import io.casper.android.database.base.DatabaseHelper;
import io.casper.android.database.AccountTable;
import io.casper.android.log.DebugLog;

public class CasperDatabaseHelper extends DatabaseHelper {

    private static final String TAG = "SnapchatDatabaseHelper";

    /**
     * Changing this value makes the next open call onUpgrade or onDowngrade, and both of those
     * wipe the data.
     */
    private static final int VERSION = 1;

    public enum Tables {
        CASPER_SNAPCHAT_ACCOUNTS(AccountTable.getInstance());

        private CasperDatabaseTable mDatabaseTable;

        Tables(CasperDatabaseTable databaseTable) {
            mDatabaseTable = databaseTable;
        }

        public final CasperDatabaseTable getTable() {
            return mDatabaseTable;
        }
    }

    public CasperDatabaseHelper(Context context) {
        super(context, "casper_main.db", VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DebugLog.debug(TAG, "Creating Database");
        // Loop through all of the tables, and create them.
        for (Tables table : Tables.values()) {
            CasperDatabaseTable databaseTable = table.getTable();
            // For example, a table named t with one TEXT column called name produces CREATE TABLE
            // t (_id INTEGER PRIMARY KEY,name TEXT);
            db.execSQL("CREATE TABLE " + databaseTable.getTableName() + " (" + databaseTable.getColumnDefinitions() + ");");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DebugLog.debugFormat(TAG,
                "Upgrading database from version %d to %d, destroying all old data!",
                oldVersion,
                newVersion);
        // Drops every table listed in sqlite_master before onCreate rebuilds the tables from the
        // Tables enum.
        dropAllTables(db);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DebugLog.debugFormat(TAG,
                "Downgrading database from version %d to %d, destroying all old data!",
                oldVersion,
                newVersion);
        dropAllTables(db);
        onCreate(db);
    }
}
