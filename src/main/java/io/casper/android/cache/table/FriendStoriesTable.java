package io.casper.android.cache.table;

import android.content.ContentValues;
import android.database.Cursor;

import io.casper.android.api.model.UserStory;
import io.casper.android.database.base.Column;
import io.casper.android.database.base.ColumnType;
import io.casper.android.database.base.DatabaseRecord;
import io.casper.android.snapchat.cache.CacheTable;

/**
 * Represents a table of friends' {@link UserStory} rows: the columns of {@link StoryTable} (so it
 * is queried with {@link StoryTable.StoryColumn}) followed by the viewed flag and flushable id.
 */
public class FriendStoriesTable extends CacheTable<UserStory> {

    @Override
    public ContentValues toContentValues(UserStory userStory) {
        // Starts from StoryTable's values for the story and adds this table's two columns, so both
        // tables share the story column names.
        ContentValues values = StoryTable.getInstance().toContentValues(userStory.getStory());
        values.put(FriendStoryColumn.VIEWED.getColumnName(), userStory.isViewed());
        values.put(FriendStoryColumn.FLUSHABLE_STORY_ID.getColumnName(), userStory.getFlushableStoryId());
        return values;
    }

    @Override
    public DatabaseRecord readRecord(Cursor curs) {
        UserStory userStory = new UserStory();
        userStory.setId(curs.getLong(0));
        // StoryTable reads the story from the same cursor positions, which only works because its
        // columns come first in this table.
        userStory.setStory(StoryTable.getInstance().readRow(curs));
        // BOOLEAN is read back as an int; any non-zero value counts as viewed.
        userStory.setViewed(curs.getInt(FriendStoryColumn.VIEWED.getColumnNumber()) != 0);
        userStory.setFlushableStoryId(curs.getString(FriendStoryColumn.FLUSHABLE_STORY_ID.getColumnNumber()));
        return userStory;
    }

    @Override
    public String getTableName() {
        return "snapchat_friend_stories";
    }

    @Override
    public Column[] getColumns() {
        // Story columns fill numbers 1 to 15 and this table's follow as 16 and 17: 15 + 2 = 17
        // columns after the row id.
        StoryTable.StoryColumn[] storyColumns = StoryTable.StoryColumn.values();
        FriendStoryColumn[] ownColumns = FriendStoryColumn.values();
        Column[] columns = new Column[storyColumns.length + ownColumns.length];
        System.arraycopy(storyColumns, 0, columns, 0, storyColumns.length);
        System.arraycopy(ownColumns, 0, columns, storyColumns.length, ownColumns.length);
        return columns;
    }

    public static synchronized FriendStoriesTable getInstance() {
        if (sInstance == null) sInstance = new FriendStoriesTable();
        return sInstance;
    }

    /**
     * The columns after StoryTable's last one (number 15).
     */
    public enum FriendStoryColumn implements Column {
        /**
         * If StoryTable gains a column, these numbers have to move up by one each.
         */
        VIEWED(16, "viewed", ColumnType.BOOLEAN),
        FLUSHABLE_STORY_ID(17, "flushable_story_id", ColumnType.TEXT);

        private int columnNumber;
        private String columnName;
        private ColumnType dataType;

        private FriendStoryColumn(int columnNumber, String columnName, ColumnType dataType) {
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

    private static FriendStoriesTable sInstance;
}
