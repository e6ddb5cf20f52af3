/*
 * Opens the app's private SharedPreferences file, which is named after the package, and offers
 * typed reads of two values. Callers use the public prefs and context fields directly for the
 * other keys.
 */
package com.zalbemex.commonUtil;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferences {
    public final Context context;
    private final String registrationYnKey = "registration_yn";
    private final String registrationIdKey = "registration_id";
    public final SharedPreferences prefs;

    public AppPreferences(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
    private final String fbIdKey = "fb_id";
    private final String fbNameKey= "fb_name";
    private final String fbImageKey= "fb_image";

    public final String getFbId() {
        return prefs.getString(fbIdKey, "");
    }
    private final String appVersionKey = "appversion";
    public final int getAppVersion() {
        // Integer.MIN_VALUE stands for "never saved". A missing value therefore differs from any
        // positive version code, and the stored-id reuse check fails.
        return prefs.getInt(appVersionKey, Integer.MIN_VALUE);
    }
}
