/*
 * Stand-in for the support library's NotificationCompat, under the short names the app calls (v, v.c, v.b):
 * the builder hands on to android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class v {
    /** Big text style. */
    public static class b {
        CharSequence bigText;

        public b a(CharSequence bigText) {
            this.bigText = bigText;
            return this;
        }
    }

    /** Notification builder. */
    public static class c {
        private final Context context;
        /** Fields such as vibrate that callers set go into the built notification. */
        public Notification N = new Notification();
        /** The content intent. */
        public PendingIntent f;
        private int smallIcon;
        private CharSequence title;
        private CharSequence text;
        private b style;
        private boolean autoCancel;

        public c(Context context) {
            this.context = context;
        }

        public c a(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public c a(CharSequence title) {
            this.title = title;
            return this;
        }

        public c a(b style) {
            this.style = style;
            return this;
        }

        public c b(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Closes the notification when it is tapped. */
        public c a() {
            autoCancel = true;
            return this;
        }

        public Notification c() {
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(f)
                    .setAutoCancel(autoCancel)
                    .setVibrate(N.vibrate);
            if (style != null) {
                builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
            }
            return builder.build();
        }
    }
}
