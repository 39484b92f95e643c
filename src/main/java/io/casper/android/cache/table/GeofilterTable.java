/*
 * Maps SnapFilter objects to and from rows of the snapchat_geofilters table, on top of the shared
 * CacheTable base. The base calls the DatabaseRecord overloads, which cast and forward to the
 * typed toContentValues and readRow. GeofilterColumn supplies the column names, types and cursor
 * positions that both directions rely on. The position list is rebuilt from its column by JSON
 * parsing with a JsonSerializer, and one table instance is shared through getInstance.
 */
package io.casper.android.cache.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;

import io.casper.android.database.base.ColumnType;
import io.casper.android.database.base.Column;
import io.casper.android.database.base.DatabaseRecord;
import io.casper.android.database.base.ValuesBuilder;
import io.casper.android.api.model.SnapFilter;
import io.casper.android.snapchat.cache.CacheTable;
import io.casper.android.util.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a table of {@link SnapFilter}.
 */
public class GeofilterTable extends CacheTable {

    /**
     * Used by readRow to turn the position column's JSON text back into a list of strings.
     */
    private JsonSerializer mJsonSerializer = new JsonSerializer();

    @Override
    public ContentValues toContentValues(DatabaseRecord object) {
        // Throws ClassCastException if the base passes a record that is not a SnapFilter.
        return toContentValues((SnapFilter) object);
    }

    @Override
    public DatabaseRecord readRecord(Cursor curs) {
        return readRow(curs);
    }

    @Override
    public String getTableName() {
        return "snapchat_geofilters";
    }

    @Override
    public Column[] getColumns() {
        return GeofilterColumn.values();
    }

    public ContentValues toContentValues(SnapFilter object) {
        // A null filter yields null ContentValues rather than an empty row.
        if (object == null) {
            return null;
        }

        ValuesBuilder builder = new ValuesBuilder();
        builder.put(GeofilterColumn.FILTER_ID, object.getFilterId());
        builder.put(GeofilterColumn.IMAGE, object.getImage());
        builder.put(GeofilterColumn.POSITION, object.getPosition());

        return builder.build();
    }

    public final SnapFilter readRow(Cursor curs) {
        SnapFilter geofilter = new SnapFilter();
        // Cursor column 0 holds the numeric row id, which is why the enum positions start at 1.
        geofilter.setId(curs.getLong(0));
        geofilter.setFilterId(curs.getString(GeofilterColumn.FILTER_ID.getColumnNumber()));
        geofilter.setImage(curs.getString(GeofilterColumn.IMAGE.getColumnNumber()));

        // The anonymous TypeToken subclass keeps the List<String> element type at runtime, which
        // erasure would otherwise drop, so the parser can build a typed list.
        Type collectionType = new TypeToken<List<String>>() {
        }.getType();
        List<String> position = (List<String>) mJsonSerializer.fromJson(curs.getString(GeofilterColumn.POSITION.getColumnNumber()),
                collectionType, true);
        // A null parse result becomes an empty list, so callers reading the position never see
        // null.
        if (position == null) {
            position = new ArrayList<>();
        }
        geofilter.setPosition(position);
        return geofilter;
    }

    /**
     * @return every stored geofilter, in insertion order.
     */
    @SuppressWarnings("unchecked")
    public List<SnapFilter> getAllGeoFilters() {
        return (List<SnapFilter>) findAll();
    }

    /**
     * Lazily creates the one shared table; synchronized so two threads calling at once cannot each
     * build an instance.
     */
    public static synchronized GeofilterTable getInstance() {
        if (sInstance == null) sInstance = new GeofilterTable();
        return sInstance;
    }

    /**
     * readRow passes getColumnNumber straight to the cursor as an index, so each number must match
     * that column's position in the cursor, after the id at 0.
     */
    public enum GeofilterColumn implements Column {
        FILTER_ID(1, "filter_id", ColumnType.TEXT),
        IMAGE(2, "image", ColumnType.TEXT),
        POSITION(3, "position", ColumnType.TEXT);

        private int columnNumber;
        private String columnName;
        private ColumnType dataType;

        private GeofilterColumn(int columnNumber, String columnName, ColumnType dataType) {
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

    private static GeofilterTable sInstance;
}
