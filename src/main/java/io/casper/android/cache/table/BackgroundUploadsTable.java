package io.casper.android.cache.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.List;

import io.casper.android.database.base.Column;
import io.casper.android.database.base.ColumnType;
import io.casper.android.database.base.DatabaseRecord;
import io.casper.android.database.base.ValuesBuilder;
import io.casper.android.model.MediaItem;
import io.casper.android.snapchat.cache.CacheTable;

/**
 * Represents a table of the queued background uploads ({@link MediaItem}); both payloads are
 * stored as JSON.
 */
public class BackgroundUploadsTable extends CacheTable<MediaItem> {

    /**
     * One Gson instance per table, reused for every row written.
     */
    private Gson mGson = new Gson();

    @Override
    public ContentValues toContentValues(MediaItem object) {
        // Null in, null out: there are no ContentValues to insert for a null item.
        if (object == null) {
            return null;
        }

        ValuesBuilder builder = new ValuesBuilder();
        // Both payloads are written as JSON here and read back as raw strings through the payload
        // setters, so MediaItem does the parsing.
        builder.put(BackgroundUploadColumn.UPLOAD_PAYLOAD, mGson.toJson(object.getUploadMedia()));
        builder.put(BackgroundUploadColumn.SEND_PAYLOAD, mGson.toJson(object.getSendMedia()));
        builder.put(BackgroundUploadColumn.TIMESTAMP, object.getTimestamp());
        builder.put(BackgroundUploadColumn.STATE, object.getState());

        return builder.build();
    }

    @Override
    public DatabaseRecord readRecord(Cursor curs) {
        MediaItem item = new MediaItem();
        // Index 0 is the row id; the enum numbers must match the order of getColumns that follows
        // it.
        item.setId(curs.getLong(0));
        item.setUploadMediaPayload(curs.getString(BackgroundUploadColumn.UPLOAD_PAYLOAD.getColumnNumber()));
        item.setSendMediaPayload(curs.getString(BackgroundUploadColumn.SEND_PAYLOAD.getColumnNumber()));
        item.setTimestamp(curs.getLong(BackgroundUploadColumn.TIMESTAMP.getColumnNumber()));
        item.setState(curs.getInt(BackgroundUploadColumn.STATE.getColumnNumber()));

        return item;
    }

    @Override
    public String getTableName() {
        return "casper_background_uploads";
    }

    @Override
    public Column[] getColumns() {
        // The enum's declaration order gives the column order, which must agree with the numbers
        // readRecord reads by.
        return BackgroundUploadColumn.values();
    }

    public List<MediaItem> getAll() {
        return findAll();
    }

    /**
     * Created lazily once; synchronized so two threads never build two instances.
     */
    public static synchronized BackgroundUploadsTable getInstance() {
        if (sInstance == null) sInstance = new BackgroundUploadsTable();
        return sInstance;
    }

    /**
     * Column numbers start at 1 because cursor index 0 holds the row id.
     */
    public enum BackgroundUploadColumn implements Column {
        UPLOAD_PAYLOAD(1, "upload_payload", ColumnType.TEXT),
        SEND_PAYLOAD(2, "send_payload", ColumnType.TEXT),
        TIMESTAMP(3, "timestamp", ColumnType.LONG),
        STATE(4, "state", ColumnType.INTEGER);

        private int columnNumber;
        private String columnName;
        private ColumnType dataType;

        private BackgroundUploadColumn(int columnNumber, String columnName, ColumnType dataType) {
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

    private static BackgroundUploadsTable sInstance;
}
