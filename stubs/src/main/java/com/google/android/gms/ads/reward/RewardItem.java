// Stand-in for the AdMob SDK: the reward given for a watched video.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
