/*
 * Stand-in for a Google Analytics tracker, under the short name the app calls (g): fields set for the
 * hits that follow, and hits that are written to the log with those fields and the tracking id.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class g {
    /** Set by the app on each tracker. */
    public boolean a;
    private final Map<String, String> fields = new TreeMap<String, String>();

    g(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void a(String key, String value) {
        fields.put(key, value);
    }

    public void a(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<String, String>(fields);
        sent.putAll(hit);
        Log.i(c.TAG, "hit " + sent);
    }
}
