/*
 * Stand-in for Google Analytics, under the short name the app calls (c): one instance per application,
 * trackers by tracking id or by an XML resource, activity start and stop reports. Nothing is sent
 * anywhere: reports and hits are written to the log.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class c {
    static final String TAG = "Analytics";
    private static c instance;
    private final Context context;
    /** Read by the app before reporting; reports go on while it is false. */
    public boolean b;

    private c(Context context) {
        this.context = context;
    }

    public static synchronized c a(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new c(application);
        }
        return instance;
    }

    public g a(String trackingId) {
        return new g(trackingId);
    }

    /** A tracker whose id is the ga_trackingId string of the given XML resource. */
    public g a(int configResId) {
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    return new g(parser.nextText().trim());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Unreadable tracker configuration " + configResId, e);
        }
        throw new IllegalArgumentException("No ga_trackingId in tracker configuration " + configResId);
    }

    public void a(Activity activity) {
        Log.i(TAG, "activity start " + activity.getClass().getName());
    }

    public void c() {
        Log.i(TAG, "activity stop");
    }
}
