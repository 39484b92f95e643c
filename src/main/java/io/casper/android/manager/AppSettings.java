/*
 * Reads and writes user settings whose keys are string resources, each getter giving its own
 * default when the key is unset. Most settings are booleans; privacy, camera and notification
 * interval are kept as strings, and getDefaultCamera and getNotificationsInterval turn them into a
 * CameraType and an int. Writes pass through the PreferenceStore base, so any code reading the
 * same resource keys sees the same values.
 */
package io.casper.android.manager;

import android.content.Context;

import io.casper.android.R;
import io.casper.android.update.prefs.PreferenceStore;

public class AppSettings extends PreferenceStore {

    /**
     * Camera choice derived from the stored string in getDefaultCamera.
     */
    public enum CameraType {
        CASPER,
        INSTALLED_APP
    }

    public AppSettings(Context context) {
        super(context);
    }

    public boolean isAutoSaveSnaps() {
        // Each getter looks up its key from resources on every call, so the key text lives only in
        // the resource file.
        return getBoolean(mContext.getString(R.string.pref_settings_auto_save_snaps), false);
    }

    public boolean isAutoSaveStories() {
        return getBoolean(mContext.getString(R.string.pref_settings_auto_save_stories), false);
    }

    public boolean isAutoSaveSnapsOpen() {
        return getBoolean(mContext.getString(R.string.pref_settings_auto_save_snaps_open), false);
    }

    public boolean isAutoSaveStoriesOpen() {
        return getBoolean(mContext.getString(R.string.pref_settings_auto_save_stories_open), false);
    }


    public boolean isAutoSaveSentSnaps() {
        return getBoolean(mContext.getString(R.string.pref_settings_auto_save_sent_snaps), false);
    }

    public boolean isAutoMarkViewedSnapsOpen() {
        return getBoolean(mContext.getString(R.string.pref_settings_auto_mark_viewed_snaps_open), false);
    }

    public boolean isAutoMarkViewedStoriesOpen() {
        return getBoolean(mContext.getString(R.string.pref_settings_auto_mark_viewed_stories_open), false);
    }

    public boolean isAutoDownloadSnaps() {
        // Snap auto-download defaults to on, while story auto-download defaults to off.
        return getBoolean(mContext.getString(R.string.pref_settings_auto_download_snaps), true);
    }

    public boolean isAutoDownloadStories() {
        return getBoolean(mContext.getString(R.string.pref_settings_auto_download_stories), false);
    }

    public boolean isSelectDocumentsApp() {
        return getBoolean(mContext.getString(R.string.pref_settings_select_documents_app), false);
    }

    public boolean isShowViewTime() {
        // Defaults to on when unset.
        return getBoolean(mContext.getString(R.string.pref_settings_show_view_time), true);
    }

    public boolean isHideLiveEvents() {
        return getBoolean(mContext.getString(R.string.pref_settings_hide_live_events), false);
    }

    public boolean isHideViewerToolbar() {
        return getBoolean(mContext.getString(R.string.pref_settings_hide_viewer_toolbar), false);
    }

    public boolean isRememberPassword() {
        // Defaults to on when unset.
        return getBoolean(mContext.getString(R.string.pref_settings_remember_password), true);
    }

    public boolean isEnableNotifications() {
        return getBoolean(mContext.getString(R.string.pref_settings_enable_notifications), true);
    }

    public boolean isBlackberryMode() {
        return getBoolean(mContext.getString(R.string.pref_settings_blackberry_mode), false);
    }

    public boolean isBluestacksMode() {
        return getBoolean(mContext.getString(R.string.pref_settings_bluestacks_mode), false);
    }

    public boolean isCustomVideoThumbnail() {
        return getBoolean(mContext.getString(R.string.pref_settings_custom_video_thumbnail), false);
    }

    public boolean isUpdatesBeta() {
        return getBoolean(mContext.getString(R.string.pref_settings_updates_beta), false);
    }

    public boolean isShowCircleStoryIcons() {
        return getBoolean(mContext.getString(R.string.pref_settings_show_circle_story_icons), false);
    }

    public boolean isFloatingActionMenuEnabled() {
        return getBoolean(mContext.getString(R.string.pref_settings_floating_action_menu), true);
    }

    /**
     * The only write path for this key, and it only turns notifications off.
     */
    public void disableNotifications() {
        setBoolean(mContext.getString(R.string.pref_settings_enable_notifications), false);
    }

    // EXPERIMENTAL

    public boolean isExperimentalBackgroundUploads() {
        // Defaults to off, while the other two experimental options default to on.
        return getBoolean(mContext.getString(R.string.pref_settings_experimental_background_uploads), false);
    }

    public boolean isExperimentalSendQuickLaunch() {
        return getBoolean(mContext.getString(R.string.pref_settings_experimental_send_quick_launch), true);
    }

    public boolean isExperimentalSwipeStories() {
        return getBoolean(mContext.getString(R.string.pref_settings_experimental_swipe_stories), true);
    }

    // OTHER

    public String getPrivacySnaps() {
        // Stored and returned as a string; the default "0" is passed on unparsed for callers to
        // interpret.
        return getString(mContext.getString(R.string.pref_settings_privacy_snaps), "0");
    }

    public String getPrivacyStories() {
        // Defaults to "EVERYONE" when nothing is stored.
        return getString(mContext.getString(R.string.pref_settings_privacy_stories), "EVERYONE");
    }

    public CameraType getDefaultCamera() {
        String entry = getString(mContext.getString(R.string.pref_settings_default_camera), "camera_casper");
        // Starting at CASPER makes any unmatched entry fall back to it: "camera_default" gives
        // INSTALLED_APP, "camera_casper" or any other text gives CASPER.
        CameraType cameraType = CameraType.CASPER;
        switch (entry) {
            case "camera_casper":
                cameraType = CameraType.CASPER;
                break;
            case "camera_default":
                cameraType = CameraType.INSTALLED_APP;
                break;
        }
        return cameraType;
    }

    public int getNotificationsInterval() {
        // The value is stored as text and parsed here; the default "30" yields 30 minutes, and a
        // non-numeric stored value throws NumberFormatException.
        int minutes = Integer.parseInt(getString(mContext.getString(R.string.pref_settings_notifications_interval), "30"));

        // Prints the parsed interval to standard output on each call.
        System.out.println("Notification Interval: " + minutes);
        return minutes;
    }

    public void setBlackberryMode(boolean blackberry_mode) {
        setBoolean(mContext.getString(R.string.pref_settings_blackberry_mode), blackberry_mode);
    }

    public void setBluestacksMode(boolean bluestacks_mode) {
        setBoolean(mContext.getString(R.string.pref_settings_bluestacks_mode), bluestacks_mode);
    }

    /**
     * The value is stored as given, with no check against allowed entries.
     */
    public void setPrivacySnaps(String value) {
        setString(mContext.getString(R.string.pref_settings_privacy_snaps), value);
    }

    public void setPrivacyStories(String value) {
        setString(mContext.getString(R.string.pref_settings_privacy_stories), value);
    }

}
