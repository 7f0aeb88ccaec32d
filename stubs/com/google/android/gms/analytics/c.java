// Stand-in for the analytics hit builders (com.google.android.gms.analytics.HitBuilders, shortened to c).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class c {

    /** A screen view hit. */
    public static class a_2 {

        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    /** An exception hit with its description and whether it was fatal. */
    public static class b {

        private final Map<String, String> hit = new HashMap<String, String>();

        public b() {
            hit.put("&t", "exception");
        }

        public b a(String description) {
            hit.put("&exd", description);
            return this;
        }

        public b a(boolean fatal) {
            hit.put("&exf", fatal ? "1" : "0");
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }
}
