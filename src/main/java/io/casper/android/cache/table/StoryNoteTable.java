/*
 * Maps StoryViewer objects to and from rows of the snapchat_story_notes table, covering a viewer
 * name, a screenshot flag and a timestamp. The CacheTable base calls the DatabaseRecord overloads,
 * which cast and delegate to the typed methods. StoryNoteColumn gives each column's name, type and
 * cursor index. One shared table comes from getInstance.
 */
package io.casper.android.cache.table;

import android.content.ContentValues;
import android.database.Cursor;

import io.casper.android.database.base.ColumnType;
import io.casper.android.database.base.Column;
import io.casper.android.database.base.DatabaseRecord;
import io.casper.android.database.base.ValuesBuilder;
import io.casper.android.api.model.StoryViewer;
import io.casper.android.snapchat.cache.CacheTable;

/**
 * Represents a table of {@link StoryViewer}.
 *
 */
public class StoryNoteTable extends CacheTable {
    @Override
    public ContentValues toContentValues(DatabaseRecord object) {
        // Throws ClassCastException if the record is not a StoryViewer.
        return toContentValues((StoryViewer) object);
    }

    @Override
    public DatabaseRecord readRecord(Cursor cursor) {
        return readRow(cursor);
    }

    @Override
    public String getTableName() {
        return "snapchat_story_notes";
    }

    @Override
    public Column[] getColumns() {
        return StoryNoteColumn.values();
    }

    public ContentValues toContentValues(StoryViewer object) {
        // Null input gives null, not an empty row.
        if (object == null) {
            return null;
        }

        ValuesBuilder builder = new ValuesBuilder();
        builder.put(StoryNoteColumn.VIEWER, object.getViewer());
        builder.put(StoryNoteColumn.IS_SCREENSHOT, object.isScreenshotted());
        // Unboxing with longValue() makes a null timestamp throw NullPointerException.
        builder.put(StoryNoteColumn.TIMESTAMP, object.getTimestamp().longValue());

        return builder.build();
    }

    public final StoryViewer readRow(Cursor curs) {
        StoryViewer viewer = new StoryViewer();
        // Index 0 is the numeric row id; the three mapped columns follow at indexes 1 to 3.
        viewer.setId(curs.getLong(0));
        viewer.setViewer(curs.getString(StoryNoteColumn.VIEWER.getColumnNumber()));
        // The flag is stored as an integer; any non-zero value reads back as true.
        viewer.setScreenshotted(curs.getInt(StoryNoteColumn.IS_SCREENSHOT.getColumnNumber()) != 0);
        viewer.setTimestamp(curs.getLong(StoryNoteColumn.TIMESTAMP.getColumnNumber()));

        return viewer;
    }

    /**
     * Lazily creates the shared table; synchronized so concurrent first calls cannot create two.
     */
    public static synchronized StoryNoteTable getInstance() {
        if (sInstance == null) sInstance = new StoryNoteTable();
        return sInstance;
    }

    /**
     * readRow uses these numbers as cursor indexes, so they must stay in step with the cursor's
     * column order.
     */
    public enum StoryNoteColumn implements Column {
        VIEWER(1, "viewer", ColumnType.TEXT),
        IS_SCREENSHOT(2, "is_screenshot", ColumnType.BOOLEAN),
        TIMESTAMP(3, "timestamp", ColumnType.LONG);

        private int columnNumber;
        private String columnName;
        private ColumnType dataType;

        private StoryNoteColumn(int columnNumber, String columnName, ColumnType dataType) {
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

    private static StoryNoteTable sInstance;
}
