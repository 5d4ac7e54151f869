// Stand-in for the Appodeal SDK: the Flurry banner listener, reporting to the network.
package com.appodeal.ads.a;

import com.appodeal.ads.k;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdBannerListener;

public class n implements FlurryAdBannerListener {
    private final k a;
    private final int b;
    private final int c;

    public n(k adNetwork, int requestId, int uniqueId) {
        a = adNetwork;
        b = requestId;
        c = uniqueId;
    }

    @Override
    public void onFetched(FlurryAdBanner adBanner) {
        a.a(b, c);
    }

    @Override
    public void onError(FlurryAdBanner adBanner, int errorCode) {
        a.b(b, c);
    }
}
