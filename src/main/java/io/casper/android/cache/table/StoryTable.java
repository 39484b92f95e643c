/*
 * Maps Story objects to and from rows of the snapchat_stories table for the CacheTable base. The
 * base calls the DatabaseRecord overloads, which cast and forward to toContentValues(Story) and
 * readRow. StoryColumn fixes the name, declared type and cursor index of each of the fifteen
 * columns. Media id, key and iv values are stored and read back as strings. Boolean flags are read
 * as integers compared with zero, and getInstance shares a single table.
 */
package io.casper.android.cache.table;

import android.content.ContentValues;
import android.database.Cursor;

import io.casper.android.database.base.ColumnType;
import io.casper.android.database.base.Column;
import io.casper.android.database.base.DatabaseRecord;
import io.casper.android.database.base.ValuesBuilder;
import io.casper.android.api.model.Story;
import io.casper.android.snapchat.cache.CacheTable;

/**
 * Represents a table of {@link Story}.
 *
 */
public class StoryTable extends CacheTable {

    @Override
    public ContentValues toContentValues(DatabaseRecord object) {
        // Throws ClassCastException if the record is not a Story.
        return toContentValues((Story) object);
    }

    @Override
    public DatabaseRecord readRecord(Cursor curs) {
        return readRow(curs);
    }

    @Override
    public String getTableName() {
        return "snapchat_stories";
    }

    @Override
    public Column[] getColumns() {
        return StoryColumn.values();
    }

    public ContentValues toContentValues(Story object) {
        // A null story yields null rather than a row.
        if (object == null) {
            return null;
        }

        ValuesBuilder builder = new ValuesBuilder();
        builder.put(StoryColumn.ID, object.getStoryId());
        builder.put(StoryColumn.USERNAME, object.getUsername());
        builder.put(StoryColumn.CLIENT_ID, object.getClientId());
        // The timestamp and time left are both unboxed with longValue(), so a null in either
        // throws NullPointerException.
        builder.put(StoryColumn.TIMESTAMP, object.getTimestamp().longValue());
        builder.put(StoryColumn.MEDIA_ID, object.getMediaId());
        builder.put(StoryColumn.MEDIA_KEY, object.getMediaKey());
        builder.put(StoryColumn.MEDIA_IV, object.getMediaIv());
        builder.put(StoryColumn.THUMBNAIL_IV, object.getThumbnailIv());
        builder.put(StoryColumn.MEDIA_TYPE, object.getMediaType());
        builder.put(StoryColumn.TIME, object.getTime());
        builder.put(StoryColumn.CAPTION_TEXT_DISPLAY, object.getCaptionTextDisplay());
        builder.put(StoryColumn.ZIPPED, object.isZipped());
        builder.put(StoryColumn.TIME_LEFT, object.getTimeLeft().longValue());
        builder.put(StoryColumn.NEEDS_AUTH, object.isNeedsAuth());
        builder.put(StoryColumn.IS_SHARED, object.isShared());

        return builder.build();
    }

    public final Story readRow(Cursor curs) {
        Story story = new Story();
        // The numeric row id comes from index 0; the next line uses the String overload of setId
        // to set the story id from the ID column.
        story.setId(curs.getLong(0));
        story.setId(curs.getString(StoryColumn.ID.getColumnNumber()));
        story.setUsername(curs.getString(StoryColumn.USERNAME.getColumnNumber()));
        story.setClientId(curs.getString(StoryColumn.CLIENT_ID.getColumnNumber()));
        story.setTimestamp(curs.getLong(StoryColumn.TIMESTAMP.getColumnNumber()));
        story.setMediaId(curs.getString(StoryColumn.MEDIA_ID.getColumnNumber()));
        story.setMediaKey(curs.getString(StoryColumn.MEDIA_KEY.getColumnNumber()));
        story.setMediaIv(curs.getString(StoryColumn.MEDIA_IV.getColumnNumber()));
        story.setThumbnailIv(curs.getString(StoryColumn.THUMBNAIL_IV.getColumnNumber()));
        story.setMediaType(curs.getInt(StoryColumn.MEDIA_TYPE.getColumnNumber()));
        story.setTime(curs.getDouble(StoryColumn.TIME.getColumnNumber()));
        story.setCaptionTextDisplay(curs.getString(StoryColumn.CAPTION_TEXT_DISPLAY.getColumnNumber()));
        // Flags come back as integers: 1 gives true and 0 gives false. The needsAuth and shared
        // flags below follow the same rule.
        story.setZipped(curs.getInt(StoryColumn.ZIPPED.getColumnNumber()) != 0);
        story.setTimeLeft(curs.getLong(StoryColumn.TIME_LEFT.getColumnNumber()));
        story.setNeedsAuth(curs.getInt(StoryColumn.NEEDS_AUTH.getColumnNumber()) != 0);
        story.setShared(curs.getInt(StoryColumn.IS_SHARED.getColumnNumber()) != 0);

        return story;
    }

    /**
     * Lazily creates the shared table; synchronized so concurrent first calls still create only
     * one instance.
     */
    public static synchronized StoryTable getInstance() {
        if (sInstance == null) sInstance = new StoryTable();
        return sInstance;
    }

    /**
     * readRow uses these numbers as cursor indexes 1 to 15, with index 0 taken by the row id, so a
     * new column needs the next free number and a matching cursor position.
     */
    public enum StoryColumn implements Column {
        ID(1, "id", ColumnType.TEXT),
        USERNAME(2, "username", ColumnType.TEXT),
        CLIENT_ID(3, "client_id", ColumnType.TEXT),
        TIMESTAMP(4, "timestamp", ColumnType.LONG),
        MEDIA_ID(5, "media_id", ColumnType.TEXT),
        MEDIA_KEY(6, "media_key", ColumnType.TEXT),
        MEDIA_IV(7, "media_iv", ColumnType.TEXT),
        THUMBNAIL_IV(8, "thumbnail_iv", ColumnType.TEXT),
        MEDIA_TYPE(9, "media_type", ColumnType.INTEGER),
        TIME(10, "time", ColumnType.INTEGER),
        CAPTION_TEXT_DISPLAY(11, "caption_text_display", ColumnType.TEXT),
        ZIPPED(12, "zipped", ColumnType.BOOLEAN),
        TIME_LEFT(13, "time_left", ColumnType.LONG),
        NEEDS_AUTH(14, "needs_auth", ColumnType.BOOLEAN),
        IS_SHARED(15, "is_shared", ColumnType.BOOLEAN);

        private int columnNumber;
        private String columnName;
        private ColumnType dataType;

        private StoryColumn(int columnNumber, String columnName, ColumnType dataType) {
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

    private static StoryTable sInstance;
}
