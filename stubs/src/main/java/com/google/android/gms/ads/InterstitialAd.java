// Stand-in for the AdMob SDK: an interstitial that is always loaded.
package com.google.android.gms.ads;

public class InterstitialAd {

    public boolean isLoaded() {
        return true;
    }

    public void show() {
    }
}
