package io.casper.android.manager;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import io.casper.android.api.config.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigStoresTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void adsStayOnUntilRemoveAdsIsBought() {
        AddonManager addons = new AddonManager(mContext);
        assertFalse(addons.isAdsEnabled());

        // A purchases answer without remove-ads leaves the gate closed.
        addons.enableAddons(Arrays.asList("multiple_accounts"));
        assertFalse(new AddonManager(mContext).isAdsEnabled());
        assertTrue(new AddonManager(mContext).isMultipleAccountsEnabled());

        addons.enableAddons(Arrays.asList("remove_advertisements"));
        assertTrue(new AddonManager(mContext).isAdsEnabled());
        assertFalse(new AddonManager(mContext).isSlideFiltersEnabled());
    }

    @Test
    public void downloadLimitsNeverFallBelowOne() {
        SnapchatManager manager = new SnapchatManager(mContext);
        assertNull(manager.getAppConfig());
        assertEquals(1, manager.getMaxSimultaneousDownloadsSnaps());

        // A config without the snaps key reads 0 there; the stories limit is kept as given.
        manager.setAppConfig(new Gson().fromJson(
                "{\"max_simultaneous_downloads_stories\":4,\"photo_snap_compression\":70}", AppConfig.class));
        SnapchatManager again = new SnapchatManager(mContext);
        assertEquals(1, again.getMaxSimultaneousDownloadsSnaps());
        assertEquals(4, again.getMaxSimultaneousDownloadsStories());
        assertEquals(70, again.getImageQuality());

        manager.setAppConfig(new Gson().fromJson("{\"max_simultaneous_downloads_stories\":-2}", AppConfig.class));
        assertEquals(1, again.getMaxSimultaneousDownloadsStories());
    }
}
