// Stand-in for the Flurry SDK: told when the session has started.
package com.flurry.android;

public interface FlurryAgentListener {

    void onSessionStarted();
}
