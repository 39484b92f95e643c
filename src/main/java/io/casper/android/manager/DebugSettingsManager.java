package io.casper.android.manager;

import android.content.Context;

import org.json.JSONObject;

import io.casper.android.net.SafeJsonObject;
import io.casper.android.update.prefs.PreferenceStore;

/**
 * Keeps the debug settings, each a JSON object stored under its key.
 */
public class DebugSettingsManager extends PreferenceStore {

    private static final String PREFERENCE_DEBUG_SETTING = "pref_debug_setting:";

    public DebugSettingsManager(Context context) {
        super(context);
    }

    /**
     * @return the setting, an empty object when none is stored
     */
    public SafeJsonObject getDebugSetting(String key) {
        JSONObject jsonObject;
        try {
            // The key is, for example, "pref_debug_setting:foo". Stored text that is not valid
            // JSON also gives an empty object instead of throwing.
            jsonObject = new JSONObject(getString(PREFERENCE_DEBUG_SETTING + key, "{}"));
        } catch (Exception e) {
            jsonObject = new JSONObject();
        }
        return new SafeJsonObject(jsonObject);
    }

}
