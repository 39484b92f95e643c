/*
 * Records which one-time hints the user has already seen, as boolean flags stored under the string
 * keys declared below through the inherited preference store. A key counts as learnt once
 * setLearnt has written true for it, and a key that was never written reads as false.
 * showSnackBarOnce ties the two together: it checks the flag, sets it, and only then shows a snack
 * bar, so each hint appears at most once while its flag stays stored.
 */
package io.casper.android.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.gc.materialdesign.widgets.SnackBar;

import io.casper.android.R;
import io.casper.android.update.prefs.PreferenceStore;

public class LearntPreferences extends PreferenceStore {

    // These will be shown when the relevant functionality is first accessed. Let's store their
    // existence here so we don't show them again.

    public static String FACEBOOK_AND_UPDATES    = "pref_learnt_facebook_and_updates";
    public static String AGREEMENT               = "pref_learnt_agreement";
    public static String CAMERA_PREFERENCES      = "pref_learnt_default_camera";

    public static String GOOGLE_REAUTH           = "pref_learnt_google_reauth";
    public static String CHAT_UNSTABLE           = "pref_learnt_chat_unstable";
    public static String STORY_STATS             = "pref_learnt_story_stats";
    public static String FONTS_CHANGE            = "pref_learnt_change_font";
    public static String FONTS_SELECT            = "pref_learnt_fonts_select";

    public static String ROOT_SNAPCHAT_SESSION   = "pref_learnt_root_snapchat_session";
    public static String SHARE_VIA_CASPER        = "pref_learnt_share_via_casper";
    public static String VIEWER_TOOLBARS_HIDE    = "pref_learnt_viewer_toolbars_hide";
    public static String HOLD_SNAP_REPLY         = "pref_learnt_hold_snap_reply";
    public static String GOOGLE_AUTH_BYPASS      = "pref_learnt_google_auth_bypass";
    public static String CUSTOM_VIDEO_THUMBNAIL  = "pref_learnt_custom_video_thumbnail";
    public static String SIGNING_LIBS_UNSUPPORTED= "pref_learnt_signing_libs_unsupported";
    public static String VIEWER_SWIPE_NAVIGATE_STORIES      = "pref_learnt_viewer_swipe_navigate_stories";
    public static String VIEWER_SWIPE_NAVIGATE_SAVED_SNAPS = "pref_learnt_viewer_swipe_navigate_saved_snaps";

    public static String CUSTOM_STORY_PRIVACY    = "pref_learnt_custom_story_privacy";
    public static String OLD_CASPER_CHECK        = "pref_learnt_old_casper_check";
    public static String DATABASE_INIT           = "pref_learnt_database_init";

    public LearntPreferences(Context context) {
        super(context);
    }

    /**
     * Only ever writes true, and nothing in this class clears a flag back to false.
     */
    public void setLearnt(String item) {
        setBoolean(item, true);
    }

    /**
     * Defaults to false, so a key that was never written counts as not yet seen.
     */
    public boolean isLearnt(String item) {
        return getBoolean(item, false);
    }

    /**
     * The context must be an Activity because the snack bar constructor receives it cast to
     * Activity. string_id must be a string resource for the message text.
     */
    public static void showSnackBarOnce(Context context, String learnt, int string_id) {

        LearntPreferences learntPreferences = new LearntPreferences(context);

        if(!learntPreferences.isLearnt(learnt)) {

            // The flag is written before the bar is built, so a later call sees the hint as learnt
            // even while this bar is still on screen.
            learntPreferences.setLearnt(learnt);

            SnackBar snackBar = new SnackBar((Activity) context, context.getString(string_id), context.getString(R.string.button_ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

            snackBar.setDismissTimer(10000); // Dismiss the Snack bar after 10 seconds...

            snackBar.show();

        }

    }

}
