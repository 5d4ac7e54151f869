// Stand-in for the Appodeal SDK: the base of a network's banner adapter.
package com.appodeal.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;

public abstract class n {
    // The banner view being shown
    public View a;
    // Banner height in dp
    public int d_4;
    // Program id
    public String b;

    public void c(String programId) {
        b = programId;
    }

    // Loads the ad of request requestId.
    public abstract void a(Activity activity, int requestId, int uniqueId) throws JSONException;

    // Shows the loaded ad: records on the network that the ad of request requestId is shown.
    public void a(Activity activity, k adNetwork, int requestId, i.b task, boolean newSeconds, i.b newTask) {
        adNetwork.d = requestId;
    }

    public abstract void a(boolean enabled);

    public abstract String d();

    public abstract void i();

    public abstract ViewGroup n();

    public abstract boolean r();
}
