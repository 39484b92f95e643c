package io.casper.android.database.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import io.casper.android.log.DebugLog;

/**
 * Base class for all database tables. Subclasses should implement the
 * abstract methods, and have a static accessor to the instance of the
 * subclass.
 * 
 * @param <T> the record type stored in the table
 */
public abstract class DatabaseTable<T extends DatabaseRecord> {

    private static final String TAG = "DatabaseTable";
    private static final String PRIMARY_KEY = "_id";

    /**
     * mDatabase is filled lazily by getDatabase and then reused for every later call.
     */
    public DatabaseHelper mDatabaseHelper;
    public SQLiteDatabase mDatabase;
    /**
     * The lock is per instance, so it only guards this table object.
     */
    private Lock sTableLock = new ReentrantLock();

    /**
     * Creates a new DatabaseTable, obtaining its DatabaseHelper from
     * createDatabaseHelper().
     */
    public DatabaseTable() { 
        // This calls an abstract method from the constructor, so the subclass method runs before
        // the subclass's own fields are set.
        mDatabaseHelper = createDatabaseHelper();
    }

    public interface KeyExtractor<T> {
        String getKey(T value);
    }

    /**
     * @return A CSV list of the column definitions. Format is [column name]
     *         [column datatype] [column constraints]. Primary key for each
     *         table is "_id".
     */
    public String getColumnDefinitions() {
        StringBuilder sb = new StringBuilder();

        // Every table has "_id INTEGER PRIMARY KEY" as its first column; for one TEXT column named
        // name this yields "_id INTEGER PRIMARY KEY,name TEXT".
        sb.append(PRIMARY_KEY)
          .append(" ").append("INTEGER")
          .append(" PRIMARY KEY");

        for (Column column : getColumns()) {
            sb.append(",");
            sb.append(column.getColumnName()).append(" ");
            sb.append(column.getDataType().toString());

            String constraints = column.getConstraints();
            if (!TextUtils.isEmpty(constraints)) {
                sb.append(" ");
                sb.append(constraints);
            }
        }
        return sb.toString();
    }

    public List<T> findAll() {
        return query(null, null, null, null, null, null);
    }

    public List<T> findByColumn(Column column, String value) {
        return query(null,
                column.getColumnName() + " = ?",
                new String[] { value },
                null,
                null,
                null);
    }

    public List<T> findByColumns(Column[] columns, String[] values) {
        // columns must not be empty, and values must be in the same order as columns with the same
        // length; the clauses are joined with AND.
        String selection = columns[0].getColumnName() + " = ?";
        for (int i = 1; i < columns.length; i++) {
            selection += " AND " + columns[i].getColumnName() + " = ?";
        }

        return query(null, selection, values, null, null, null);
    }

    public List<T> findByColumnNotEqual(Column column, String value) {
        return query(null,
                column.getColumnName() + " != ?",
                new String[] { value },
                null,
                null,
                null);
    }

    public T findById(long id) {
        // Only the first match is returned; null means no row has this id.
        List<T> tos = query(null, (PRIMARY_KEY + " = ?"), new String[] { String.valueOf(id) }, null, null, null);
        if (tos.size() > 0) {
            return tos.get(0);
        }
        return null;
    }

    public abstract DatabaseHelper createDatabaseHelper();
    public abstract T fromCursor(Cursor c);
    public abstract ContentValues toContentValues(T value);
    public abstract String getTableName();
    public abstract Column[] getColumns();

    public synchronized List<T> query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        List<T> to = new ArrayList<T>();

        // With no database the result is an empty list, not null.
        if (getDatabase() == null) {
            return to;
        }

        // First, declare a cursor object.
        Cursor c;

        // Lock the table
        sTableLock.lock();

        // Query the database.
        try {
            c = mDatabase.query(getTableName(),
                    columns,
                    selection,
                    selectionArgs,
                    groupBy,
                    having,
                    orderBy);
            // For an empty result the cursor stays after the last row, so the loop below never
            // runs.
            c.moveToFirst();
        } finally {
            // Unlock the table
            sTableLock.unlock();
        }

        while (!c.isAfterLast()) {

            // Create a new record of type T from the given
            // cursor and add it to the list.
            T t = fromCursor(c);
            // Rows for which fromCursor returns null are skipped.
            if (t != null) {
                to.add(t);
            }

            if (!c.moveToNext()) {
                break;
            }
        }

        // Close the cursor
        c.close();

        // Return the list.
        return to;
    }

    /**
     * Inserts a new record into the table
     * 
     * @param value
     *            The data to insert
     * @return The row created, or -1 if there was an error
     */
    public synchronized long insert(T value) {
        long rowCreated = -1;

        if (value == null) {
            DebugLog.debugFormat(TAG,
                    "[%s] Attempting to Insert 1 item in Table, but Item is null",
                    getTableName());
            return rowCreated;
        }

        // An existing id turns this into an update, and the return value is then a count of
        // changed rows rather than a row id.
        if (exists(value.getId())) {
            DebugLog.debugFormat(TAG,
                    "[%s] Attempting to Insert 1 item in Table, but Primary Key exists. Updating instead",
                    getTableName());
            return update(value);
        }

        if (getDatabase() == null) {
            return rowCreated;
        }

        sTableLock.lock();
        try {
            mDatabase.beginTransaction();
            ContentValues values = toContentValues(value);

            // Empty or null values write nothing, but the transaction is still marked as done, so
            // -1 is returned without any error.
            if (values != null && values.size() > 0) {
                rowCreated = mDatabase.insert(getTableName(), null, values);
            }

            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
            DebugLog.debugFormat(TAG, "[%s] Inserted 1 item into Table", getTableName());

        } catch (Throwable exception) {
            DebugLog.error(TAG,
                    "[%s] Inserting item into Table failed with Exception %s",
                    getTableName(),
                    exception);
            // The transaction ends without being marked successful, so SQLite rolls back the
            // insert.
            mDatabase.endTransaction();
        } finally {
            sTableLock.unlock();
        }

        return rowCreated;
    }
    
    /**
     * Updates the data in the DB with the supplied value.
     * 
     * @param value
     *            the transport object to update
     * @return The number of rows affected, or -1 on failure.
     */
    public synchronized long update(T value) {
        long rowCreated = -1;

        if (value == null) {
            DebugLog.debugFormat(TAG,
                    "[%s] Attempting to Update 1 item in Table, but Item is null",
                    getTableName());
            return rowCreated;
        }

        // A missing id, including 0, turns this into an insert, and the return value is then the
        // new row id.
        if (!exists(value.getId())) {
            DebugLog.debugFormat(TAG,
                    "[%s] Attempting to Update 1 item in Table, but Primary Key does not exist. Inserting instead",
                    getTableName());
            return insert(value);
        }

        if (getDatabase() == null) {
            return rowCreated;
        }

        sTableLock.lock();
        try {
            mDatabase.beginTransaction();
            ContentValues values = toContentValues(value);

            if (values != null && values.size() > 0) {
                // Rows are matched by _id, so at most one row changes.
                rowCreated = mDatabase.update(getTableName(),
                        values,
                        PRIMARY_KEY + " = ?",
                        new String[] { String.valueOf(value.getId()) });
            }

            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
            DebugLog.debugFormat(TAG, "[%s] Updated 1 item in Table", getTableName());

        } catch (Throwable exception) {
            DebugLog.error(TAG,
                    "[%s] Updating item in Table failed with Exception %s",
                    getTableName(),
                    exception);
            mDatabase.endTransaction();
        } finally {
            sTableLock.unlock();
        }

        return rowCreated;
    }
    
    public void insertAll(List<T> data) {
        insertOrUpdateAll(data, false, null, null);
    }

    /**
     * Performs an insert on the database, where each value in the supplied
     * list is inserted as a row in the table.
     * 
     * All inserts are done within a single transaction.
     * 
     * If updateIfExists is specified and the record's id exists, an update
     * on the given lookup column is done instead.
     * 
     * @param data
     *            The transport objects to insert
     * @param updateIfExists
     *            Should we update the record if it exists
     * @param columnToLook
     *            The column to do a lookup on
     * @param keyExtractor
     *            An extractor to get the column from the object
     */
    public synchronized void insertOrUpdateAll(List<T> data,
            boolean updateIfExists,
            String columnToLook,
            KeyExtractor<T> keyExtractor) {
        if (data == null) {
            DebugLog.debugFormat(TAG,
                    "[%s] Attempting to Insert items into Table, but Item List is null",
                    getTableName());
            return;
        }

        if (getDatabase() == null) {
            return;
        }

        sTableLock.lock();
        try {
            // Start the transaction
            mDatabase.beginTransaction();

            // Insert all of the items
            if (!data.isEmpty()) {
                for (T item : data) {

                    ContentValues values = toContentValues(item);
                    if (values != null && values.size() > 0) {
                        // Only records whose _id already exists are updated, and the match is on
                        // columnToLook with the extracted key, not on _id; all other records are
                        // inserted.
                        if (updateIfExists && keyExtractor != null
                                && this.exists(item.getId())) {
                            mDatabase.update(getTableName(),
                                    values,
                                    columnToLook + " = ?",
                                    new String[] { keyExtractor.getKey(item) });
                        } else {
                            mDatabase.insert(getTableName(), null, values);
                        }
                    }
                }
            }
            // All rows are committed in one transaction, and any exception rolls all of them back.
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
            // The logged count is the size of the list, not the number of rows written.
            DebugLog.debugFormat(TAG,
                    "[%s] Inserted %d items(s) into Table",
                    getTableName(),
                    data.size());
        } catch (Throwable exception) {
            DebugLog.errorFormat(TAG,
                    "[%s] Inserting items into Table failed with Exception %s",
                    getTableName(),
                    Log.getStackTraceString(exception));
            mDatabase.endTransaction();
        } finally {
            sTableLock.unlock();
        }

    }

    /**
     * Removes all of the rows from the table
     */
    public synchronized void deleteAll() {
        String table = getTableName();

        if (getDatabase() == null) {
            DebugLog.errorFormat(TAG, "[%s] Attempting to Empty Table, but getDatabase returned null!", table);
            return;
        }

        sTableLock.lock();
        try {
            mDatabase.delete(getTableName(), null, null);
        } catch (Throwable exception) {
            DebugLog.errorFormat(TAG, "[%s] Emptying Table failed with Exception %s", table,
                    Log.getStackTraceString(exception));
            return;
        } finally {
            sTableLock.unlock();
        }

        DebugLog.debugFormat(TAG, "[%s] Emptied Table", table);
    }

    public synchronized boolean exists(long id) {
        // Id 0 is treated as never stored and always returns false, without a query.
        if (id != 0) {
            return count(PRIMARY_KEY + " = ?", new String[] { String.valueOf(id) }) > 0;
        }

        return false;
    }

    /**
     * Deletes an entity from the table
     * @param value
     *            The data to delete
     */
    public synchronized void delete(T value) {

        if (value == null) {
            DebugLog.debugFormat(TAG,
                    "[%s] Attempting to Delete 1 item from Table, but Item is null",
                    getTableName());
            return;
        }
        // Nothing happens when the id is not found.
        if (!exists(value.getId())) {
            DebugLog.debugFormat(TAG,
                    "[%s] Attempting to Delete 1 item from Table, but Item doesn't exist.",
                    getTableName());
            return;
        }
        if (getDatabase() == null) {
            return;
        }

        sTableLock.lock();
        try {
            mDatabase.beginTransaction();
            mDatabase.delete(getTableName(),
                    (PRIMARY_KEY + " = ?"),
                    new String[] { String.valueOf(value.getId()) });
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
            DebugLog.debugFormat(TAG, "[%s] Deleted 1 item from Table", getTableName());
        } catch (Throwable exception) {
            DebugLog.error(TAG,
                    "[%s] Deleting item from Table failed with Exception %s",
                    getTableName(),
                    exception);
            mDatabase.endTransaction();
        } finally {
            sTableLock.unlock();
        }
    }

    public synchronized void deleteByColumn(Column column, String value) {

        String selection = column.getColumnName() + " = ?";
        String[] args = new String[] { value };

        if (getDatabase() == null) {
            return;
        }

        sTableLock.lock();
        try {
            mDatabase.beginTransaction();
            int items = mDatabase.delete(getTableName(), selection, args);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
            DebugLog.debugFormat(TAG,
                    "[%s] Deleted %s item(s) from Table",
                    getTableName(),
                    items);
        } catch (Throwable exception) {
            DebugLog.error(TAG, "[%s] Deleting item(s) from Table failed with Exception %s", getTableName(), exception);
            mDatabase.endTransaction();
        } finally {
            sTableLock.unlock();
        }

    }

    /**
     * Gets the number of entries in the table.
     * 
     * @return The number of entries
     */
    public synchronized long count() {  
        return count(null, null);
    }
    
    public synchronized long count(String selection, String[] selectionArgs) {
        long count = 0;

        if (getDatabase() == null) {
            DebugLog.errorFormat(TAG, "[%s] Attempting to Get Count, but getDatabase returned null!", getTableName());
            return count;
        }

        // Counting loads the full result set through getCount instead of using COUNT(*).
        String countQuery = "SELECT  * FROM " + getTableName();
        if (!TextUtils.isEmpty(selection)) {
            // The selection is added to the query as raw text, so any values in it must go through
            // selectionArgs.
            countQuery += " WHERE " + selection;
        }
        Cursor cursor = mDatabase.rawQuery(countQuery, selectionArgs);
        count = cursor.getCount();
        cursor.close();
        DebugLog.debugFormat(TAG, "[%s] contains %d item(s)", getTableName(), count);

        return count;
    }

    /**
     * Fetches the Writable Database for this table.
     * 
     * @return The writable database, or null if the DatabaseHelper is null.
     */
    public synchronized SQLiteDatabase getDatabase() {

        // If the helper is null, this returns null every time.
        if (mDatabaseHelper == null) {
            DebugLog.error(TAG, "DatabaseHelper is null");
            return null;
        } else if (mDatabase != null) {
            return mDatabase;
        } else {
            // The writable database is opened once and kept for the life of this table object.
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }

        if (mDatabase == null) {
            DebugLog.error(TAG, "WritableDatabase is null");
            return null;
        }

        return mDatabase;
    }
}
