package io.casper.android.manager;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.casper.android.CasperApplication;
import io.casper.android.analytics.event.AnalyticsEvent;
import io.casper.android.config.analytics.AnalyticsConfiguration;
import io.casper.android.config.analytics.GoogleAnalyticsConfiguration;
import io.casper.android.log.DebugLog;
import io.casper.android.update.prefs.PreferenceStore;

/**
 * Keeps the analytics property id of {@link AnalyticsConfiguration} and sends the app's events
 * through the application's tracker.
 */
public class AnalyticsManager extends PreferenceStore {

    private static final String TAG = "AnalyticsManager";

    private static final String PREFERENCE_ANALYTICS_PROPERTY_ID = "pref_analytics_property_id";

    public AnalyticsManager(Context context) {
        super(context);
    }

    public void applyAnalyticsConfig(AnalyticsConfiguration config) {
        // The config itself must not be null. Without a Google part or a property id, the stored
        // id and the tracker stay as they were.
        GoogleAnalyticsConfiguration googleAnalytics = config.getGoogleAnalytics();
        if (googleAnalytics != null && googleAnalytics.getPropertyId() != null) {
            setString(PREFERENCE_ANALYTICS_PROPERTY_ID, googleAnalytics.getPropertyId());
            // the tracker was built at start, perhaps before any id was stored
            CasperApplication.getInstance().getTracker().set("&tid", getPropertyId());
        }
    }

    /**
     * @return the property id the tracker reports to; empty until a config gives one.
     */
    public String getPropertyId() {
        // Defaults to "", so the result is never null.
        return getString(PREFERENCE_ANALYTICS_PROPERTY_ID, "");
    }

    /**
     * Sends the event through the application's tracker.
     */
    public static void sendEvent(AnalyticsEvent event) {
        // Logged before the application check, so the debug log also shows events that are not
        // sent.
        DebugLog.debug(TAG, "sendEvent", event.getCategory(), event.getAction(), event.getLabel());

        CasperApplication application = CasperApplication.getInstance();
        // Without an application instance the event is dropped.
        if (application == null) {
            return;
        }

        Tracker tracker = application.getTracker();
        // Static, so no manager instance is needed; the hit goes to whatever "&tid" the tracker
        // has at this point.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(event.getCategory())
                .setAction(event.getAction())
                .setLabel(event.getLabel())
                .build());
    }

}
