package com.appodeal.ads.a;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.appodeal.ads.az;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.ads.FlurryAdBanner;

import org.json.JSONException;

public class m extends com.appodeal.ads.n {
    // Flurry log level; 0 keeps logging off
    private int h = 0;
    private FlurryAdBanner g;
    private static com.appodeal.ads.k e;
    private ViewGroup f;

    private void a(final Activity activity, final int requestId, final int uniqueId, final String placementKey) {
        f = new RelativeLayout(activity);
        g = new FlurryAdBanner(activity, f, placementKey);
        g.setListener(new n(e, requestId, uniqueId));
        d_4 = 50;
        g.fetchAd();
    }

    public static com.appodeal.ads.k getInstance(String programId, String[] networkKeys) {
        if (e == null) {
            com.appodeal.ads.n adAdapter = null;
            if (az.b(networkKeys)) {
                adAdapter = new m();
                adAdapter.c(programId);
            }
            e = new com.appodeal.ads.k(programId, adAdapter);
        }
        return e;
    }

    @Override
    public void a(final Activity activity, final int requestId, final int uniqueId) throws JSONException {
        String appKey = com.appodeal.ads.i.t.get(requestId).l.getString("app_key");
        final String placementKey = com.appodeal.ads.i.t.get(requestId).l.getString("placement_key");
        if (!FlurryAgent.isSessionActive()) {
            // The banner is only fetched once the Flurry session has started
            FlurryAgent.Builder builder = new FlurryAgent.Builder();
            if (h > 0) {
                builder.withLogEnabled(true).withLogLevel(h);
            }
            builder.withListener(new FlurryAgentListener() {
                @Override
                public void onSessionStarted() {
                    a(activity, requestId, uniqueId, placementKey);
                }
            });
            com.appodeal.ads.networks.j.a(activity);
            builder.build(activity, appKey);
        } else {
            a(activity, requestId, uniqueId, placementKey);
        }
    }

    @Override
    public void a(Activity activity, com.appodeal.ads.k adNetwork, int requestId, com.appodeal.ads.i.b task,
            boolean newSeconds, com.appodeal.ads.i.b newTask) {
        g.displayAd();
        a = com.appodeal.ads.networks.j.a(g);
        super.a(activity, adNetwork, requestId, task, newSeconds, newTask);
    }

    @Override
    public void a(boolean enabled) {
        if (enabled) {
            h = 2;
        } else {
            h = 0;
        }
    }

    @Override
    public String d() {
        return com.appodeal.ads.networks.j.a();
    }

    @Override
    public void i() {
        if (g != null) {
            g.destroy();
            g = null;
        }
        f = null;
    }

    @Override
    public ViewGroup n() {
        return f;
    }

    @Override
    public boolean r() {
        return true;
    }
}
