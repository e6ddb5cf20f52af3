/*
 * Stand-in for Google Analytics' hit builders, under the short names the app calls (d, d.c).
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {
    /** Screen view hit builder. */
    public static class c {
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
