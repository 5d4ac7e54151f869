// Stand-in for the Flurry SDK: a banner that always fetches and shows a placeholder view.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FlurryAdBanner {

    private final ViewGroup adSpace;
    private final TextView view;
    private FlurryAdBannerListener listener;

    public FlurryAdBanner(Context context, ViewGroup adSpace, String adSpaceName) {
        this.adSpace = adSpace;
        view = new TextView(context);
        view.setText("Ad");
    }

    public void setListener(FlurryAdBannerListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFetched(FlurryAdBanner.this);
            }
        });
    }

    public void displayAd() {
        if (view.getParent() == null) {
            adSpace.addView(view);
        }
    }

    public void destroy() {
        adSpace.removeView(view);
    }

    // The banner's view; not in the real SDK, the Appodeal stand-in reads it.
    public View getView() {
        return view;
    }
}
