package io.casper.android.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import io.casper.android.R;
import io.casper.android.StandInSession;
import io.casper.android.activity.AccountStatisticsActivity;
import io.casper.android.activity.LaunchActivity;
import io.casper.android.activity.MainActivity;
import io.casper.android.activity.SwipeUsernameSavedSnapActivity;
import io.casper.android.database.AccountTable;
import io.casper.android.model.Account;
import io.casper.android.net.ReleaseManager;
import io.casper.standin.ConfigService;
import io.casper.standin.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ads, analytics and one-time hint jobs. The ad stand-ins never fill; here the native loader does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsAnalyticsJobsTest.FilledNativeAd.class)
public class AdsAnalyticsJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** An ad network that fills: one native ad that counts its impressions. */
    @Implements(StartAppNativeAd.class)
    public static class FilledNativeAd {
        static final ArrayList<NativeAdDetails> ADS = new ArrayList<NativeAdDetails>();
        static int sImpressions;

        @Implementation
        protected void loadAd(NativeAdPreferences preferences, AdEventListener listener) {
            listener.onReceiveAd(null);
        }

        @Implementation
        protected ArrayList<NativeAdDetails> getNativeAds() {
            return ADS;
        }
    }

    @Test
    public void bannerFallsBackInterstitialCountsAndAddonRemovesAds() throws Exception {
        final StandInServer server = StandInSession.start("alice");
        try {
            JsonObject ads = server.service(ConfigService.class).getConfiguration().getAsJsonObject("ads");
            // An interstitial becomes due every 2nd chance.
            ads.getAsJsonObject("configuration").addProperty("frequency_interstitial", 2);
            JsonObject house = new JsonObject();
            house.addProperty("image", server.getUrl() + "/house.png");
            house.addProperty("link", server.getUrl() + "/house");
            // A house ad served from the test server, used when no network fills.
            ads.getAsJsonArray("fallback_ads").add(house);
            ads.getAsJsonObject("configuration").getAsJsonObject("startapp").addProperty("display_native_snaps", true);
            StandInSession.logIn("alice");
            CasperAdManager adManager = new CasperAdManager(mContext);

            // every network of the served order reports no fill: the house ad stands alone
            Activity first = Robolectric.buildActivity(AccountStatisticsActivity.class).setup().get();
            final LinearLayout adView = (LinearLayout) first.findViewById(R.id.adView);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return adView.getChildCount() == 1 && adView.getChildAt(0) instanceof ImageView;
                }
            });
            adView.getChildAt(0).performClick();
            Intent open = shadowOf(first).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(Uri.parse(server.getUrl() + "/house"), open.getData());

            // one interstitial per 2 chances: the counter is kept, then reset when the ad is asked for
            assertEquals(1, adManager.getCounterInterstitial());
            Robolectric.buildActivity(AccountStatisticsActivity.class).setup();
            assertEquals(0, adManager.getCounterInterstitial());

            // the snaps list gets the native row on top
            FilledNativeAd.ADS.add(new NativeAdDetails() {
                public String getTitle() {
                    return "Featured";
                }

                public String getImageUrl() {
                    return server.getUrl() + "/ad.png";
                }

                public void sendClick(Context context) {
                }

                public void sendImpression(Context context) {
                    FilledNativeAd.sImpressions++;
                }
            });
            final ListView list = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.listview);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Identity comparison: the top row must be the very ad object the loader
                    // handed out.
                    return list.getAdapter() != null && list.getAdapter().getCount() > 0
                            && list.getAdapter().getItem(0) == FilledNativeAd.ADS.get(0);
                }
            });
            // Showing the ad row sends exactly one impression.
            assertEquals(1, FilledNativeAd.sImpressions);
            assertEquals(1, count(list.getAdapter().getView(0, null, list), "Featured"));

            // with the remove-ads add-on owned nothing loads and nothing is counted
            new AddonManager(mContext).setAddonEnabled(AddonManager.ADDON_REMOVE_ADVERTISEMENTS, true);
            Activity owned = Robolectric.buildActivity(AccountStatisticsActivity.class).setup().get();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return true;
                }
            });
            // With the add-on owned the banner stays empty and the interstitial counter stays at
            // 0.
            assertEquals(0, ((ViewGroup) owned.findViewById(R.id.adView)).getChildCount());
            assertEquals(0, adManager.getCounterInterstitial());
        } finally {
            server.stop();
        }
    }

    @Test
    public void launchReachesTrackerAndCrashReporter() throws Exception {
        // A launch must log the App Launch event under GAv4, and the crash reporter's user must be
        // this device's id.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return logged("GAv4", "ec=App Launch");
            }
        });
        assertTrue(logged("Crashlytics", "user=" + new io.casper.android.device.DeviceIdentifier().getDeviceId()));
    }

    @Test
    public void releaseBuildWritesNoDebugLog() {
        assertTrue(ReleaseManager.isRelease());
        // In a release build the application logs nothing under its tag at start.
        assertTrue(ShadowLog.getLogsForTag("CasperApplication").isEmpty()); // the start's memory lines
    }

    @Test
    public void configPropertyIdReachesTheRunningTracker() throws Exception {
        // Dry run keeps hits from being sent while they are still logged.
        GoogleAnalytics.getInstance(mContext).setDryRun(true);
        StandInServer server = StandInSession.start("alice");
        try {
            StandInSession.logIn("alice");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The property id arrives with the served configuration after the main screen
                    // starts.
                    return !new AnalyticsManager(mContext).getPropertyId().isEmpty();
                }
            });
            shadowOf(main).clickMenuItem(R.id.action_terms_of_use);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return logged("GAv4", "ec=Open Link");
                }
            });
            // The hit carries the served id, so the running tracker picked it up.
            assertTrue(logged("GAv4", "ec=Open Link", "tid=UA-STANDIN-1"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void hintShowsOnlyOnce() throws Exception {
        // The screen needs an active account.
        new AccountStore(mContext).setActiveAccountId(AccountTable.getInstance().insert(new Account("me", "token")));
        File photo = new File(new SnapFiles(mContext).mSavedSnapsFolder, "ann_1452000000001.jpg");
        photo.createNewFile();
        ArrayList<String> files = new ArrayList<String>();
        files.add(photo.getPath());
        Intent intent = new Intent(mContext, SwipeUsernameSavedSnapActivity.class)
                .putExtra(SwipeUsernameSavedSnapActivity.KEY_DISPLAY, "ann")
                .putStringArrayListExtra(SwipeUsernameSavedSnapActivity.KEY_FILES, files);

        String hint = mContext.getString(R.string.info_swipe_up_down_navigation);
        // The first opening shows the hint once. The second shows none, so the shown flag outlives
        // the screen.
        assertEquals(1, count(Robolectric.buildActivity(SwipeUsernameSavedSnapActivity.class, intent).setup().get()
                .findViewById(android.R.id.content), hint));
        assertEquals(0, count(Robolectric.buildActivity(SwipeUsernameSavedSnapActivity.class, intent).setup().get()
                .findViewById(android.R.id.content), hint));
    }

    /** Whether one message of the tag holds every text. */
    private static boolean logged(String tag, String... texts) {
        // True only if a single message holds every text, not if the texts are spread across
        // messages.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String text : texts) {
                all &= item.msg.contains(text);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts, depth first, the TextViews whose whole text equals the given text.
     */
    private static int count(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString()) ? 1 : 0;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += count(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return count;
    }
}
