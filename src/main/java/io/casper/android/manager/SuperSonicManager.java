package io.casper.android.manager;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import io.casper.android.api.addons.FreeAddon;
import io.casper.android.api.addons.FreeAddonsConfig;
import io.casper.android.update.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the offerwall settings of {@link FreeAddonsConfig} and the local credits balance.
 */
public class SuperSonicManager extends PreferenceStore {

    private static final String PREFERENCE_SUPERSONIC_ENABLED       = "pref_supersonic_enabled";
    private static final String PREFERENCE_SUPERSONIC_APP_KEY       = "pref_supersonic_app_key";
    private static final String PREFERENCE_SUPERSONIC_FREE_ADDONS   = "pref_supersonic_free_addons";
    private static final String PREFERENCE_SUPERSONIC_CREDITS       = "pref_supersonic_credits";

    public SuperSonicManager(Context context) {
        super(context);
    }

    public void applyFreeAddonsConfig(FreeAddonsConfig config) {
        setBoolean(PREFERENCE_SUPERSONIC_ENABLED, config.isEnabled());
        setString(PREFERENCE_SUPERSONIC_APP_KEY, config.getAppKey());
        List<FreeAddon> freeAddons = config.getFreeAddons();
        // A config without free add-ons passes null here, and getFreeAddons then gives an empty
        // list.
        setString(PREFERENCE_SUPERSONIC_FREE_ADDONS, freeAddons == null ? null : mJsonSerializer.toJson(freeAddons));
    }

    public boolean isEnabled() {
        return getBoolean(PREFERENCE_SUPERSONIC_ENABLED, false);
    }

    public String getAppKey() {
        return getString(PREFERENCE_SUPERSONIC_APP_KEY, null);
    }

    /**
     * @return the free add-ons, never null.
     */
    @SuppressWarnings("unchecked")
    public List<FreeAddon> getFreeAddons() {
        String json = getString(PREFERENCE_SUPERSONIC_FREE_ADDONS, null);
        List<FreeAddon> freeAddons = null;
        if (json != null) {
            // The TypeToken carries the element type, so Gson builds FreeAddon objects rather than
            // maps.
            freeAddons = (List<FreeAddon>) mJsonSerializer.fromJson(json, new TypeToken<List<FreeAddon>>() {}.getType(), true);
        }
        return freeAddons == null ? new ArrayList<FreeAddon>() : freeAddons;
    }

    public long getCredits() {
        // The balance is only kept here on the device, and is 0 until set.
        return getLong(PREFERENCE_SUPERSONIC_CREDITS, 0);
    }

    public void setCredits(long credits) {
        setLong(PREFERENCE_SUPERSONIC_CREDITS, credits);
    }

}
