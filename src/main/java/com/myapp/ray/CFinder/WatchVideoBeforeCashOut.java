/*
 * Shows a screen where the user watches rewarded video ads from AdMob or StartApp. Each rewarded
 * or completed view sends a POST to the server, and the reply holds a new unlocked-cash-out
 * balance. onCreate initialises both ad SDKs, wires three buttons and starts the first AdMob load;
 * from then on the AdMob listener callbacks set the text of btn_reward_video, and that text is the
 * load state the click handler reads. A reward from either network runs the shared thread field,
 * whose reply handling stores and shows the balance and calls loadRewardedVideoAd to queue the
 * next video, with failures shown through all_functions.myDialog.
 */
package com.myapp.ray.CFinder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WatchVideoBeforeCashOut extends AppCompatActivity implements RewardedVideoAdListener {
    Button btn_reward_video,btn_reward_video_startapp;
    TextView txt_total_balance,txt_rewards;
    String userid = "";
    ProgressDialog progressDialog;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Built once when the class is loaded, so it keeps whatever Phpconfig.url held at that moment
     * even if that value changes later.
     */
    private static String php_url = Phpconfig.url + "saveVideoUnlockedCashOut.php";
    private static final String TAG_TABLE = "rewards";
    ImageView btn_finding_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // StartApp is set up before super.onCreate, and so before the click handler below builds
        // any StartAppAd.
        StartAppSDK.init(this,Phpconfig.startapp_id,true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_watch_video_before_cash_out);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        btn_reward_video= findViewById(R.id.btn_reward_video);
        btn_reward_video_startapp= findViewById(R.id.btn_reward_video_startapp);
        txt_total_balance= findViewById(R.id.txt_total_balance);
        txt_rewards= findViewById(R.id.txt_rewards);
        userid = all_functions.SaveSharedPreference.getID(WatchVideoBeforeCashOut.this);

        // Every use of this dialog in this class is a dismiss guarded by isShowing, which is why
        // each callback checks it first.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        btn_finding_back= findViewById(R.id.btn_finding_back);

        // Initialize the Mobile Ads SDK with an AdMob App ID.
        try {
            // The AdMob app ID comes from the value stored under ads_video_part1, and the ad unit
            // passed to loadAd comes from ads_video_part2. If any step here throws, the message is
            // toasted and the lifecycle methods below skip a null mRewardedVideoAd.
            String part1=all_functions.SaveSharedPreference.getAdsVideoPart1(WatchVideoBeforeCashOut.this);
            MobileAds.initialize(this.getApplicationContext(), part1);
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            // Load a video ad.

            loadRewardedVideoAd();
        }catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // The button label is the only load state. "Loading Videos" and "No Available Video" block
        // the click with a dialog, and any other label (normally "Watch Admob Videos" after a
        // successful load) goes on to startVideoAds; the comparison ignores case and surrounding
        // spaces.
        btn_reward_video.setText(String.valueOf("Loading Videos"));
        btn_reward_video.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String check_vid =btn_reward_video.getText().toString().trim();
                if (check_vid.equalsIgnoreCase("Loading Videos")){
                    all_functions.myDialog("Please wait!",WatchVideoBeforeCashOut.this);

                }else if(check_vid.equalsIgnoreCase("No Available Video")){
                    all_functions.myDialog("Come back later!",WatchVideoBeforeCashOut.this);
                }else {
                    startVideoAds(view);
                }
            }
        });

        // Back opens CashOut with a fade and finishes this screen, so it does not stay in the back
        // stack.
        btn_finding_back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent(WatchVideoBeforeCashOut.this,CashOut.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

        // A new StartAppAd is built on each click, loaded in rewarded-video mode and shown as soon
        // as it arrives; unlike the AdMob button, this path does not depend on the label state.
        btn_reward_video_startapp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String check_vid =btn_reward_video.getText().toString().trim();

                final StartAppAd rewardedVideo = new StartAppAd(WatchVideoBeforeCashOut.this);
                // Only a completed StartApp video triggers the server report, by the same route as
                // onRewarded, and with no network NoInternet opens instead.
                rewardedVideo.setVideoListener(new VideoListener() {
                    @Override
                    public void onVideoCompleted() {
                        if(isNetworkConnected()) {
                            // thread is a Thread used here only as a Runnable: wrapping it in a
                            // new Thread runs its run() on a fresh thread each time, so repeated
                            // rewards never call start() twice on one Thread object.
                            Thread threa = new Thread(thread);
                            threa.start();
                        }else {
                            startActivity(new Intent(getApplicationContext(), NoInternet.class));
                        }

                    }
                });
                rewardedVideo.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener(){
                    @Override
                    public void onReceiveAd(Ad ad) {
                        rewardedVideo.showAd();
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        all_functions.myDialog(" Failed to load Video! \n Use VPN and Select Country US",WatchVideoBeforeCashOut.this);
                        Log.e("MainActivity", "Failed to load rewarded video with reason: " +ad.getErrorMessage() );
                    }
                });
            }
        });
    }


    /**
     * Requests a new AdMob video only when none is loaded, and sets the label to "Loading Videos"
     * until onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad changes it. If a video is
     * already loaded, it clears txt_rewards and re-enables watching. Both branches refresh the
     * balance text from the stored value, which reads "0" before any save. onCreate,
     * onRewardedVideoAdClosed and each outcome of the server report call it.
     */
    private void loadRewardedVideoAd() {
        if (!mRewardedVideoAd.isLoaded()) {
            String part2=all_functions.SaveSharedPreference.getAdsVideoPart2(WatchVideoBeforeCashOut.this);
            mRewardedVideoAd.loadAd(part2, new AdRequest.Builder().build());
            btn_reward_video.setText(String.valueOf("Loading Videos"));
            txt_total_balance.setText(all_functions.SaveSharedPreference.getNoOfUnlockedCashOut(WatchVideoBeforeCashOut.this));
        }else {
            txt_rewards.setText(String.valueOf(""));
            btn_reward_video.setText(String.valueOf("Watch Admob Videos"));
            txt_total_balance.setText(all_functions.SaveSharedPreference.getNoOfUnlockedCashOut(WatchVideoBeforeCashOut.this));
        }
    }

    /**
     * Does nothing when no ad is loaded, so a label that passed the click check but is out of date
     * has no effect.
     */
    public void startVideoAds(View view) {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }
    /**
     * AdMob calls this when the user earns the reward. The RewardItem's type and amount are not
     * read, because the server reply decides the new balance. With no network it opens NoInternet
     * and nothing is reported.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        if(isNetworkConnected()) {
            // Report the watched video to the server
            Thread threa = new Thread(thread);
            threa.start();
        }else {
            startActivity(new Intent(getApplicationContext(), NoInternet.class));
        }
    }
    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Once the user leaves the app through the ad, the label blocks further AdMob clicks until
        // a later successful load sets it back.
        btn_reward_video.setText(String.valueOf("No Available Video"));
        Toast.makeText(this, "onRewardedVideoAdLeftApplication", Toast.LENGTH_SHORT).show();
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Counts AdMob load failures for this activity instance and is never reset, so at most two
     * automatic retries follow the first failure.
     */
    int count = 0;
    @Override
    public void onRewardedVideoAdClosed() {
        // Closing the ad, whether or not a reward was earned, starts loading the next one.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        count++;
        btn_reward_video.setText(String.valueOf("No Available Video"));
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // Example: on the third failure count becomes 3, the test fails, no reload is requested,
        // and the label stays "No Available Video".
        if (count < 3) loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Unlocks the AdMob button, because any label other than the two blocking ones lets a
        // click show the ad.
        btn_reward_video.setText(String.valueOf("Watch Admob Videos"));
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRewardedVideoStarted() {
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        // Resuming, pausing and destroying the screen each dismiss a showing progress dialog
        // first.
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // Lifecycle calls go to the ad object only if SDK setup in onCreate assigned it.
        if (mRewardedVideoAd != null) mRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        if (mRewardedVideoAd != null) mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        if (mRewardedVideoAd != null) mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }
    /**
     * Holds the server report. It is never started itself but is passed to new Thread(...) by
     * onRewarded and the StartApp listener. Its run() only builds a Volley request and queues it,
     * so the network call happens on Volley's threads and the listeners below run on the main
     * thread.
     */
    Thread thread = new Thread() {
        @Override
        public void run() {
            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The reply must be a JSON object with string fields success and
                                // message, plus rewards and balance when success is "1". A missing
                                // field or a body that is not JSON throws into the catch below,
                                // which shows "Error 1" with the exception text.
                                if (response != null) {
                                    try {
                                        JSONObject jsonObj = new JSONObject(response);
                                        String successs = jsonObj.getString("success");
                                        final String message = jsonObj.getString("message");
                                        // Example:
                                        // {"success":"1","message":"ok","rewards":"5","balance":"12"}
                                        // stores "12" as the unlocked cash-out count, shows it and
                                        // reloads the video. Any other success value shows message
                                        // in a dialog after the reload.
                                        if (successs.trim().equals("1")) {
                                            final String rewards = jsonObj.getString("rewards");
                                            final String balance = jsonObj.getString("balance");
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // The save and display reach the UI thread by way of
                                                    // a short-lived worker thread. The inner catch
                                                    // covers only posting the Runnable, not its later
                                                    // run, and falls back to a reload plus the server
                                                    // message.
                                                    Thread thread = new Thread() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                runOnUiThread(new Runnable() {

                                                                    @Override
                                                                    public void run() {

                                                                        // The balance is stored trimmed but shown as
                                                                        // received.
                                                                        all_functions.SaveSharedPreference.setNoOfUnlockedCashOut(WatchVideoBeforeCashOut.this,balance.trim());
                                                                        txt_total_balance.setText(String.valueOf(balance)); //display the balance on textview
                                                                        loadRewardedVideoAd();

                                                                    }
                                                                });
                                                            } catch (Exception e) {
                                                                Log.i(all_functions.LOG_ID(), "MON ERROR 2" + e.toString());
                                                                runOnUiThread(new Runnable() {

                                                                    @Override
                                                                    public void run() {
                                                                        loadRewardedVideoAd();
                                                                        all_functions.myDialog(" "+message, WatchVideoBeforeCashOut.this);
                                                                    }
                                                                });

                                                            }
                                                        }


                                                    };
                                                    thread.start();
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    loadRewardedVideoAd();
                                                    all_functions.myDialog(message, WatchVideoBeforeCashOut.this);
                                                }
                                            });
                                        }
                                    } catch (final Exception e) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                loadRewardedVideoAd();
                                                all_functions.myDialog("Error 1" + e.toString(), WatchVideoBeforeCashOut.this);
                                            }
                                        });
                                        Log.i(all_functions.LOG_ID(), "MON ERROR 1" + e.toString() + response);
                                    }
                                } else {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            loadRewardedVideoAd();
                                            all_functions.myDialog("Slow internet connection!", WatchVideoBeforeCashOut.this);
                                        }
                                    });
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                loadRewardedVideoAd();
                                all_functions.myDialog(error.getMessage(), WatchVideoBeforeCashOut.this);
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userid", all_functions.SaveSharedPreference.getID(WatchVideoBeforeCashOut.this));
                        return params;
                    }
                };

                // Uses the process-wide queue from all_functions, so this screen's requests share
                // one set of network threads with other callers.
                RequestQueue requestQueue = all_functions.requestQueue(WatchVideoBeforeCashOut.this);
                requestQueue.add(postRequest);
            } catch (final Exception e) {
                // Reached if building or queueing the request throws, and it uses the same
                // reload-and-dialog pattern as the other failures.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadRewardedVideoAd();
                        all_functions.myDialog("Can not connect to the Server!", WatchVideoBeforeCashOut.this);
                    }
                });

            }
        }
    };

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as offline
     * here, and a network that exists but is still connecting also counts as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }
}
