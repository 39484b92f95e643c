package io.casper.android.manager;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.google.gson.Gson;

import java.io.File;

import io.casper.android.R;
import io.casper.android.config.routing.RoutingConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceStoresTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void settingsRoundTripThroughTheDefaultPreferences() {
        AppSettings settings = new AppSettings(mContext);
        // Defaults on a fresh store: snaps privacy is "0" and notifications are on.
        assertEquals("0", settings.getPrivacySnaps());
        assertTrue(settings.isEnableNotifications());

        settings.setPrivacySnaps("1");
        settings.disableNotifications();
        // A second instance sees both writes, so they reach the preferences and are not held on
        // the first object.
        AppSettings again = new AppSettings(mContext);
        assertEquals("1", again.getPrivacySnaps());
        assertFalse(again.isEnableNotifications());

        // The XML settings screens write the default preferences; the store reads the same keys.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(mContext.getString(R.string.pref_settings_privacy_stories), "FRIENDS").commit();
        // This instance was built before the write and still sees it, so each read goes to the
        // preferences.
        assertEquals("FRIENDS", again.getPrivacyStories());

        // A null write removes the key, so the default comes back (the launch screen resets this way).
        again.setPrivacySnaps(null);
        // Read through the first instance, which shows both instances share one preference file.
        assertEquals("0", settings.getPrivacySnaps());
    }

    @Test
    public void mediaFolderChosenInSettingsIsUsedByTheNextStore() {
        File folder = new File(mContext.getFilesDir(), "chosen");
        folder.mkdirs();
        new MediaFolders(mContext).saveMediaFolder(folder);
        // The chosen folder becomes the parent of mSavedSnapsFolder, so saved snaps land in a
        // subfolder of it.
        assertEquals(folder.getAbsolutePath(), new MediaFolders(mContext).mSavedSnapsFolder.getParent());

        // A folder that does not exist is not saved.
        new MediaFolders(mContext).saveMediaFolder(new File(folder, "missing"));
        // The refused save leaves the earlier choice in place rather than clearing it.
        assertEquals(folder.getAbsolutePath(), new MediaFolders(mContext).mSavedSnapsFolder.getParent());
    }

    @Test
    public void routingConfigOverridesOnlyTheUrlsItNames() {
        RoutingPreferences routing = new RoutingPreferences(mContext);
        // Captured before applying, to show that a URL the config leaves out keeps its value.
        String tos = routing.getTosUrl();
        routing.applyRoutingConfig(new Gson().fromJson(
                "{\"casper\":{\"api\":{\"server\":\"http://127.0.0.1:8080\"}}}", RoutingConfiguration.class));
        // A fresh instance must read the applied server from storage.
        RoutingPreferences again = new RoutingPreferences(mContext);
        assertEquals("http://127.0.0.1:8080", again.getApiServerUrl());
        assertEquals(tos, again.getTosUrl());
    }
}
