/*
 * Shows Unity rewarded video ads and credits the user after each video that is watched to
 * completion. The button's label doubles as state: loadRewardedVideoAd sets "Watch Videos" when an
 * ad is ready or "Loading Videos" while Unity Ads initializes, the ready callback switches it
 * back, and the click handler branches on that label. A COMPLETED finish runs the thread field on
 * a new thread, which POSTs the user id to the rewards endpoint. A success reply stores and shows
 * the new balance, and every reply or failure path ends by calling loadRewardedVideoAd so the
 * button reflects the next ad.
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
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RewardVideo extends AppCompatActivity{
    /**
     * Endpoint that records a watched video and returns the credited rewards and the new balance.
     */
    private static String php_url = Phpconfig.url + "saveRewards.php";

    private static final String TAG_TABLE = "rewards";

    ImageView btn_finding_back;
    Button btn_reward_video;
    TextView txt_coins, txt_total_balance, txt_rewards;
    ProgressDialog p;
    /**
     * Read from shared preferences in onCreate; the request's getParams reads the preference again
     * at send time.
     */
    String userid = "";
    private RewardedVideoAd mRewardedVideoAd;
    int count = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // StartApp is initialized with Phpconfig.startapp_id before super.onCreate and the layout.
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_reward_video);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        btn_reward_video = (Button) findViewById(R.id.btn_reward_video);
        txt_total_balance = (TextView) findViewById(R.id.txt_total_balance);
        txt_rewards = (TextView) findViewById(R.id.txt_rewards);

        userid = all_functions.SaveSharedPreference.getID(RewardVideo.this);

        p = new ProgressDialog(this);
        p.setMessage("Please wait...");
        p.setCancelable(false);




        btn_finding_back = (ImageView) findViewById(R.id.btn_finding_back);



        // Any exception while setting up the ad state becomes a short toast instead of ending
        // onCreate.
        try{
            loadRewardedVideoAd();
        }catch (Exception e){
            Toast.makeText(RewardVideo.this,e.getMessage(),Toast.LENGTH_SHORT).show();
        }




        btn_reward_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's text is compared case-insensitively; any label other than the two
                // checked, such as "Watch Videos", tries to start an ad.
                String check_vid = btn_reward_video.getText().toString().trim();

                if(check_vid.equalsIgnoreCase("Loading Videos")){
                    all_functions.myDialog("Please wait!",RewardVideo.this);
                }else if(check_vid.equalsIgnoreCase("No Available Video")){
                    all_functions.myDialog("Come back later!",RewardVideo.this);
                } else{
                    startVideoAds(view);
                }

            }
        });

        btn_finding_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to RewardsMenu with a fade and finishes this screen.
                Intent intent = new Intent(RewardVideo.this, RewardsMenu.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });


    }



    // Refreshes the video button and balance, initializing Unity Ads when no video is ready
    private void loadRewardedVideoAd() {

        // When an ad is ready, a listener is registered so finish and error callbacks reach this
        // activity.
        if(UnityAds.isReady() == true){
            UnityAds.setListener(new unityAdsLister());
            // Clears the last "was added to your coins" notice before the next video.
            txt_rewards.setText(String.valueOf(""));
            btn_reward_video.setText(String.valueOf("Watch Videos"));
            txt_total_balance.setText(all_functions.SaveSharedPreference.getGameBalance(RewardVideo.this));
        }else{
            // Initializing passes a listener whose ready callback later switches the label to
            // "Watch Videos".
            initialAds();
            txt_total_balance.setText(all_functions.SaveSharedPreference.getGameBalance(RewardVideo.this));
            btn_reward_video.setText("Loading Videos");
            txt_total_balance.setText(all_functions.SaveSharedPreference.getGameBalance(RewardVideo.this));


        }


    }



    /**
     * Shows the ad if one is ready. Otherwise it falls back to loadRewardedVideoAd, which
     * initializes Unity Ads again and sets the loading label.
     */
    public void startVideoAds(View view){
        if(UnityAds.isReady()==true){
            UnityAds.show(RewardVideo.this);

        }else{
            loadRewardedVideoAd();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * Initializes Unity Ads for this activity with a new unityAdsLister, so readiness and finish
     * events come back here.
     */
    public void initialAds(){
        //Start Unity Ads
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", new unityAdsLister());
    }


    /**
     * Returns false with no active network; otherwise it returns that network's connected state.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnected();
    }





    Thread thread = new Thread() {
        // Sends the reward claim only. Parsing, saving the balance and refreshing the ad state all
        // happen in the listeners.
        public void run() {
            try {

                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>() {
                            String respons;

                            @Override
                            public void onResponse(String response) {
                                // The raw body is kept so the log lines below can include it.
                                respons = response;
                                // A blank or whitespace-only body is treated as a slow connection
                                // and no balance changes.
                                if (response.trim().equals("") == false) {

                                    try {


                                        JSONObject jsonObj = new JSONObject(respons);


                                        String success = jsonObj.getString("success");
                                        final String message = jsonObj.getString("message");
                                        // Only "1" after trimming credits the user, and rewards
                                        // and balance are read only in that case.
                                        if (success.trim().equals("1")) {
                                            final String rewards = jsonObj.getString("rewards");
                                            final String balance = jsonObj.getString("balance");


                                            //Save to session
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // The nested thread posts straight back to the UI
                                                    // thread, so its catch only covers scheduling that
                                                    // work.
                                                    final Thread thread = new Thread(){
                                                        @Override
                                                        public void run() {
                                                            try{

                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The balance is saved trimmed but displayed as
                                                                        // received. For example, rewards "5" shows "5 was
                                                                        // added to your coins".
                                                                        all_functions.SaveSharedPreference.setGameBalance(RewardVideo.this,balance.trim());
                                                                        txt_total_balance.setText(String.valueOf(balance));
                                                                        txt_rewards.setText(String.valueOf(rewards + " was added to your coins"));
                                                                        loadRewardedVideoAd();
                                                                    }
                                                                });
                                                            }catch (Exception e){
                                                                Log.i(all_functions.LOG_ID(),"MON ERROR 2"+e.toString()+respons);
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        loadRewardedVideoAd();
                                                                        all_functions.myDialog(" "+message, RewardVideo.this);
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
                                                    all_functions.myDialog(message, RewardVideo.this);
                                                }
                                            });
                                        }

                                    } catch (Exception e) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadRewardedVideoAd();
                                                all_functions.myDialog("Slow Internet Connection!", RewardVideo.this);
                                            }
                                        });


                                        Log.i(all_functions.LOG_ID(),"MON ERROR 1"+e.toString()+respons);
                                    }
                                } else {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadRewardedVideoAd();
                                            all_functions.myDialog("Slow internet connection!", RewardVideo.this);
                                        }
                                    });
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley failures print the stack trace, reset the ad state and show
                        // Volley's message.
                        error.printStackTrace();
                        loadRewardedVideoAd();
                        all_functions.myDialog(error.getMessage(),RewardVideo.this);

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();




                        // The user id comes from shared preferences at send time and is sent with
                        // a fixed "ads" value of "A".
                        params.put("userid", all_functions.SaveSharedPreference.getID(RewardVideo.this));
                        params.put("ads", "A");
                        return params;
                    }
                };
                RequestQueue requestQueue = all_functions.requestQueue(RewardVideo.this);
                requestQueue.add(postRequest);
            } catch (Exception e1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadRewardedVideoAd();
                        all_functions.myDialog("Can not connect to the Server!", RewardVideo.this);
                    }
                });

            }





        }
    };

    /**
     * Receives Unity Ads callbacks; it is registered both in initialAds and when an ad is ready.
     */
    private class unityAdsLister implements  IUnityAdsListener{


        @Override
        public void onUnityAdsReady(String s) {
            // Any ready placement switches the label, which lets the click handler start a video.
            btn_reward_video.setText(String.valueOf("Watch Videos"));
        }

        @Override
        public void onUnityAdsStart(String s) {

        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            // Only a COMPLETED finish earns a reward; skipped or errored videos just refresh the
            // ad state.
            if (finishState == UnityAds.FinishState.COMPLETED) {
                if (isNetworkConnected()) {
                    Thread threa = new Thread(thread);
                    threa.start();
                } else {
                    // Offline completions send no claim: Unity Ads is initialized again and the
                    // NoInternet screen opens.
                    initialAds();
                    startActivity(new Intent(RewardVideo.this.getApplicationContext(), NoInternet.class));
                }

            } else {
                loadRewardedVideoAd();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            // Ad errors refresh the state, which either relabels the button or initializes again.
            loadRewardedVideoAd();
        }
    }







}
