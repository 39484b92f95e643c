/*
 * Stores EndpointConfig objects in the casper_zelta table and looks them up by username and
 * endpoint. Writing records the cache duration and an absolute expiry time, and turns the header
 * and parameter maps into JSON text. Reading parses that JSON back into maps through the same
 * JsonSerializer. findEndpoint and deleteEndpoint are the lookup and removal calls, and both
 * synchronize on the shared instance from getInstance.
 */
package io.casper.android.cache.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;

import io.casper.android.auth.ios.model.settings.EndpointConfig;
import io.casper.android.database.base.ColumnType;
import io.casper.android.database.base.Column;
import io.casper.android.database.base.DatabaseRecord;
import io.casper.android.database.base.ValuesBuilder;
import io.casper.android.log.DebugLog;
import io.casper.android.snapchat.cache.CacheTable;
import io.casper.android.util.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a table of {@link EndpointConfig}.
 */
public class ZeltaTable extends CacheTable {

    /**
     * Shared by toContentValues and readRow, so the header and parameter maps go through one
     * serializer in both directions.
     */
    private JsonSerializer mJsonSerializer = new JsonSerializer();

    @Override
    public ContentValues toContentValues(DatabaseRecord object) {
        // Throws ClassCastException if the record is not an EndpointConfig.
        return toContentValues((EndpointConfig) object);
    }

    @Override
    public DatabaseRecord readRecord(Cursor curs) {
        return readRow(curs);
    }

    @Override
    public String getTableName() {
        return "casper_zelta";
    }

    @Override
    public Column[] getColumns() {
        return ZeltaColumn.values();
    }

    public ContentValues toContentValues(EndpointConfig object) {
        if (object == null) {
            return null;
        }

        ValuesBuilder builder = new ValuesBuilder();
        builder.put(ZeltaColumn.ENDPOINT, object.getEndpoint());
        builder.put(ZeltaColumn.CACHE_MILLIS, object.getCacheMillis());
        // The expiry is computed at write time: with cacheMillis of 60000 and a clock reading of
        // 1,000,000 ms, the stored value is 1,060,000. Saving the same config again therefore
        // moves the expiry forward.
        builder.put(ZeltaColumn.CACHE_UNTIL_TS, System.currentTimeMillis() + object.getCacheMillis());
        // Headers and params are kept as JSON text in TEXT columns, and readRow parses them back.
        builder.put(ZeltaColumn.HEADERS, mJsonSerializer.toJson(object.getHeaders()));
        builder.put(ZeltaColumn.PARAMS, mJsonSerializer.toJson(object.getParams()));
        builder.put(ZeltaColumn.USERNAME, object.getUsername());

        return builder.build();
    }

    public final EndpointConfig readRow(Cursor curs) {
        EndpointConfig endpointConfig = new EndpointConfig();
        endpointConfig.setId(curs.getLong(0));
        endpointConfig.setEndpoint(curs.getString(ZeltaColumn.ENDPOINT.getColumnNumber()));
        endpointConfig.setCacheMillis(curs.getLong(ZeltaColumn.CACHE_MILLIS.getColumnNumber()));
        endpointConfig.setCacheUntilTimestamp(curs.getLong(ZeltaColumn.CACHE_UNTIL_TS.getColumnNumber()));
        endpointConfig.setUsername(curs.getString(ZeltaColumn.USERNAME.getColumnNumber()));

        // The TypeToken keeps Map<String, String> at runtime, so both columns parse to string
        // maps.
        Type mapType = new TypeToken<Map<String, String>>() {
        }.getType();

        Map<String, String> headers = (Map<String, String>) mJsonSerializer.fromJson(curs.getString(ZeltaColumn.HEADERS.getColumnNumber()),
                mapType, true);
        Map<String, String> params = (Map<String, String>) mJsonSerializer.fromJson(curs.getString(ZeltaColumn.PARAMS.getColumnNumber()),
                mapType, true);

        // Null parse results become empty maps, so callers can use the headers and params without
        // null checks.
        if (headers == null) {
            headers = new HashMap<>();
        }

        if (params == null) {
            params = new HashMap<>();
        }

        endpointConfig.setHeaders(headers);
        endpointConfig.setParams(params);

        return endpointConfig;
    }

    /**
     * Matches on both username and endpoint. If several rows match, the first in the returned list
     * wins, and an empty result gives null.
     */
    public synchronized EndpointConfig findEndpoint(String username, String endpoint) {
        DebugLog.debugFormat(TAG, "Checking Database for ZeltaEndpoint[username=%s, endpoint=%s]", username, endpoint);

        List<EndpointConfig> list = findByColumns(new Column[]{ZeltaColumn.USERNAME, ZeltaColumn.ENDPOINT}, new String[]{username, endpoint});
        return list.size() >= 1 ? list.get(0) : null;
    }

    /**
     * Only the endpoint is passed as the match, so the username plays no part in which rows are
     * removed.
     */
    public synchronized void deleteEndpoint(String endpoint) {
        DebugLog.debugFormat(TAG, "Deleting ZeltaEndpoint: %s", endpoint);

        deleteByColumn(ZeltaColumn.ENDPOINT, endpoint);
    }

    /**
     * Lazily creates the shared table; synchronized so concurrent first calls cannot create two.
     */
    public static synchronized ZeltaTable getInstance() {
        if (sInstance == null) sInstance = new ZeltaTable();
        return sInstance;
    }

    private static final String TAG = "ZeltaTable";

    /**
     * readRow uses these numbers as cursor indexes, with index 0 holding the row id, so they must
     * match the cursor's column order.
     */
    public enum ZeltaColumn implements Column {
        ENDPOINT(1, "endpoint", ColumnType.TEXT),
        CACHE_MILLIS(2, "cache_millis", ColumnType.LONG),
        CACHE_UNTIL_TS(3, "cache_until_ts", ColumnType.LONG),
        HEADERS(4, "headers", ColumnType.TEXT),
        PARAMS(5, "params", ColumnType.TEXT),
        USERNAME(6, "username", ColumnType.TEXT);

        private int columnNumber;
        private String columnName;
        private ColumnType dataType;

        private ZeltaColumn(int columnNumber, String columnName, ColumnType dataType) {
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

    private static ZeltaTable sInstance;
}
