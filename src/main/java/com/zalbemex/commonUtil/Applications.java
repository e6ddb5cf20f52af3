package com.zalbemex.commonUtil;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zalbemex.mobile.R;
import com.google.android.gms.analytics.g;

import java.util.HashMap;
import java.util.Locale;

public class Applications extends Application {
    public static AppPreferences preferences;
    private static Context appContext;
    private final HashMap<TrackerType, g> trackers = new HashMap<TrackerType, g>();

    public static int getVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int version = pInfo.versionCode;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    public static String getCountryCode() {
        Locale locale = Locale.getDefault();
        String code = locale.getCountry();
        String res = code.toLowerCase();
        Log.e("CounturyCode",res);
        return res;


    }
    public enum TrackerType {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }



    synchronized public g getTracker(TrackerType trackerType) {
        if (!trackers.containsKey(trackerType)) {

            com.google.android.gms.analytics.c analytics = com.google.android.gms.analytics.c.a(this);
            g t;
            if (trackerType == TrackerType.APP_TRACKER) {
                t = analytics.a("UA-00000000-0");
            } else if (trackerType == TrackerType.GLOBAL_TRACKER) {
                t = analytics.a(R.xml.global_tracker);
            } else {
                t = analytics.a(R.xml.ecommerce_tracker);
            }
            t.a=true;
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
