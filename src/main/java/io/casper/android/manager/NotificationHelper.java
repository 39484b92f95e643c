/*
 * Stores notification settings received from the server, together with the id of the last snap,
 * and posts the new-snap notification. applySettings copies a polling configuration into the
 * enabled flag and the interval override, and the getters return false and 0 until it has run.
 * showNewSnapNotification builds the notification with the launch intent supplied by AccountStore.
 * It then sets the light, sound, vibration and flags directly on the built notification before
 * posting it under a fixed id.
 */
package io.casper.android.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import io.casper.android.R;
import io.casper.android.config.polling.PollingConfiguration;
import io.casper.android.log.DebugLog;
import io.casper.android.update.prefs.PreferenceStore;
import io.casper.android.api.model.Snap;

public class NotificationHelper extends PreferenceStore {

    public static final String PREFERENCE_NOTIFICATIONS_LAST_SNAP_ID       = "pref_notifications_last_snap_id";
    public static final String PREFERENCE_NOTIFICATIONS_ENABLED_BY_SERVER  = "pref_notifications_enabled_by_server";
    public static final String PREFERENCE_NOTIFICATIONS_INTERVAL_OVERRIDE  = "pref_notifications_interval_override";

    private static final String TAG                                       = "NotificationManager";

    /**
     * Used both as the notification id and as the pending intent request code, so each new
     * notification replaces the previous one.
     */
    public static final int NOTIFICATION_ID                              = 1;

    private AccountStore mAccountManager;

    public NotificationHelper(Context context) {
        super(context);

        mAccountManager = new AccountStore(mContext);
    }

    public void setLastSnapId(String snapId) {
        setString(PREFERENCE_NOTIFICATIONS_LAST_SNAP_ID, snapId);
    }

    public String getLastSnapId() {
        // Returns an empty string until a snap id has been saved.
        return getString(PREFERENCE_NOTIFICATIONS_LAST_SNAP_ID, "");
    }

    public void setNotificationsEnabledByServer(boolean isEnabled) {
        setBoolean(PREFERENCE_NOTIFICATIONS_ENABLED_BY_SERVER, isEnabled);
    }

    public boolean isNotificationsEnabledByServer() {
        return getBoolean(PREFERENCE_NOTIFICATIONS_ENABLED_BY_SERVER, false);
    }

    public void setIntervalOverride(long intervalOverride) {
        setLong(PREFERENCE_NOTIFICATIONS_INTERVAL_OVERRIDE, intervalOverride);
    }

    public long getIntervalOverride() {
        // Returns 0 until a configuration has set an override.
        return getLong(PREFERENCE_NOTIFICATIONS_INTERVAL_OVERRIDE, 0);
    }

    public void showNewSnapNotification(Snap snap) {

        try {
            // info_new_snap is treated as a format string with the sender as its argument, and the
            // same text serves as both ticker and body.
            String mTicker = String.format(mContext.getString(R.string.info_new_snap), snap.getSender());
            // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code
            // before this one is made.
            PendingIntent mLaunchIntent = PendingIntent.getActivity(mContext, NOTIFICATION_ID, mAccountManager.getLaunchIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Resources mResources = mContext.getResources();

            NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(mContext);
            mNotificationBuilder.setContentIntent(mLaunchIntent);
            mNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(mResources, R.drawable.ic_casper_launcher));
            mNotificationBuilder.setTicker(mTicker);
            mNotificationBuilder.setContentText(mTicker);
            mNotificationBuilder.setWhen(System.currentTimeMillis());
            mNotificationBuilder.setAutoCancel(true);
            mNotificationBuilder.setContentTitle(mContext.getString(R.string.app_name));
            mNotificationBuilder.setSmallIcon(R.drawable.ic_notification_silhouette);

            Notification mNotification = mNotificationBuilder.build();
            mNotification.ledARGB = 10181046;
            // Assigning flags replaces whatever the builder set, so auto-cancel is added again
            // here alongside the light flag.
            mNotification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            // The light stays on for 500 ms and off for 3500 ms in each cycle.
            mNotification.ledOnMS = 500;
            mNotification.ledOffMS = 3500;
            mNotification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Vibration is added to the builder's defaults instead of replacing them.
            mNotification.defaults = mNotification.defaults | Notification.DEFAULT_VIBRATE;

            mNotificationManager.notify(NOTIFICATION_ID, mNotification);

        } catch (Throwable exception) {
            // Any Throwable raised while building or posting is logged and swallowed, so a failed
            // notification never reaches the caller.
            DebugLog.errorWithMessage(TAG, "Displaying Notification failed with Exception", exception);
        }

    }

    public void applySettings(PollingConfiguration configuration) {
        // A null configuration leaves both stored values unchanged.
        if (configuration != null) {
            setNotificationsEnabledByServer(configuration.getEnabled());
            setIntervalOverride(configuration.getIntervalOverride());
        }
    }

}
