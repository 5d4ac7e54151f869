/*
 * Loads and shows Flurry banner ads. getInstance creates one shared instance that every adapter
 * listener reuses. The load method reads app_key and placement_key from the request's JSON config,
 * starts a Flurry session if none is active, and then fetches a banner into a new RelativeLayout
 * container. The show method displays that banner before passing control to the superclass, and
 * i() releases it. The log level set by a(boolean) takes effect only when a session is built, so
 * it must be set before the load that starts the session.
 */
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
    private int logLevel = 0;
    private FlurryAdBanner banner;
    /**
     * Shared by all instances; created once in getInstance and handed to every banner listener.
     */
    private static com.appodeal.ads.k network;
    private ViewGroup bannerView;

    /**
     * Each call builds a new container and banner for the placement. The fetch result comes back
     * through the listener, which carries the request and unique ids.
     */
    private void fetchBanner(final Activity activity, final int requestId, final int uniqueId, final String placementKey) {
        bannerView = new RelativeLayout(activity);
        banner = new FlurryAdBanner(activity, bannerView, placementKey);
        banner.setListener(new n(network, requestId, uniqueId));
        d_4 = 50;
        banner.fetchAd();
    }

    /**
     * Only the first call builds anything; later calls return the stored instance and ignore their
     * arguments. When az.b returns false, the instance is built with a null adapter.
     */
    public static com.appodeal.ads.k getInstance(String programId, String[] networkKeys) {
        if (network == null) {
            com.appodeal.ads.n adAdapter = null;
            if (az.b(networkKeys)) {
                adAdapter = new m();
                adAdapter.c(programId);
            }
            network = new com.appodeal.ads.k(programId, adAdapter);
        }
        return network;
    }

    @Override
    public void a(final Activity activity, final int requestId, final int uniqueId) throws JSONException {
        // Both keys come from the JSON of entry requestId in i.t; a missing key throws
        // JSONException to the caller.
        String appKey = com.appodeal.ads.i.t.get(requestId).l.getString("app_key");
        final String placementKey = com.appodeal.ads.i.t.get(requestId).l.getString("placement_key");
        if (!FlurryAgent.isSessionActive()) {
            // The banner is only fetched once the Flurry session has started
            FlurryAgent.Builder builder = new FlurryAgent.Builder();
            if (logLevel > 0) {
                builder.withLogEnabled(true).withLogLevel(logLevel);
            }
            // With no active session, the fetch waits for this callback, which fires after the
            // build below.
            builder.withListener(new FlurryAgentListener() {
                @Override
                public void onSessionStarted() {
                    fetchBanner(activity, requestId, uniqueId, placementKey);
                }
            });
            com.appodeal.ads.networks.j.a(activity);
            builder.build(activity, appKey);
        } else {
            fetchBanner(activity, requestId, uniqueId, placementKey);
        }
    }

    @Override
    public void a(Activity activity, com.appodeal.ads.k adNetwork, int requestId, com.appodeal.ads.i.b task,
            boolean newSeconds, com.appodeal.ads.i.b newTask) {
        // Needs a banner created by an earlier load; n() returns the container that banner draws
        // into.
        banner.displayAd();
        a = com.appodeal.ads.networks.j.a(banner);
        super.a(activity, adNetwork, requestId, task, newSeconds, newTask);
    }

    /**
     * Level 2 when enabled, 0 otherwise; read only when a new session is built in the load method.
     */
    @Override
    public void a(boolean enabled) {
        if (enabled) {
            logLevel = 2;
        } else {
            logLevel = 0;
        }
    }

    @Override
    public String d() {
        return com.appodeal.ads.networks.j.a();
    }

    @Override
    public void i() {
        // banner is nulled after destroy, so a repeated call only clears the container reference.
        if (banner != null) {
            banner.destroy();
            banner = null;
        }
        bannerView = null;
    }

    @Override
    public ViewGroup n() {
        return bannerView;
    }

    @Override
    public boolean r() {
        return true;
    }
}
