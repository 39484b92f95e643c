/*
 * Gives each Casper table its own new CasperDatabaseHelper, built from the application instance.
 * As a result, every such table opens the same casper_main.db schema.
 */
package io.casper.android.database2;

import io.casper.android.CasperApplication;
import io.casper.android.database.base.DatabaseHelper;
import io.casper.android.database.base.DatabaseRecord;
import io.casper.android.database.base.DatabaseTable;

public abstract class CasperDatabaseTable<T extends DatabaseRecord> extends DatabaseTable<T> {

    private static final String TAG = "CasperDatabaseTable";

    @Override
    public DatabaseHelper createDatabaseHelper() {
        return new CasperDatabaseHelper(CasperApplication.getInstance());
    }
}
