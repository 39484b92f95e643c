package io.casper.android.manager;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.casper.android.api.config.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The bare Application keeps the app's own startup code from running, so only the stores are
 * tested.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigStoresTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void downloadLimitsNeverFallBelowOne() {
        SnapchatManager manager = new SnapchatManager(mContext);
        assertNull(manager.getAppConfig());
        // Even with no config at all, the snaps limit reads 1, not 0.
        assertEquals(1, manager.getMaxSimultaneousDownloadsSnaps());

        // A config without the snaps key reads 0 there; the stories limit is kept as given.
        manager.setAppConfig(new Gson().fromJson("{\"max_simultaneous_downloads_stories\":4}", AppConfig.class));
        // A new manager sees the config the first one set, so the config is kept outside the
        // instance.
        SnapchatManager again = new SnapchatManager(mContext);
        assertEquals(1, again.getMaxSimultaneousDownloadsSnaps());
        assertEquals(4, again.getMaxSimultaneousDownloadsStories());

        manager.setAppConfig(new Gson().fromJson("{\"max_simultaneous_downloads_stories\":-2}", AppConfig.class));
        // This manager was built before the -2 was written, yet it clamps the new value to 1
        // instead of returning 4. So each getter reads the current config rather than a copy taken
        // at construction.
        assertEquals(1, again.getMaxSimultaneousDownloadsStories());
    }
}
