/*
 * Stand-in for the Google Play Services availability check, under the short name the app calls (i):
 * Play Services is there when the phone has the package com.google.android.gms.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class i {
    /** SUCCESS when Play Services is on the phone, else an error code. */
    public static int a(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** Whether the user can mend the error by installing Play Services. */
    public static boolean a(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    public static Dialog a(int errorCode, Activity activity) {
        return new AlertDialog.Builder(activity)
                .setMessage("This app needs Google Play services, which is missing on this phone.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
