package io.casper.android.net;

import org.json.JSONObject;

/**
 * Wraps a JSONObject so that lookups never throw: a missing or mistyped key gives false or the
 * empty string instead.
 */
public class SafeJsonObject {
    private JSONObject mJSONObject;

    public SafeJsonObject(JSONObject jsonObject) {
        this.mJSONObject = jsonObject;
    }

    public boolean getBoolean(String str) {
        boolean result = false;
        try {
            result = mJSONObject.getBoolean(str);
        } catch (Exception ignored) {
        }
        return result;
    }

    public String getString(String str) {
        String result = "";
        try {
            // JSONObject.getString converts non-string values, so a number 5 comes back as "5".
            result = mJSONObject.getString(str);
        } catch (Exception ignored) {
        }
        return result;
    }
}
