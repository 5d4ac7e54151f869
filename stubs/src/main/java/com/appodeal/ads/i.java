// Stand-in for the Appodeal SDK: the ad requests and their network settings.
package com.appodeal.ads;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class i {
    // Requests by request id
    public static final List<b> t = new ArrayList<b>();

    public static class b {
        // Network settings: app_key, placement_key
        public final JSONObject l;

        public b(JSONObject settings) {
            l = settings;
        }
    }
}
