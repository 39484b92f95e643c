package io.casper.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.casper.android.CasperApplication;
import io.casper.android.R;
import io.casper.android.activity.SettingsActivity;
import io.casper.android.log.DebugLog;
import io.casper.android.manager.SnapchatManager;
import io.casper.android.util.UiUtils;

import java.util.Stack;

/**
 * One instance shows one preference XML resource: the root settings screen or a single category
 * screen. Tapping a category key on any instance stacks a new instance for that category's
 * resource on top, so the back button returns to the previous screen.
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Tag passed to DebugLog when a preference value changes.
     */
    private final String TAG = "SettingsFragment";

    // the context, used to reference activity
    private SettingsActivity mContext;

    // the snapchat manager, used for the snapchat version
    private SnapchatManager mSnapchatManager;

    // the tag for the fragment
    public static final String CATEGORY_TAG = "settings_category_fragment_tag";
    /**
     * These strings must match the android:key values in the preference XML files.
     * onPreferenceClick and findPreference compare against them exactly, so a key renamed in only
     * one place stops the click or summary from working.
     */
    public static final String CATEGORY_ABOUT = "pref_key_category_about";
    public static final String ABOUT_VERSION = "pref_key_about_version";
    public static final String ABOUT_VERSION_SNAPCHAT = "pref_key_about_version_snapchat";
    public static final String ABOUT_DEVELOPER = "pref_key_about_developer";
    public static final String DONATE = "pref_key_donate";
    public static final String CATEGORY_AUTOVIEW = "pref_key_category_autoview";
    public static final String CATEGORY_AUTOSAVE = "pref_key_category_autosave";
    public static final String CATEGORY_AUTODOWNLOAD = "pref_key_category_autodownload";
    public static final String CATEGORY_DISPLAY = "pref_key_category_display";
    public static final String CATEGORY_CAMERA = "pref_key_category_camera";
    public static final String CATEGORY_NOTIFICATIONS = "pref_key_category_notifications";
    public static final String CATEGORY_SECURITY = "pref_key_category_security";
    public static final String CATEGORY_SNAPCHAT = "pref_key_category_snapchat";
    public static final String SECURITY_REMEMBER_PASSWORDS = "pref_key_security_remember_passwords";
    public static final String SECURITY = "pref_key_security";
    public static final String AUTOSAVE_STORIES_WHEN_OPENED = "pref_key_autosave_stories_when_opened";
    public static final String AUTOSAVE_STORIES_WHEN_DOWNLOADED = "pref_key_autosave_stories_when_downloaded";
    public static final String AUTOSAVE_SNAPS_WHEN_OPENED = "pref_key_autosave_snaps_when_opened";
    public static final String AUTOSAVE_SNAPS_WHEN_DOWNLOADED = "pref_key_autosave_snaps_when_downloaded";
    public static final String AUTOSAVE_SNAPS_SENT = "pref_key_autosave_snaps_sent";
    public static final String NOTIFICATIONS_ENABLED = "pref_key_notifications_enabled";
    public static final String NOTIFICATIONS_INTERVAL = "pref_key_notifications_interval";
    public static final String NOTIFICATIONS_LED = "pref_key_notifications_led";
    public static final String NOTIFICATIONS_VIBRATE = "pref_key_notifications_vibrate";
    public static final String NOTIFICATIONS_SOUND = "pref_key_notifications_sound";
    public static final String SNAPCHAT = "pref_key_snapchat";
    public static final String SNAPCHAT_WHO_CAN_SEND_ME_SNAPS = "pref_key_snapchat_who_can_send_me_snaps";
    public static final String SNAPCHAT_WHO_CAN_VIEW_MY_STORIES = "pref_key_snapchat_who_can_view_my_stories";
    // a int for holding the preference resource
    private int mResource;

    /**
     * An empty public constructor lets the framework recreate the fragment after a configuration
     * change. The resource to show travels in the arguments Bundle, not in a constructor
     * parameter.
     */
    public SettingsFragment() {

    }

    /**
     * Stores the resource id under "category", the same key onCreate reads. Without arguments the
     * fragment falls back to R.xml.settings.
     */
    public static SettingsFragment newInstance(int resource) {

        // create a new instance
        SettingsFragment fragment = new SettingsFragment();

        // create arguments
        Bundle bundle = new Bundle();
        bundle.putInt("category", resource);

        // set the arguments
        fragment.setArguments(bundle);

        // return the fragment
        return fragment;
    }

    /**
     * mContext is assigned in onCreate, which runs before onCreateView, so it is already set when
     * the background colour is applied.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // call the super
        View view = super.onCreateView(inflater,container,savedInstanceState);

        // if the view is not null
        if(view != null) {

            // set the background color
            view.setBackgroundColor(mContext.getResources().getColor(R.color.white));

            // if this is the main file
            if(mResource == R.xml.settings) {

            }

        }

        // return the view
        return view;

    }

    /**
     * Inflates the chosen XML, wires this fragment as click and change listener on every
     * preference, and fills in the two version summaries when the current screen contains them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // call super
        super.onCreate(savedInstanceState);

        // get the arguments
        Bundle bundle = getArguments();

        // get the context
        mContext = (SettingsActivity) getActivity();

        // get the snapchat manager
        mSnapchatManager = new SnapchatManager(mContext);

        // if there are no arguments
        if (bundle == null) {

            // set the resource if bundle is null
            mResource = R.xml.settings;

        } else {

            // otherwise, get it from the bundle
            mResource = bundle.getInt("category", R.xml.settings);

        }

        // add preferences from xml
        addPreferencesFromResource(mResource);

        // get the preference screen
        PreferenceScreen preferenceScreen = getPreferenceScreen();

        // loop though all preferences
        for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {

            // get the preference
            Preference preference = preferenceScreen.getPreference(i);

            // set the click and change listeners
            preference.setOnPreferenceClickListener(this);
            // Listeners are set on top-level items first. Categories are then walked with a stack
            // so that preferences nested at any depth also report clicks and changes here.
            // Visiting order does not matter because every item gets the same listeners.
            preference.setOnPreferenceChangeListener(this);

            // if it is a category
            if(preference instanceof PreferenceCategory) {

                // create a stack for the preference categories
                Stack<PreferenceCategory> categories = new Stack<>();

                // push the first category onto the stack
                categories.push((PreferenceCategory) preference);

                // do while the stack is not empty
                do {

                    // get the category from the stack
                    PreferenceCategory category = categories.pop();

                    // loop the preferences
                    for (int j = 0; j < category.getPreferenceCount(); j++) {

                        // get the preference
                        Preference subPreference = category.getPreference(j);

                        // set listeners
                        subPreference.setOnPreferenceClickListener(this);
                        // Nested categories get listeners too and are pushed, so their children
                        // are visited on a later pass of the do-while loop.
                        subPreference.setOnPreferenceChangeListener(this);

                        // if this is a preference category
                        if(subPreference instanceof PreferenceCategory) {

                            // push this category onto the stack
                            categories.push((PreferenceCategory) subPreference);

                        }

                    }

                } while (!categories.isEmpty());

            }

        }

        // get the about section
        Preference aboutVersionPreference = findPreference(ABOUT_VERSION);

        // if not null
        if (aboutVersionPreference != null) {

            // set summary
            aboutVersionPreference.setSummary(CasperApplication.getVersionName());

        }

        // get the about section
        aboutVersionPreference = findPreference(ABOUT_VERSION_SNAPCHAT);

        // if not null
        if (aboutVersionPreference != null) {

            // set summary
            aboutVersionPreference.setSummary(mSnapchatManager.getVersion());

        }

    }

    /**
     * Hides any keyboard left open by the previous screen when this settings view appears.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // call super
        super.onViewCreated(view, savedInstanceState);

        // hide the keyboard
        UiUtils.hideKeyboard(mContext, view);

    }

    /**
     * Only logs the change. Returning true lets the framework persist newValue; returning false
     * would reject every change.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // log it
        DebugLog.debug(TAG, "onPreferenceChange key:" + preference.getKey() + " newValue: " + ((newValue == null) ? "null" : newValue.toString()));
        // Always accepts the new value.
        return true;

    }

    /**
     * A preference without a key becomes "" because switching on a null String throws
     * NullPointerException. An empty key matches no case and does nothing.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        // a string for holding the key
        String key = preference.getKey() != null ? preference.getKey() : "";

        // a int for holding the category
        int category = 0;

        // a switch statement for the category
        switch (key) {

            // the autoview category
            case CATEGORY_AUTOVIEW:
                // category stays 0 when the key names no sub-screen. Generated resource ids are
                // never 0, so 0 safely means "nothing to open".
                category = R.xml.settings_autoview;

                break;

            // the autosave category
            case CATEGORY_AUTOSAVE:
                category = R.xml.settings_autosave;
                break;

            // the autodownload category
            case CATEGORY_AUTODOWNLOAD:
                category = R.xml.settings_autodownload;
                break;

            // the display category
            case CATEGORY_DISPLAY:
                category = R.xml.settings_display;
                break;

            // the camera category
            case CATEGORY_CAMERA:
                category = R.xml.settings_camera;
                break;

            // the notifications category
            case CATEGORY_NOTIFICATIONS:
                category = R.xml.settings_notifications;
                break;

            // the security category
            case CATEGORY_SECURITY:
                category = R.xml.settings_security;
                break;

            // the snapchat category
            case CATEGORY_SNAPCHAT:
                category = R.xml.settings_snapchat;
                break;

            // the about category
            case CATEGORY_ABOUT:
                category = R.xml.settings_about;
                break;

        }

        // if the category was selected
        if (category != 0) {

            // create a new settings fragment
            SettingsFragment fragment = newInstance(category);

            // add the fragment to the activity
            getFragmentManager().beginTransaction().
                    add(R.id.content, fragment, CATEGORY_TAG)
                    .addToBackStack(null).commit();

        }

        // This second switch runs independently of the first. Category keys never match here, and
        // these action keys left category at 0 above.
        switch (key) {
            case ABOUT_DEVELOPER:

                // open link to developers profile
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-developer.example/?ref=casperapp"));
                startActivity(browserIntent);

                break;

            case DONATE:

                break;

        }

        // Returning false means the click is not marked as handled, so default handling still
        // runs.
        return false;

    }

}
