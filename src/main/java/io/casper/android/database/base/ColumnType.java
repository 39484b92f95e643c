/*
 * Maps column kinds to SQLite type names. LONG and BOOLEAN are both stored as INTEGER, and
 * toString returns that SQL name.
 */
package io.casper.android.database.base;

public enum ColumnType {

    TEXT("TEXT"),
    INTEGER("INTEGER"),
    LONG("INTEGER"),
    BOOLEAN("INTEGER");

    private String value;

    ColumnType(String value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return value;
    }
}
