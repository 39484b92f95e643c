/*
 * Maps Account objects to and from rows of the casper_snapchat_accounts table. toContentValues
 * turns an account into column values for writing, and readAccount, reached through fromCursor,
 * rebuilds one from a cursor row. The AccountColumn enum supplies each column's name, type and the
 * cursor position the reader depends on. One shared instance comes from getInstance, and username
 * lookups go through the inherited findByColumn.
 */
package io.casper.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import io.casper.android.database2.CasperDatabaseTable;
import io.casper.android.database.base.Column;
import io.casper.android.database.base.ColumnType;
import io.casper.android.database.base.DatabaseRecord;
import io.casper.android.database.base.ValuesBuilder;
import io.casper.android.model.Account;

import java.util.List;

public class AccountTable extends CasperDatabaseTable<Account> {

    /**
     * readAccount treats each constant's number as a cursor position and reads the row id from
     * position 0, so the numbers start at 1 and must match the column order the query returns, or
     * fields get filled from the wrong columns.
     */
    public enum AccountColumn implements Column {
        USERNAME(1, "username", ColumnType.TEXT),
        EMAIL(2, "email", ColumnType.TEXT),
        PASSWORD(3, "password", ColumnType.TEXT),
        AUTH_TOKEN(4, "auth_token", ColumnType.TEXT),
        ADDED_FRIENDS_TIMESTAMP(5, "added_friends_timestamp", ColumnType.LONG),
        QR_PATH(6, "qr_path", ColumnType.TEXT);

        private String columnName;
        private ColumnType dataType;
        private int columnNumber;

        AccountColumn(int columnNumber, String columnName, ColumnType dataType) {
            this.columnNumber = columnNumber;
            this.columnName = columnName;
            this.dataType = dataType;
        }

        @Override
        public final ColumnType getDataType() {
            return this.dataType;
        }

        public final int getColumnNumber() {
            return this.columnNumber;
        }

        @Override
        public final String getColumnName() {
            return this.columnName;
        }

        @Override
        public String getConstraints() {
            return null;
        }
    }

    /**
     * Created lazily by the synchronized getInstance and never cleared afterwards.
     */
    private static AccountTable sInstance;

    @Override
    public String getTableName() {
        return "casper_snapchat_accounts";
    }

    @Override
    public Column[] getColumns() {
        // Declaration order of the enum gives the column list, with USERNAME first.
        return AccountColumn.values();
    }

    public ContentValues toContentValues(Account account) {
        // A null account yields null rather than an empty set of values, so callers must handle
        // that result.
        if (account == null) {
            return null;
        }

        ValuesBuilder builder = new ValuesBuilder();
        builder.put(AccountColumn.USERNAME, account.getUsername());
        builder.put(AccountColumn.EMAIL, account.getEmail());
        builder.put(AccountColumn.PASSWORD, account.getPassword());
        builder.put(AccountColumn.AUTH_TOKEN, account.getAuthToken());
        // The timestamp is a primitive long, so an account that never set it stores 0 rather than
        // null.
        builder.put(AccountColumn.ADDED_FRIENDS_TIMESTAMP, account.getAddedFriendsTimestamp());
        builder.put(AccountColumn.QR_PATH, account.getQrPath());
        return builder.build();
    }

    /**
     * Expects the cursor to be already positioned on a row. The id comes from position 0 and each
     * field from its column's number, so a projection in another order would put data in the wrong
     * fields.
     */
    public final Account readAccount(Cursor cursor) {
        Account account = new Account();
        account.setId(cursor.getLong(0));
        account.setUsername(cursor.getString(AccountColumn.USERNAME.getColumnNumber()));
        account.setEmail(cursor.getString(AccountColumn.EMAIL.getColumnNumber()));
        account.setPassword(cursor.getString(AccountColumn.PASSWORD.getColumnNumber()));
        account.setAuthToken(cursor.getString(AccountColumn.AUTH_TOKEN.getColumnNumber()));
        account.setAddedFriendsTimestamp(cursor.getLong(AccountColumn.ADDED_FRIENDS_TIMESTAMP.getColumnNumber()));
        account.setQrPath(cursor.getString(AccountColumn.QR_PATH.getColumnNumber()));
        return account;
    }

    /**
     * Synchronized so that two threads calling at once cannot each create their own instance.
     */
    public static synchronized AccountTable getInstance() {
        if (sInstance == null) {
            sInstance = new AccountTable();
        }
        return sInstance;
    }

    /**
     * When several rows share a username, the first one returned wins; with no match the result is
     * null.
     */
    public Account findByUsername(String username) {
        List<Account> accounts = findByColumn(AccountColumn.USERNAME, username);
        return accounts.size() > 0 ? accounts.get(0) : null;
    }

    @Override
    public Account fromCursor(Cursor cursor) {
        // Lets the inherited finders, such as findByColumn used above, build Account objects.
        return readAccount(cursor);
    }
}
