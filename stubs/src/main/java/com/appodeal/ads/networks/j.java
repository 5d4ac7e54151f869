// Stand-in for the Appodeal SDK: helpers for the Flurry network.
package com.appodeal.ads.networks;

import android.app.Activity;
import android.view.View;

import com.flurry.android.ads.FlurryAdBanner;

public class j {

    // Prepares the activity for a Flurry session; nothing to do here.
    public static void a(Activity activity) {
    }

    public static View a(FlurryAdBanner banner) {
        return banner.getView();
    }

    // Flurry SDK version
    public static String a() {
        return "1.0";
    }
}
