/*
 * Handles each incoming push intent on the IntentService worker thread. It compares the type
 * string returned by gcm.a(intent) against three values. The two error types are only logged. For
 * the "gcm" type it posts a notification built from the title, msg and noti_id extras, which opens
 * IntroActivity when tapped. Every intent that gets through the parsing, including one with no
 * extras or an unrecognised type, ends with GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.zalbemex.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalbemex.mobile.IntroActivity;
import com.zalbemex.mobile.R;

public class GcmIntentService extends IntentService {

    private static final String logTag = GcmIntentService.class.getSimpleName();

    public GcmIntentService() {
        // IntentService names its worker thread with the string passed here, the class's simple
        // name.
        super(logTag);

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();

        com.google.android.gms.c.a gcm = com.google.android.gms.c.a.a(this);
        String messageType = gcm.a(intent);

        if (extras != null && !extras.isEmpty()) {
            // received a message from Google Cloud Messaging Server.

            if ("send_error".equals(messageType)) {
                Log.w(logTag, "Send error: " + extras.toString());
            } else if ("deleted_messages".equals(messageType)) {
                Log.w(logTag, "Deleted messages on server: " + extras.toString());
            } else if ("gcm".equals(messageType)) {

                // Defaults apply when an extra is absent: empty title and text, and notification
                // id 0. Messages without noti_id therefore replace one another, since notify
                // reuses an id.
                String title="", message="";
                int notiId=0;

                // Parse extras
                for (String key : extras.keySet()) {
                    String value = extras.get(key).toString();
                    if (key.equals("title")) {
                        title = value;
                    }
                    if (key.equals("msg")) {
                        message = value;
                    }
                    if (key.equals("noti_id")) {
                        notiId = Integer.parseInt(value);
                    }
                    // Values are logged URL-decoded, while the stored title and message stay as
                    // received.
                    Log.d(logTag, "onMessage :: " + "key = ^" + key + "^, value = ^" + Uri.decode(value) + "^");
                }

                NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent resultIntent = new Intent(this, IntroActivity.class);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
                // The later setContentTitle(title) overrides the fixed title, so the shown title
                // is the title extra, or empty when it is absent.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("GCM Notification")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true);

                // No initial delay, then 600 ms of vibration.
                builder.setVibrate(new long[] {0,600});
                builder.setContentIntent(resultPendingIntent);

                if (nm != null) {
                    nm.notify(notiId, builder.build());
                }
            }
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

}
