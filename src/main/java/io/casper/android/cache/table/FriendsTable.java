package io.casper.android.cache.table;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import io.casper.android.api.model.Friend;
import io.casper.android.database.base.Column;
import io.casper.android.database.base.ColumnType;
import io.casper.android.database.base.DatabaseRecord;
import io.casper.android.database.base.ValuesBuilder;
import io.casper.android.snapchat.cache.CacheTable;

/**
 * Represents a table of the active account's {@link Friend}s. Every read makes new Friend
 * objects, so callers may change the ones they get.
 */
public class FriendsTable extends CacheTable<Friend> {

    @Override
    public ContentValues toContentValues(Friend object) {
        // Null in, null out: there are no ContentValues to insert for a null friend.
        if (object == null) {
            return null;
        }

        ValuesBuilder builder = new ValuesBuilder();
        builder.put(FriendListType.USER_ID, object.getUserID());
        builder.put(FriendListType.NAME, object.getName());
        builder.put(FriendListType.DISPLAY, object.getDisplay());
        builder.put(FriendListType.TYPE, object.getType());
        builder.put(FriendListType.DIRECTION, object.getDirection());
        builder.put(FriendListType.CAN_SEE_CUSTOM_STORIES, object.isCanSeeCustomStories());
        builder.put(FriendListType.IS_SHARED_STORY, object.isSharedStory());
        // Both timestamps are unboxed with longValue, so a null timestamp throws a
        // NullPointerException here.
        builder.put(FriendListType.TS, object.getTs().longValue());
        builder.put(FriendListType.REVERSE_TS, object.getReverseTs().longValue());
        builder.put(FriendListType.FRIENDMOJI_STRING, object.getFriendmojiString());

        return builder.build();
    }

    @Override
    public DatabaseRecord readRecord(Cursor curs) {
        Friend friend = new Friend();
        // Index 0 is the row id; every other index comes from the enum's column numbers.
        friend.setId(curs.getLong(0));
        friend.setUserID(curs.getString(FriendListType.USER_ID.getColumnNumber()));
        friend.setName(curs.getString(FriendListType.NAME.getColumnNumber()));
        friend.setDisplay(curs.getString(FriendListType.DISPLAY.getColumnNumber()));
        friend.setType(curs.getInt(FriendListType.TYPE.getColumnNumber()));
        friend.setDirection(curs.getString(FriendListType.DIRECTION.getColumnNumber()));
        // Booleans come back as ints; any non-zero value counts as true.
        friend.setCanSeeCustomStories(curs.getInt(FriendListType.CAN_SEE_CUSTOM_STORIES.getColumnNumber()) != 0);
        friend.setSharedStory(curs.getInt(FriendListType.IS_SHARED_STORY.getColumnNumber()) != 0);
        friend.setTs(curs.getLong(FriendListType.TS.getColumnNumber()));
        friend.setReverseTs(curs.getLong(FriendListType.REVERSE_TS.getColumnNumber()));
        friend.setFriendmojiString(curs.getString(FriendListType.FRIENDMOJI_STRING.getColumnNumber()));

        return friend;
    }

    @Override
    public String getTableName() {
        return "snapchat_friends";
    }

    @Override
    public Column[] getColumns() {
        return FriendListType.values();
    }

    /**
     * @return the friend with this username, or null
     */
    public Friend getFriend(String name) {
        // Several rows with the same name return the first the query yields; no rows give null.
        List<Friend> friends = findByColumn(FriendListType.NAME, name);
        return friends.isEmpty() ? null : friends.get(0);
    }

    public List<Friend> getFriends() {
        return findAll();
    }

    /**
     * The value is passed as a string even for INTEGER columns such as TYPE; any Column, including
     * AddedMeFriendsType.TYPE, can be used.
     */
    public List<Friend> getFriendsWhere(Column column, String value) {
        return findByColumn(column, value);
    }

    public List<Friend> getFriendsWhereNot(Column column, String value) {
        return findByColumnNotEqual(column, value);
    }

    /**
     * Counts all rows of this table, not only mutual friends.
     */
    public long getFriendCount() {
        return count();
    }

    /**
     * Created lazily once; AddedMeFriendsTable keeps its own instance, so this never returns the
     * subclass.
     */
    public static synchronized FriendsTable getInstance() {
        if (sInstance == null) sInstance = new FriendsTable();
        return sInstance;
    }

    /**
     * Column numbers start at 1 because cursor index 0 holds the row id.
     */
    public enum FriendListType implements Column {
        /**
         * Numbers must follow declaration order, because getColumns returns values() and
         * readRecord reads by number; NAME at 2 is the username getFriend searches.
         */
        USER_ID(1, "user_id", ColumnType.TEXT),
        NAME(2, "name", ColumnType.TEXT),
        DISPLAY(3, "display", ColumnType.TEXT),
        TYPE(4, "type", ColumnType.INTEGER),
        DIRECTION(5, "direction", ColumnType.TEXT),
        CAN_SEE_CUSTOM_STORIES(6, "can_see_custom_stories", ColumnType.BOOLEAN),
        IS_SHARED_STORY(7, "is_shared_story", ColumnType.BOOLEAN),
        TS(8, "ts", ColumnType.LONG),
        REVERSE_TS(9, "reverse_ts", ColumnType.LONG),
        FRIENDMOJI_STRING(10, "friendmoji_string", ColumnType.TEXT);

        private int columnNumber;
        private String columnName;
        private ColumnType dataType;

        private FriendListType(int columnNumber, String columnName, ColumnType dataType) {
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

    private static FriendsTable sInstance;
}
