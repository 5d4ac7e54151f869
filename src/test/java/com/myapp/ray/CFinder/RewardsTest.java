/*
 * Checks that watching a rewarded video on each reward screen credits the user in three places: on
 * the backend, on screen and in the saved balance. It also checks that refusals and unfilled
 * videos are reported. watch opens a screen, waits for its button to leave Loading Videos, and
 * taps it. credited builds on watch after signing in with 40 coins. The last test drives classes
 * imported from com.appodeal.ads directly on a bare activity.
 */
package com.myapp.ray.CFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;

import com.appodeal.ads.a.m;
import com.appodeal.ads.i;
import com.appodeal.ads.k;
import com.appodeal.ads.n;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.unity3d.ads.UnityAds;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class RewardsTest extends Screens {

    /** Opens the screen, waits for its video and watches it. */
    private static Activity watch(Class<? extends Activity> screen) throws Exception {
        Activity s = open(screen);
        waitFor(() -> !text(s, R.id.btn_reward_video).equals("Loading Videos"));
        click(s, R.id.btn_reward_video);
        return s;
    }

    /** Watches a video on the screen and checks the credit on the backend, the screen and the saved balance. */
    private static Activity credited(Class<? extends Activity> screen) throws Exception {
        String id = signIn(40);
        // The expected balance is the 40 starting coins plus reward_per_video from the backend
        // data. It must appear on screen, in the preference and in the backend row.
        String balance = String.valueOf(40 + backend.data().getInt("reward_per_video"));
        Activity s = watch(screen);
        waitFor(() -> text(s, R.id.txt_total_balance).equals(balance));
        assertEquals(balance, all_functions.SaveSharedPreference.getGameBalance(context()));
        assertEquals(balance, balanceRow(id).getString("balance"));
        return s;
    }

    @Test
    public void unityVideoIsCreditedAfterMainReadiedUnity() throws Exception {
        signIn(0);
        open(Main.class);
        // RewardVideo is credited here once Main has been opened and UnityAds reports ready.
        waitFor(UnityAds::isReady);
        credited(RewardVideo.class);
    }

    @Test
    public void admobVideoOfTheUnityScreenIsCredited() throws Exception {
        credited(RewardVideo_Unity.class);
    }

    @Test
    public void admobVideoIsCredited() throws Exception {
        credited(RewardVideo_Admob.class);
    }

    @Test
    public void startAppVideoIsCredited() throws Exception {
        Activity s = credited(RewardVideo_StartApp.class);
        assertEquals(backend.data().getInt("reward_per_video") + " was added to your coins", text(s, R.id.txt_rewards));
    }

    @Test
    public void refusedRewardShowsTheServerMessage() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(RewardVideo.class, RewardVideo_Unity.class,
                RewardVideo_Admob.class, RewardVideo_StartApp.class)) {
            // An id the backend does not know makes each screen show the server's Unknown user
            // message, and the shown balance stays at the saved 7.
            all_functions.SaveSharedPreference.setID(context(), "none");
            all_functions.SaveSharedPreference.setGameBalance(context(), "7");
            Dialog before = ShadowDialog.getLatestDialog();
            Activity s = watch(screen);
            // The screen's class name labels a failing assertion.
            assertEquals(screen.getName(), "Unknown user", dialogAfter(before));
            assertEquals("7", text(s, R.id.txt_total_balance));
        }
    }

    @Test
    public void unfilledVideoStopsReloadingAndSaysSo() throws Exception {
        signIn(0);
        try {
            for (Class<? extends Activity> screen : Arrays.asList(RewardVideo_Unity.class, RewardVideo_Admob.class)) {
                // noFill is set before each screen opens. Once the looper idles, the button reads
                // No Available Video.
                RewardedVideoAd.noFill = 10;
                Activity s = open(screen);
                idle();
                assertEquals(screen.getName(), "No Available Video", text(s, R.id.btn_reward_video));
            }
        } finally {
            // The static value is reset even when an assertion fails.
            RewardedVideoAd.noFill = 0;
        }
    }

    @Test
    public void appodealFlurryBannerLoadsAndShows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int first = i.t.size();
        i.t.add(new i.b(new JSONObject().put("app_key", "KEY").put("placement_key", "banner")));
        i.t.add(new i.b(new JSONObject().put("app_key", "KEY").put("placement_key", "banner2")));
        k network = m.getInstance("flurry", new String[] {"flurry"});
        n adapter = network.b;

        // The test loads index first and then first + 1. Each time it waits for network.c to equal
        // that index, then shows it and checks two things: adapter.a is the first child of
        // adapter.n(), and network.d equals the index.
        adapter.a(activity, first, 1);
        waitFor(() -> network.c == first);
        assertEquals(50, adapter.d_4);
        adapter.a(activity, network, first, i.t.get(first), false, null);
        assertSame(adapter.a, adapter.n().getChildAt(0));
        assertEquals(first, network.d);

        adapter.a(activity, first + 1, 2);
        waitFor(() -> network.c == first + 1);
        adapter.a(activity, network, first + 1, i.t.get(first + 1), false, null);
        assertSame(adapter.a, adapter.n().getChildAt(0));
        assertEquals(first + 1, network.d);
    }
}
