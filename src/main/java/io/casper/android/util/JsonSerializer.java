package io.casper.android.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import io.casper.android.log.DebugLog;

/**
 * Turns objects into JSON text and back with Gson.
 */
public class JsonSerializer {

    private static final String TAG = "JsonSerializer";

    private Gson mGson = new Gson();

    public String toJson(Object object) {
        return mGson.toJson(object);
    }

    /**
     * Reads json as the given type. Null json gives null. Unreadable json gives null when
     * nullOnError is set, and otherwise throws the JsonParseException.
     */
    public Object fromJson(String json, Type type, boolean nullOnError) {
        try {
            // Also catches JsonSyntaxException, which extends JsonParseException; other runtime
            // exceptions from Gson pass through whatever nullOnError says.
            return mGson.fromJson(json, type);
        } catch (JsonParseException e) {
            if (!nullOnError) {
                // Rethrows the same exception, so callers keep Gson's message and cause.
                throw e;
            }
            DebugLog.errorWithMessage(TAG, "Reading JSON failed", e);
            return null;
        }
    }
}
