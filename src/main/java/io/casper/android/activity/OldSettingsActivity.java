/*
 * Settings screen built from an XML preference resource: onCreate creates the helper managers,
 * looks up each preference by key and attaches click or change listeners, then updateSummaries
 * fills the summaries from stored values. Clicks open dialogs to choose the media folder, clear
 * the internal cache, clear conversations through an async request, or show a one-time info prompt
 * about custom video thumbnails. Snap privacy changes and most story privacy changes update the
 * summary and send a request at once. The CUSTOM story setting first opens a friend chooser, and
 * its request is sent from onActivityResult. onPostCreate inserts a toolbar above the list because
 * this class extends PreferenceActivity rather than the app's base activity.
 */
package io.casper.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.Response;

import io.casper.android.R;
import io.casper.android.dialog.FolderChooserDialog;
import io.casper.android.dialog2.DialogWrapper;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.AppSettings;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.manager.LearntPreferences;
import io.casper.android.manager.MediaFolders;
import io.casper.android.manager.RoutingPreferences;
import io.casper.android.manager.SnapchatManager;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.network.request.ClearFeedRequest;
import io.casper.android.network.request.StoryPrivacyRequest;
import io.casper.android.network.request.UpdatePrivacyRequest;
import io.casper.android.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class OldSettingsActivity extends PreferenceActivity {
    /**
     * Request code for the friend chooser opened by the CUSTOM story privacy choice.
     */
    private static final int REQUEST_STORY_PRIVACY = 1000;

    private Context mContext;

    private SnapchatManager mSnapchatManager;
    private AccountStore mAccountManager;
    private MediaFolders mMediaManager;
    private InternalCacheManager mInternalCacheManager;
    private AppSettings mSettingsManager;
    private RoutingPreferences mRoutingManager;

    private Preference mMediaDirectoryPreference;
    private Preference mClearCachePreference;
    Preference mClearConversationsPreference;
    private Preference mAboutVersionPreference;
    private Preference mSnapsPrivacyPreference;
    private Preference mStoriesPrivacyPreference;
    private Preference mCustomVideoThumbnailPreference;

    private LearntPreferences mLearnManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = OldSettingsActivity.this;

        // Every manager is built from this activity's context before any listener below can use
        // it.
        mLearnManager = new LearntPreferences(mContext);
        mMediaManager = new MediaFolders(mContext);
        mInternalCacheManager = new InternalCacheManager(mContext);
        mRoutingManager = new RoutingPreferences(mContext);
        mAccountManager = new AccountStore(mContext);
        mSnapchatManager = new SnapchatManager(mContext);
        mSettingsManager = new AppSettings(mContext);

        // Preferences must be loaded from the XML before the findPreference lookups below, which
        // return the objects the listeners attach to.
        addPreferencesFromResource(R.xml.old_preferences);

        mMediaDirectoryPreference = findPreference(getString(R.string.pref_settings_media_folder));
        mClearCachePreference = findPreference(getString(R.string.pref_settings_media_clear_cache));
        mClearConversationsPreference = findPreference("account_clear_conversations");
        mAboutVersionPreference = findPreference("about_version");
        mCustomVideoThumbnailPreference = findPreference(getString(R.string.pref_settings_custom_video_thumbnail));
        mSnapsPrivacyPreference = findPreference(getString(R.string.pref_settings_privacy_snaps));
        mStoriesPrivacyPreference = findPreference(getString(R.string.pref_settings_privacy_stories));

        mMediaDirectoryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                new FolderChooserDialog()
                        .show((Activity) OldSettingsActivity.this.mContext, new FolderChooserDialog.Callback() {
                            @Override
                            public void onFolderSelected(final File folder) {
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                                builder.title(R.string.title_confirm_action);
                                // The chosen folder's absolute path is formatted into the
                                // confirmation text.
                                builder.content(String.format(getString(R.string.title_media_folder_summary), folder.getAbsolutePath()));
                                builder.positiveText(R.string.button_yes);
                                builder.negativeText(R.string.button_cancel);
                                builder.callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog materialDialog) {
                                        super.onPositive(materialDialog);

                                        // Nothing is saved until the user confirms, so cancelling
                                        // keeps the old folder and summary.
                                        mMediaManager.saveMediaFolder(folder);
                                        mMediaDirectoryPreference.setSummary(folder.getAbsolutePath());

                                        mAccountManager.refresh();
                                    }
                                });
                                builder.show();
                            }
                        });

                return true;
            }
        });

        mClearCachePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The cache is cleared at once with no confirmation dialog, and refresh is then
                // called on the account store, as after a folder change.
                mInternalCacheManager.clearCache(true);

                mAccountManager.refresh();

                return true;
            }
        });

        mClearConversationsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                builder.title(R.string.title_confirm_action);
                builder.content(R.string.info_clear_conversations);
                builder.positiveText(R.string.button_yes);
                builder.negativeText(R.string.button_cancel);
                // The prompt can't be cancelled, so only the Yes or Cancel buttons close it.
                builder.cancelable(false);
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        super.onPositive(materialDialog);

                        final MaterialDialog.Builder progressBuilder = new MaterialDialog.Builder(mContext);
                        progressBuilder.progress(true, 0);
                        final MaterialDialog progressDialog = progressBuilder.build();
                        // The user can't dismiss the spinner, so it closes only in the request
                        // callbacks below.
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        progressDialog.setContent(mContext.getString(R.string.info_deleting));
                        progressDialog.show();

                        ClearFeedRequest request = new ClearFeedRequest(mContext);
                        request.executeAsync(new ResponseCallback<Void>() {

                            @Override
                            public void onSuccess(Response response, Void d) {
                                progressDialog.dismiss();

                                // A reply with any status other than 200 is passed to onFailure
                                // with a null throwable, so the dialog is dismissed and the
                                // failure toast shown in one place.
                                if (response.code() == 200) {
                                    Toast.makeText(mContext, R.string.info_cleared_conversations, Toast.LENGTH_SHORT).show();
                                    mAccountManager.refresh();
                                } else {
                                    onFailure(response, null);
                                }
                            }

                            @Override
                            public void onFailure(Response response, Throwable throwable) {
                                progressDialog.dismiss();
                                Toast.makeText(mContext, R.string.info_action_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

                DialogWrapper wrapper = new DialogWrapper(builder.build());
                wrapper.show();

                return false;
            }
        });

        mCustomVideoThumbnailPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The prompt appears only on the first click: the flag is stored before the dialog
                // is shown, so later clicks show nothing even if this dialog is closed with Close.
                if (!mLearnManager.isLearnt(LearntPreferences.CUSTOM_VIDEO_THUMBNAIL)) {
                    mLearnManager.setLearnt(LearntPreferences.CUSTOM_VIDEO_THUMBNAIL);

                    MaterialDialog.Builder builder = new MaterialDialog.Builder(OldSettingsActivity.this.mContext);
                    builder.title(R.string.title_info);
                    builder.content(R.string.title_other_custom_video_thumbnail_summary);
                    builder.positiveText(R.string.button_yes);
                    builder.negativeText(R.string.button_close);
                    builder.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // The link comes from the routing preferences and opens in whichever
                            // app handles ACTION_VIEW for that URI.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mRoutingManager.getKbCustomVideoThumbnailsUrl()));
                            startActivity(intent);
                        }
                    });

                    DialogWrapper wrapper = new DialogWrapper(builder.build());
                    wrapper.show();
                }

                return false;
            }
        });

        mSnapsPrivacyPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The new value is cast to String; setSnapsPrivacySummary recognises the values
                // "0" and "1".
                String value = (String) newValue;

                setSnapsPrivacySummary(value);

                new UpdatePrivacyRequest(mContext, value).execute();

                // Returning true lets the preference store the new value.
                return true;
            }
        });

        mStoriesPrivacyPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = (String) newValue;

                setStoriesPrivacySummary(value);

                // CUSTOM needs a list of friends, so its request waits until the chooser returns
                // to onActivityResult; every other value is sent right away.
                if (value.equals("CUSTOM")) {
                    Intent intent = new Intent(mContext, FriendChooserActivity.class);
                    startActivityForResult(intent, REQUEST_STORY_PRIVACY);
                } else {
                    // update settings
                    new StoryPrivacyRequest(mContext, value).execute();
                }

                return true;
            }
        });

        updateSummaries();
    }

    /**
     * Called at the end of onCreate to show stored state; the version summary gets a second line
     * with the last-logged text only when that text is non-empty.
     */
    public void updateSummaries() {
        String version = "Casper v" + AppUtils.getVersionName(mContext);
        String lastLogged = mSnapchatManager.getLastLogged();

        if (!TextUtils.isEmpty(lastLogged)) {
            version += "\n" + lastLogged;
        }

        mAboutVersionPreference.setSummary(version);
        mMediaDirectoryPreference.setSummary(mMediaManager.mMainFolder.getAbsolutePath());
        setSnapsPrivacySummary(mSettingsManager.getPrivacySnaps());
        setStoriesPrivacySummary(mSettingsManager.getPrivacyStories());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Climbs three parents up from the preference list to the layout that holds the screen
        // content; the cast expects that ancestor to be a LinearLayout in the view tree
        // PreferenceActivity builds.
        LinearLayout content = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();

        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, content, false);
        bar.setTitleTextColor(getResources().getColor(R.color.white));
        content.addView(bar, 0); // insert at top

        // The toolbar's navigation icon closes the settings screen by finishing the activity.
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored, so a cancelled friend chooser sends no CUSTOM
        // request.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_STORY_PRIVACY:
                    // The chooser returns the picked usernames under its KEY_USERNAMES extra, and
                    // they go out with CUSTOM in one request.
                    ArrayList<String> usernames = data.getStringArrayListExtra(FriendChooserActivity.KEY_USERNAMES);
                    new StoryPrivacyRequest(mContext, "CUSTOM", usernames).execute();
                    break;
            }
        }
    }

    /**
     * Maps stored snap privacy codes to labels: "0" means everyone and "1" means friends, and any
     * other value leaves the current summary unchanged.
     */
    private void setSnapsPrivacySummary(String value) {
        switch (value) {
            case "0":
                mSnapsPrivacyPreference.setSummary(mContext.getString(R.string.title_everyone));
                break;
            case "1":
                mSnapsPrivacyPreference.setSummary(mContext.getString(R.string.title_friends));
                break;
        }
    }

    /**
     * Story privacy uses the names EVERYONE, FRIENDS and CUSTOM instead of numeric codes, and an
     * unknown name leaves the summary as it was.
     */
    private void setStoriesPrivacySummary(String value) {
        switch (value) {
            case "EVERYONE":
                mStoriesPrivacyPreference.setSummary(mContext.getString(R.string.title_everyone));
                break;
            case "FRIENDS":
                mStoriesPrivacyPreference.setSummary(mContext.getString(R.string.title_friends));
                break;
            case "CUSTOM":
                mStoriesPrivacyPreference.setSummary(mContext.getString(R.string.title_custom));
                break;
        }
    }
}
