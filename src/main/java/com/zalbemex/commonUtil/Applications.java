/*
 * Application subclass that builds the shared AppPreferences into a static field when the process
 * starts. It also serves version, locale and analytics helpers to the activities and request code.
 * Analytics trackers are created lazily, one per TrackerType, and cached in a map so repeated
 * lookups return the same instance.
 */
package com.zalbemex.commonUtil;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zalbemex.mobile.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Locale;

public class Applications extends Application {
    /**
     * Null until onCreate runs. Activities can read it statically because the platform creates the
     * Application before any activity.
     */
    public static AppPreferences preferences;
    private static Context appContext;
    private final HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

    public static int getVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so the checked exception is rethrown as
            // an unchecked one.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    public static String getCountryCode() {
        // Lowercases the default locale's region, e.g. "MY" becomes "my". The result is an empty
        // string when the locale has no country.
        String res = Locale.getDefault().getCountry().toLowerCase();
        Log.e("CounturyCode",res);
        return res;


    }
    public enum TrackerType {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }



    /**
     * Synchronized, so concurrent callers cannot each create and store a tracker for the same type
     * in the shared map.
     */
    synchronized public Tracker getTracker(TrackerType trackerType) {
        if (!trackers.containsKey(trackerType)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerType == TrackerType.APP_TRACKER) {
                // APP_TRACKER is built from a property id string and the other types from XML
                // tracker configurations. The final else covers ECOMMERCE_TRACKER.
                t = analytics.newTracker("UA-00000000-0");
            } else if (trackerType == TrackerType.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            t.enableAdvertisingIdCollection(true);
            trackers.put(trackerType, t);

        }
        return trackers.get(trackerType);
    }
    @Override
    public void onCreate() {
        super.onCreate();

        preferences = new AppPreferences(this);
        Log.i("onCreate Application", "onCreate Application");
        appContext = getApplicationContext();
    }
}
