package io.casper.android.cache.table;

import io.casper.android.database.base.Column;
import io.casper.android.database.base.ColumnType;

/**
 * Represents a table of the users who added the active account, in the columns of
 * {@link FriendsTable}; the type of each row is the account's own relation to that user.
 */
public class AddedMeFriendsTable extends FriendsTable {

    @Override
    public String getTableName() {
        return "snapchat_added_me_friends";
    }

    /**
     * Keeps its own singleton; FriendsTable.getInstance returns a different object, for the other
     * table.
     */
    public static synchronized AddedMeFriendsTable getInstance() {
        if (sInstance == null) sInstance = new AddedMeFriendsTable();
        return sInstance;
    }

    /**
     * The columns that the requests page selects on.
     */
    public enum AddedMeFriendsType implements Column {
        /**
         * Reuses FriendsTable's TYPE column name and data type, so selecting on it here matches
         * the inherited column; the other columns come through getColumns.
         */
        TYPE(FriendListType.TYPE);

        private FriendListType column;

        private AddedMeFriendsType(FriendListType column) {
            this.column = column;
        }

        @Override
        public final ColumnType getDataType() {
            return column.getDataType();
        }

        @Override
        public final String getColumnName() {
            return column.getColumnName();
        }

        @Override
        public String getConstraints() {
            return null;
        }
    }

    private static AddedMeFriendsTable sInstance;
}
