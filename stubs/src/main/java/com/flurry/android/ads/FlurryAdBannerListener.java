// Stand-in for the Flurry SDK: told whether a banner was fetched.
package com.flurry.android.ads;

public interface FlurryAdBannerListener {

    void onFetched(FlurryAdBanner adBanner);

    void onError(FlurryAdBanner adBanner, int errorCode);
}
