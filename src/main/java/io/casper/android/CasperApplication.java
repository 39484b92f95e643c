/*
 * Sets up process-wide services once at startup and exposes them through static accessors.
 * attachBaseContext installs MultiDex before onCreate runs. onCreate then stores the singleton,
 * builds the ad, analytics, Imoji and device-id helpers, and starts crash reporting. After that it
 * passes the keys those helpers supply into the ad and Imoji SDKs, so the helpers must exist
 * before those SDK calls. The static accessors all read the stored instance. The version name and
 * the Picasso loader are created on first use and then cached, while getSharedMediaBundle turns a
 * share intent into a local file path and a media type.
 */
package io.casper.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.jalvizo.imoji.sdk.ImojiApi;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.StartAppSDK;

import io.casper.android.device.DeviceIdentifier;
import io.casper.android.identity.DeviceIdentity;
import io.casper.android.manager.AnalyticsManager;
import io.casper.android.manager.CasperAdManager;
import io.casper.android.manager.ImojiManager;
import io.casper.android.net.ReleaseManager;
import io.casper.android.util.AppUtils;
import io.casper.android.util.FilePathResolver;
import io.casper.android.util.MemoryUtil;
import io.casper.android.util.VideoRequestHandler;
import io.fabric.sdk.android.Fabric;

import java.io.File;

public class CasperApplication extends Application {

    private static final String TAG = "CasperApplication";

    /**
     * Action names for broadcasts inside the app, each prefixed with the package name.
     */
    public static final String INTENT_BROADCAST_NOTIFICATION_PLUGIN = "io.casper.android.INTENT_NOTIFICATION_PLUGIN";
    public static final String INTENT_BROADCAST_START_NOTIFICATION_SCHEDULE = "io.casper.android.INTENT_START_NOTIFICATION_SCHEDULE";
    public static final String INTENT_BROADCAST_REFRESH_SNAPCHAT_ACCOUNT = "io.casper.android.INTENT_REFRESH_SNAPCHAT_ACCOUNT";
    public static final String INTENT_BROADCAST_REFRESH_SNAPS = "io.casper.android.INTENT_REFRESH_SNAPS";
    public static final String INTENT_BROADCAST_REFRESH_STORIES = "io.casper.android.INTENT_REFRESH_STORIES";
    public static final String INTENT_BROADCAST_REFRESH_FEEDS = "io.casper.android.INTENT_REFRESH_FEEDS";
    public static final String INTENT_BROADCAST_REFRESH_FRIENDS = "io.casper.android.INTENT_REFRESH_FRIENDS";
    public static final String INTENT_BROADCAST_BACKGROUND_UPLOAD_STATE_UPDATED = "io.casper.android.INTENT_BACKGROUND_UPLOAD_STATE_UPDATED";

    /**
     * Built by getPicasso on its first call and returned by every later call.
     */
    private static Picasso sPicasso;

    // our app instance
    public static CasperApplication sInstance;

    private int mVersionCode;
    /**
     * Filled by getVersionName once a package lookup succeeds; it stays null after a failed
     * lookup, so the next call tries again.
     */
    private String mVersion;

    /**
     * Built by getTracker from the property id that mAnalyticsManager gives, so it can only be
     * built after onCreate has created that manager.
     */
    private Tracker mTracker;
    private AnalyticsManager mAnalyticsManager;
    private CasperAdManager mAdManager;
    private ImojiManager mImojiManager;

    private DeviceIdentifier mDeviceIdentification;

    @Override
    protected void attachBaseContext(Context base) {
        // Runs after the base context is attached and before onCreate, so classes in secondary dex
        // files can be loaded by the time startup code runs.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MemoryUtil.logMemory(TAG, "onCreate[start]");

        // Set before any other startup step, so static accessors called later in startup find the
        // instance.
        sInstance = this;

        // Initialize the ReleaseManager
        ReleaseManager.init();

        // Create a new CasperAdManager instance
        mAdManager = new CasperAdManager(this);

        // Create a new AnalyticsManager instance
        mAnalyticsManager = new AnalyticsManager(this);

        // Create a new ImojiManager instance
        mImojiManager = new ImojiManager(this);

        // Create a new DeviceIdentifier instance
        mDeviceIdentification = new DeviceIdentifier();

        // Initialise Fabric
        Fabric.with(this, new Crashlytics());

        // Forces AsyncTask to load here on the main thread, because on older Android versions its
        // static handler binds to the looper of whichever thread loads the class first. Any
        // failure is ignored and startup continues.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }

        // Initialize the StartApp SDK
        StartAppSDK.init(this, mAdManager.getStartappAccountId(), mAdManager.getStartappAppId(), false);

        // Initialize the Imoji SDK
        ImojiApi.init(this, mImojiManager.getImojiClientId(), mImojiManager.getImojiToken());

        // Builds the tracker now that mAnalyticsManager exists; the return value is not needed
        // here.
        getTracker();

        MemoryUtil.logMemory(TAG, "onCreate[end]");
        // Runs after Fabric.with has started Crashlytics, which tags crash reports with the device
        // id and both CPU ABIs.
        Crashlytics.setUserIdentifier(mDeviceIdentification.getDeviceId());

        Crashlytics.setString("cpu_abi", android.os.Build.CPU_ABI);
        Crashlytics.setString("cpu_abi2", android.os.Build.CPU_ABI2);
    }

    /**
     * Returns the application's instance.
     *
     * @return the instance of the application.
     */
    public static CasperApplication getInstance() {
        // Null until onCreate has run.
        return sInstance;
    }

    /**
     * Returns an instance of DeviceIdentity
     *
     * @return an instance of DeviceIdentity
     */
    public static DeviceIdentity getHelper() {
        // Builds a new DeviceIdentity on each call.
        return new DeviceIdentity(getInstance());
    }

    /**
     * Gets application's version name
     *
     * @return the current version's name.
     */
    public static String getVersionName() {
        // Returns "Unknown" before onCreate has stored the instance.
        CasperApplication app = getInstance();
        if (app == null) {
            return "Unknown";
        }
        if (app.mVersion != null) {
            return app.mVersion;
        }
        PackageManager pm = app.getPackageManager();
        String packageName = app.getPackageName();

        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            app.mVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // After a failed lookup mVersion keeps its old value, so this call returns null.
            e.printStackTrace();
        }

        return app.mVersion;
    }


    /**
     * TRACKING
     */

    public synchronized Tracker getTracker() {
        // Synchronized, so callers on different threads end up sharing the one tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(mAnalyticsManager.getPropertyId());
            mTracker.enableAutoActivityTracking(true);
            mTracker.enableExceptionReporting(false);
            mTracker.enableAdvertisingIdCollection(true);
        }

        return mTracker;
    }

    /**
     * Returns a Bundle with "file" (a local path) and "type" ("image" or "video") only when the
     * shared item is an existing local file. In every other case it returns an empty Bundle, and
     * some rejections show a toast, so callers check for the "file" key and not for null.
     */
    public static Bundle getSharedMediaBundle(Activity activity) {
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        Bundle bundle = new Bundle();
        // Relaunching from the recents list delivers the old share intent again, so it is skipped
        // and the bundle stays empty.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            //The application was launched from the recent apps screen
        } else {
            if (type != null && action != null && action.equals(Intent.ACTION_SEND)) {
                // Only the "image" and "video" prefixes below are handled. A missing stream URI
                // resolves to no path and is reported as not usable.
                Uri fileUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // Any type that does not start with "image" gets the label video. For example,
                // "image/png" gives image, and "audio/mpeg" gives video but is then dropped by the
                // prefix check below.
                String file_type = "image";
                if (type.startsWith("image")) {
                    file_type = "image";
                } else {
                    file_type = "video";
                }

                if (type.startsWith("image/") || type.startsWith("video/")) {
                    Log.d("Intent.Extra_STREAM", " URI Value: " + fileUri);
                    String path = FilePathResolver.getPath(activity, fileUri);
                    if (path != null) {
                        Log.d("Intent.Extra_STREAM", "getPath Value: " + path);
                        // A resolved path that contains a web scheme is rejected with a long
                        // toast, because there is no local file to open.
                        if (!path.contains("http://") && !path.contains("https://")) {
                            File file = new File(path);
                            if (file.exists()) {
                                bundle.putString("file", path);
                                bundle.putString("type", file_type);
                            } else {
                                AppUtils.showToast(activity, R.string.error_file_not_found, Toast.LENGTH_SHORT);
                            }
                        } else {
                            AppUtils.showToast(activity, R.string.error_file_web_not_usable, Toast.LENGTH_LONG);
                        }
                    } else {
                        AppUtils.showToast(activity, R.string.error_file_not_usable, Toast.LENGTH_SHORT);
                    }
                }
            }
        }

        return bundle;
    }

    /**
     * Gets the Picasso singleton.
     * @return the single Picasso object
     */
    public static Picasso getPicasso() {
        // Needs getInstance to be non-null, so it must be called after onCreate. It adds the
        // VideoRequestHandler to Picasso's built-in handlers.
        if (sPicasso == null) {
            sPicasso = new Picasso.Builder(CasperApplication.getInstance())
                    .addRequestHandler(new VideoRequestHandler())
                    .build();
        }

        return sPicasso;
    }
}
