/*
 * Maps Snap objects to and from rows of the snapchat_snaps table for the CacheTable base. The
 * base's DatabaseRecord overloads cast and delegate to toContentValues(Snap) and readRow, and both
 * use SnapColumn for column names and cursor positions. Writing copies sixteen fields into their
 * columns. Boolean fields are read back by comparing the stored integer with zero. getInstance
 * hands out a single shared table.
 */
package io.casper.android.cache.table;

import android.content.ContentValues;
import android.database.Cursor;

import io.casper.android.database.base.ColumnType;
import io.casper.android.database.base.Column;
import io.casper.android.database.base.DatabaseRecord;
import io.casper.android.database.base.ValuesBuilder;
import io.casper.android.api.model.Snap;
import io.casper.android.snapchat.cache.CacheTable;

/**
 * Represents a table of {@link Snap}.
 *
 */
public class SnapTable extends CacheTable {

    @Override
    public ContentValues toContentValues(DatabaseRecord object) {
        // Throws ClassCastException for any record that is not a Snap.
        return toContentValues((Snap) object);
    }

    @Override
    public DatabaseRecord readRecord(Cursor curs) {
        return readRow(curs);
    }

    @Override
    public String getTableName() {
        return "snapchat_snaps";
    }

    @Override
    public Column[] getColumns() {
        return SnapColumn.values();
    }

    public ContentValues toContentValues(Snap object) {
        // A null snap yields null instead of a row.
        if (object == null) {
            return null;
        }

        ValuesBuilder builder = new ValuesBuilder();
        builder.put(SnapColumn.ID, object.getSnapId());
        builder.put(SnapColumn.SENDER, object.getSender());
        builder.put(SnapColumn.RECIPIENT, object.getRecipient());
        builder.put(SnapColumn.TYPE, object.getType());
        builder.put(SnapColumn.STATE, object.getState());
        builder.put(SnapColumn.ZIPPED, object.isZipped());
        // longValue() unboxes the timestamp, so a snap with a null sent timestamp throws
        // NullPointerException here; the same holds for the last-interaction timestamp two lines
        // below.
        builder.put(SnapColumn.SENT_TIMESTAMP, object.getSentTimestamp().longValue());
        builder.put(SnapColumn.VIEW_TIME, object.getViewTime());
        builder.put(SnapColumn.LAST_INTERACTION_TIMESTAMP, object.getLastInteractionTimestamp().longValue());
        builder.put(SnapColumn.CLIENT_ID, object.getClientID());
        builder.put(SnapColumn.IS_SENT, object.isSent());
        builder.put(SnapColumn.IS_RECEIVED, object.isReceived());
        builder.put(SnapColumn.IS_VIEWED, object.isViewedOrScreenshot());
        builder.put(SnapColumn.IS_SCREENSHOT, object.isScreenshot());
        builder.put(SnapColumn.IS_REPLAYED, object.isReplayed());
        builder.put(SnapColumn.IS_BROADCAST, object.isBroadcast());

        return builder.build();
    }

    public final Snap readRow(Cursor curs) {
        Snap snap = new Snap();
        // Two setId overloads are used: cursor column 0 supplies the numeric row id, and the ID
        // column supplies the snap's string id.
        snap.setId(curs.getLong(0));
        snap.setId(curs.getString(SnapColumn.ID.getColumnNumber()));
        snap.setSender(curs.getString(SnapColumn.SENDER.getColumnNumber()));
        snap.setType(curs.getInt(SnapColumn.TYPE.getColumnNumber()));
        snap.setState(curs.getInt(SnapColumn.STATE.getColumnNumber()));
        // Boolean columns come back as integers; any non-zero value, such as 1, gives true, and 0
        // gives false.
        snap.setZipped(curs.getInt(SnapColumn.ZIPPED.getColumnNumber()) != 0);
        snap.setSentTimestamp(curs.getLong(SnapColumn.SENT_TIMESTAMP.getColumnNumber()));
        snap.setViewTime(curs.getInt(SnapColumn.VIEW_TIME.getColumnNumber()));
        snap.setLastInteractionTimestamp(curs.getLong(SnapColumn.LAST_INTERACTION_TIMESTAMP.getColumnNumber()));
        snap.setClientID(curs.getString(SnapColumn.CLIENT_ID.getColumnNumber()));
        snap.setReplayed(curs.getInt(SnapColumn.IS_REPLAYED.getColumnNumber()) != 0);
        snap.setBroadcast(curs.getInt(SnapColumn.IS_BROADCAST.getColumnNumber()) != 0);

        return snap;
    }

    /**
     * Lazily creates the shared table; synchronized so concurrent first calls still create only
     * one instance.
     */
    public static synchronized SnapTable getInstance() {
        if (sInstance == null) sInstance = new SnapTable();
        return sInstance;
    }

    /**
     * readRow uses these numbers directly as cursor indexes, running 1 to 16 because index 0 is
     * the row id; inserting or reordering a constant means renumbering so each number still
     * matches the cursor layout.
     */
    public enum SnapColumn implements Column {
        ID(1, "id", ColumnType.TEXT),
        SENDER(2, "sender", ColumnType.TEXT),
        RECIPIENT(3, "recipient", ColumnType.TEXT),
        TYPE(4, "type", ColumnType.INTEGER),
        STATE(5, "state", ColumnType.INTEGER),
        ZIPPED(6, "zipped", ColumnType.BOOLEAN),
        SENT_TIMESTAMP(7, "sent_timestamp", ColumnType.LONG),
        VIEW_TIME(8, "view_time", ColumnType.INTEGER),

        LAST_INTERACTION_TIMESTAMP(9, "last_interaction_timestamp", ColumnType.LONG),
        CLIENT_ID(10, "client_id", ColumnType.TEXT),
        IS_SENT(11, "is_sent", ColumnType.BOOLEAN),
        IS_RECEIVED(12, "is_received", ColumnType.BOOLEAN),
        IS_VIEWED(13, "is_viewed", ColumnType.BOOLEAN),
        IS_SCREENSHOT(14, "is_screenshot", ColumnType.BOOLEAN),
        IS_REPLAYED(15, "is_replayed", ColumnType.BOOLEAN),
        IS_BROADCAST(16, "is_broadcast", ColumnType.BOOLEAN);

        private int columnNumber;
        private String columnName;
        private ColumnType dataType;

        private SnapColumn(int columnNumber, String columnName, ColumnType dataType) {
            this.columnNumber = columnNumber;
            this.columnName = columnName;
            this.dataType = dataType;
        }

        @Override
        public final ColumnType getDataType() {
            return dataType;
        }

        public final int getColumnNumber() {
            return columnNumber;
        }

        @Override
        public final String getColumnName() {
            return columnName;
        }

        @Override
        public String getConstraints() {
            return null;
        }
    }

    private static SnapTable sInstance;
}
