package com.zalbemex.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives GCM messages and hands them to GcmIntentService, holding a partial wake lock until the service
 * calls a(Intent) when it is done.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String wakeLockIdKey = "com.zalbemex.gcm.wakelockid";
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
    private static int nextWakeLockId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        synchronized (wakeLocks) {
            int id = nextWakeLockId++;
            intent.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()))
                    .putExtra(wakeLockIdKey, id);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gcm:" + id);
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(60 * 1000);
            wakeLocks.put(id, wakeLock);
            context.startService(intent);
        }
        setResultCode(Activity.RESULT_OK);
    }

    /** Releases the wake lock taken for the intent, if it holds one. */
    public static void a(Intent intent) {
        int id = intent.getIntExtra(wakeLockIdKey, 0);
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = wakeLocks.get(id);
            if (wakeLock != null) {
                wakeLock.release();
                wakeLocks.remove(id);
            }
        }
    }
}
