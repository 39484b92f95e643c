/*
 * Builds the ContentValues for one row through chained put calls keyed by each Column's name.
 * build returns the accumulated map. Booleans become 1 or 0, lists are converted to text by the
 * JsonSerializer, and null or empty strings are stored as an empty string.
 */
package io.casper.android.database.base;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.List;

import io.casper.android.util.JsonSerializer;

public final class ValuesBuilder{

    private ContentValues mContentValues;
    private JsonSerializer mJsonSerializer;

    public ValuesBuilder() {
        this(new JsonSerializer(), new ContentValues());
    }

    private ValuesBuilder(JsonSerializer jsonSerializer, ContentValues values) {
        mJsonSerializer = jsonSerializer;
        mContentValues = values;
    }

    public final ValuesBuilder put(Column column, String value) {
        // A null value is replaced with an empty string, so this overload never writes SQL NULL.
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        mContentValues.put(column.getColumnName(), value);
        return this;
    }

    public final ValuesBuilder put(Column column, boolean value) {
        mContentValues.put(column.getColumnName(), value ? 1 : 0);
        return this;
    }

    public final ValuesBuilder put(Column column, int value) {
        mContentValues.put(column.getColumnName(), value);
        return this;
    }

    public final ValuesBuilder put(Column column, long value) {
        mContentValues.put(column.getColumnName(), value);
        return this;
    }

    public final ValuesBuilder put(Column column, double value) {
        mContentValues.put(column.getColumnName(), value);
        return this;
    }

    public final ValuesBuilder put(Column column, List value) {
        mContentValues.put(column.getColumnName(), mJsonSerializer.toJson(value));
        return this;
    }

    /**
     * Returns the builder's own ContentValues instance, so any later put on this builder still
     * changes it.
     */
    public ContentValues build() {
        return mContentValues;
    }

}
