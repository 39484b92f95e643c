package io.casper.android.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.casper.android.api.model.Snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new-snap notification is posted on a current system: through a channel, with an immutable
 * launch intent.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void newSnapNotificationIsPostedThroughAChannel() {
        Context context = RuntimeEnvironment.getApplication();
        Snap snap = new Snap();
        snap.setSender("ann");
        new NotificationHelper(context).showNewSnapNotification(snap);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertTrue(notification.contentIntent.isImmutable());
    }
}
