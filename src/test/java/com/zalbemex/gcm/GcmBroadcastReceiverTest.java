/*
 * Drives GcmBroadcastReceiver and GcmIntentService together under Robolectric. Each test
 * broadcasts a GCM receive intent to the app's own package and lets the main looper deliver it. It
 * then checks that the receiver started GcmIntentService while holding a wake lock, and runs the
 * service's handler directly. Afterwards it checks that the lock was released and what reached the
 * notification manager: a notification for a plain message and nothing for a send_error.
 */
package com.zalbemex.gcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.zalbemex.mobile.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's notification manager, from which notifications are read back by the id
     * the message carried.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Sends the message as GCM does and runs the service the receiver starts; the lock it held is returned. */
    private PowerManager.WakeLock deliver(Intent message) {
        // setPackage limits the ordered broadcast to this app's receivers, and idling the main
        // looper runs the queued delivery before the started service is read.
        app.sendOrderedBroadcast(message.setPackage(app.getPackageName()), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The latest wake lock created is taken as the one startWakefulService acquired, and it
        // must still be held before the service runs.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // onHandleIntent is called on the test thread, so the service's work is finished when
        // deliver returns, and the callers' isHeld checks expect it to have released the lock.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        return wakeLock;
    }

    @Test
    public void gcmMessageBecomesNotificationThatOpensIntro() {
        PowerManager.WakeLock wakeLock = deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "Flash sale").putExtra("msg", "Half price: 50% off today").putExtra("noti_id", "7"));
        assertFalse(wakeLock.isHeld());

        // The string extra noti_id of "7" is expected to become notification id 7.
        Notification notification = notifications.getNotification(7);
        assertEquals("Flash sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price: 50% off today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Half price: 50% off today", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertArrayEquals(new long[] {0, 600}, notification.vibrate);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The notification's content intent is expected to open IntroActivity rather than
        // MainActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void sendErrorPostsNoNotification() {
        // A message_type of send_error must post nothing even though a title is present, yet the
        // wake lock must still be released.
        PowerManager.WakeLock wakeLock = deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "send_error").putExtra("title", "Flash sale"));
        assertFalse(wakeLock.isHeld());
        assertEquals(0, notifications.size());
    }
}
