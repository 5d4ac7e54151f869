// Stand-in for the StartApp SDK: told when a video was watched to the end.
package com.startapp.android.publish.adsCommon;

public interface VideoListener {

    void onVideoCompleted();
}
