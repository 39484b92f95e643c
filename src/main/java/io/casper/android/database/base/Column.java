/*
 * Describes one table column: its name, its SQL type, and any extra constraint text.
 */
package io.casper.android.database.base;

public interface Column {
    public ColumnType getDataType();

    public String getColumnName();

    public String getConstraints();
}
