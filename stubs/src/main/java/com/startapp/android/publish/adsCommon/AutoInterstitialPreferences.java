// Stand-in for the StartApp SDK: auto interstitial settings, kept nowhere.
package com.startapp.android.publish.adsCommon;

public class AutoInterstitialPreferences {

    public AutoInterstitialPreferences setSecondsBetweenAds(int seconds) {
        return this;
    }
}
