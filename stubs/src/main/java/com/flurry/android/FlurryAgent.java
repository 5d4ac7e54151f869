// Stand-in for the Flurry SDK: a session that starts as soon as it is built.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FlurryAgent {

    private static boolean sessionActive = false;

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static class Builder {

        private FlurryAgentListener listener;

        /**
         * The log settings are ignored in this stub, unlike Flurry, which applies them.
         */
        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public Builder withLogLevel(int logLevel) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public void build(Context context, String apiKey) {
            sessionActive = true;
            final FlurryAgentListener sessionListener = listener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sessionListener.onSessionStarted();
                }
            });
        }
    }
}
