package io.casper.android.manager;

import android.content.Context;

import io.casper.android.update.prefs.PreferenceStore;

import java.util.List;

/**
 * Records which add-ons are owned, either bought (the purchases check hands the server's list to
 * {@link #enableAddons(List)}) or redeemed with credits. An add-on is off until it is recorded.
 */
public class AddonManager extends PreferenceStore {

    private static final String PREFERENCE_ADDON_PREFIX = "pref_addon_";

    // Add-on ids, the same names as the add-on keys of the routing config.
    public static final String ADDON_REMOVE_ADVERTISEMENTS  = "remove_advertisements";
    public static final String ADDON_MULTIPLE_ACCOUNTS      = "multiple_accounts";
    public static final String ADDON_SLIDE_FILTERS          = "slide_filters";

    public AddonManager(Context context) {
        super(context);
    }

    public boolean isAddonEnabled(String addon) {
        // The key is, for example, "pref_addon_slide_filters"; an add-on that was never set reads
        // as false.
        return getBoolean(PREFERENCE_ADDON_PREFIX + addon, false);
    }

    public void setAddonEnabled(String addon, boolean enabled) {
        setBoolean(PREFERENCE_ADDON_PREFIX + addon, enabled);
    }

    /**
     * Enables every add-on in the list; add-ons not in it keep their state.
     */
    public void enableAddons(List<String> addons) {
        // Only turns add-ons on. One missing from the list is not turned off, and a null list
        // throws NullPointerException.
        for (String addon : addons) {
            setAddonEnabled(addon, true);
        }
    }

    /**
     * @return true when the remove-ads add-on is owned, so no ads are shown.
     */
    public boolean isAdsEnabled() {
        return isAddonEnabled(ADDON_REMOVE_ADVERTISEMENTS);
    }

    public boolean isMultipleAccountsEnabled() {
        return isAddonEnabled(ADDON_MULTIPLE_ACCOUNTS);
    }

    public boolean isSlideFiltersEnabled() {
        return isAddonEnabled(ADDON_SLIDE_FILTERS);
    }

}
