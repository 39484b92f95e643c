package io.casper.android.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.squareup.okhttp.Response;

import java.util.List;

import io.casper.android.CasperApplication;
import io.casper.android.api.model.Conversation;
import io.casper.android.api.model.Snap;
import io.casper.android.data.api.model.ConversationsResponse;
import io.casper.android.log.DebugLog;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.AppSettings;
import io.casper.android.manager.NotificationHelper;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.network.request.ConversationsRequest;

/**
 * The new-snap notification schedule. INTENT_START_NOTIFICATION_SCHEDULE starts a repeating alarm
 * (the user's interval in minutes, or the server's override) that sends the same action with
 * {@link #EXTRA_POLL}; each poll fetches the conversations and notifies about a newly received,
 * unopened snap.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmManagerBroadcastReceiver";

    public static final String EXTRA_POLL = "poll";

    /**
     * @return true when the alarm for this intent (its action) is scheduled
     */
    public static boolean isAlarmRunning(Context context, Intent intent) {
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppSettings settings = new AppSettings(context);
        final NotificationHelper notificationHelper = new NotificationHelper(context);

        // This must match the scheduled intent (same action, request code 0) so the checks below
        // find the same alarm.
        Intent alarmIntent = new Intent(CasperApplication.INTENT_BROADCAST_START_NOTIFICATION_SCHEDULE);
        alarmIntent.putExtra(EXTRA_POLL, true);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The alarm and its PendingIntent are both cancelled. Otherwise FLAG_NO_CREATE would keep
        // finding it, and turning notifications on again would not reschedule.
        if (!settings.isEnableNotifications()) {
            PendingIntent running = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_NO_CREATE);
            if (running != null) {
                alarmManager.cancel(running);
                running.cancel();
            }
            return;
        }

        // The interval is fixed when the alarm is first set. A later change of the setting or the
        // override only applies after the alarm has been cancelled.
        if (!isAlarmRunning(context, alarmIntent)) {
            // A server override above 0 wins over the user's setting, e.g. override 30 with a
            // setting of 15 gives 30 minutes.
            long minutes = notificationHelper.getIntervalOverride() > 0
                    ? notificationHelper.getIntervalOverride() : settings.getNotificationsInterval();
            // For example, 15 minutes gives 15 * 60000 = 900000 ms. The first poll comes one
            // interval from now, not at once.
            long interval = minutes * DateUtils.MINUTE_IN_MILLIS;
            // ELAPSED_REALTIME does not wake the device; a poll due while it sleeps is delivered
            // when it next wakes.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval,
                    interval, PendingIntent.getBroadcast(context, 0, alarmIntent, 0));
            DebugLog.debugFormat(TAG, "Notification schedule every %s minutes", minutes);
        }

        // A start broadcast only makes sure the schedule exists; polling happens only on the
        // alarm's own intent, and only with an account and the server's consent.
        if (!intent.getBooleanExtra(EXTRA_POLL, false)
                || !notificationHelper.isNotificationsEnabledByServer()
                || new AccountStore(context).getActiveAccount() == null) {
            return;
        }

        new ConversationsRequest(context).executeAsync(new ResponseCallback<ConversationsResponse>() {
            @Override
            public void onSuccess(Response response, ConversationsResponse conversations) {
                List<Conversation> list = conversations != null ? conversations.getConversations() : null;
                if (list == null || list.isEmpty()) {
                    return;
                }
                // Only the last snap of the first conversation is looked at, so at most one
                // notification comes per poll.
                Snap snap = list.get(0).getLastSnap();
                if (snap != null && snap.isReceived() && !snap.isViewedOrScreenshot()
                        && !snap.getSnapId().equals(notificationHelper.getLastSnapId())) {
                    notificationHelper.setLastSnapId(snap.getSnapId());
                    notificationHelper.showNewSnapNotification(snap);
                }
            }

            @Override
            public void onFailure(Response response, Throwable t) {
                DebugLog.debug(TAG, "Polling conversations failed", t);
            }
        });
    }
}
