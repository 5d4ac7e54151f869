/*
 * Shows a rewarded video from the Google Mobile Ads SDK and, when the SDK reports a reward, asks a
 * server script to credit coins to the stored user id. onCreate initialises the SDK with a stored
 * app id and loads an ad with a stored unit id. The button's label also serves as the screen's
 * state ("Loading Videos", "Watch Videos" or "No Available Video"), and clicks are routed by
 * comparing that text. The SDK listener callbacks update the label and reload the ad. onRewarded
 * runs the thread field, whose Volley response writes the new balance to preferences and to the
 * views on the UI thread.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RewardVideo_Admob extends AppCompatActivity  implements RewardedVideoAdListener {

    ImageView btn_finding_back;
    Button btn_reward_video;
    TextView txt_total_balance, txt_rewards;
    private RewardedVideoAd mRewardedVideoAd;
    private final static String TAG_TABLE="rewards";
    /**
     * Built once when the class loads, from the shared base URL in Phpconfig.
     */
    private static String php_url = Phpconfig.url + "saveRewards.php";
    /**
     * Filled in onCreate, but getParams reads the id from preferences again when it builds the
     * request.
     */
    String userid = "";
    TextView txt_coins;
    /**
     * Failed ad loads since the activity was created; onRewardedVideoAdFailedToLoad retries only
     * while it is below 3.
     */
    int count=0;
    /**
     * Non-cancelable wait dialog; every ad callback and lifecycle hook dismisses it if it is
     * showing.
     */
    ProgressDialog p;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.a_reward_video_admob);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//static portrait

        btn_reward_video = (Button) findViewById(R.id.btn_reward_video);
        txt_total_balance = (TextView) findViewById(R.id.txt_total_balance);
        txt_rewards = (TextView) findViewById(R.id.txt_rewards);

        userid= all_functions.SaveSharedPreference.getID(RewardVideo_Admob.this);
        // Shows the cached balance from preferences before any server call.
        txt_total_balance.setText(all_functions.SaveSharedPreference.getGameBalance(RewardVideo_Admob.this));

        p=new ProgressDialog(RewardVideo_Admob.this);
        p.setMessage("Please wait...");
        p.setCancelable(false);

        btn_finding_back = (ImageView) findViewById(R.id.btn_finding_back);
        // If SDK setup throws, its message is shown as a toast and mRewardedVideoAd can stay null,
        // which is why the lifecycle hooks check it for null.
        try {
            String part1= all_functions.SaveSharedPreference.getAdsVideoPart1(RewardVideo_Admob.this);
            // part1 is passed as the application id, and part2 in loadRewardedVideoAd as the ad
            // unit id; both come from preferences.
            MobileAds.initialize(getApplicationContext(),part1);
            // Per the comment below, an activity context is passed here rather than the
            // application context used for initialize.
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            // Use an activity context to get the rewarded video instance.
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            loadRewardedVideoAd();
        }
        catch(Exception e){Toast.makeText(RewardVideo_Admob.this,e.getMessage(),Toast.LENGTH_SHORT).show();}
        // Overwrites whatever label loadRewardedVideoAd just set, so the label switches to "Watch
        // Videos" through onRewardedVideoAdLoaded.
        btn_reward_video.setText(String.valueOf("Loading Videos"));
       btn_reward_video.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The trimmed label, compared case-insensitively, decides the action: loading or
                // no video shows a dialog, and any other text tries to show the ad.
                String check_vid=btn_reward_video.getText().toString().trim();
                if(check_vid.equalsIgnoreCase("Loading Videos")){
                    all_functions.myDialog("Please wait!", RewardVideo_Admob.this);
                }
                else if(check_vid.equalsIgnoreCase("No Available Video")){
                    all_functions.myDialog("Come back later!", RewardVideo_Admob.this);
                }
                else{
                    startVideoAds(view);
                }
            }
        });

        btn_finding_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Returns to RewardsMenu and finishes, so this screen is not kept on the back
                // stack.
                Intent intent = new Intent(RewardVideo_Admob.this, RewardsMenu.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

    }
    /**
     * If no ad is loaded, requests one and shows "Loading Videos"; otherwise clears the reward
     * text and shows "Watch Videos". Both paths reread the balance from preferences, so callers
     * that store a new balance first get it displayed.
     */
    private void loadRewardedVideoAd() {
        if (!mRewardedVideoAd.isLoaded()){
            String part2= all_functions.SaveSharedPreference.getAdsVideoPart2(RewardVideo_Admob.this);
            mRewardedVideoAd.loadAd(part2, new AdRequest.Builder().build());
            btn_reward_video.setText(String.valueOf("Loading Videos"));
            txt_total_balance.setText(all_functions.SaveSharedPreference.getGameBalance(RewardVideo_Admob.this));
        } else {
            txt_rewards.setText(String.valueOf(""));
            btn_reward_video.setText(String.valueOf("Watch Videos"));
            txt_total_balance.setText(all_functions.SaveSharedPreference.getGameBalance(RewardVideo_Admob.this));
        }
    }
    /**
     * If no ad is loaded, the click does nothing.
     */
    public void startVideoAds(View view) {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }
    @Override
    public void onRewarded(RewardItem reward) {
        if(isNetworkConnected()) {

            // The field thread is wrapped as a Runnable in a fresh Thread. A Thread object can be
            // started only once, so this lets a later reward run the same request again.
            Thread threa = new Thread(thread);
            threa.start();
        }
        else
        {
            Intent myIntent = new Intent(getApplicationContext(), NoInternet.class);
            startActivity(myIntent);
        }


    }
//RUNNING CODES
    Thread thread = new Thread() {
        // Runs on a background thread but only builds the POST and adds it to the Volley queue.
        // Volley calls the listeners below on the main thread.
        @Override
        public void run() {

            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>()
                        {
                            // Keeps the last body so the catch blocks can log it.
                            String respons="";
                            @Override
                            public void onResponse(String response)
                            {
                                respons=response;

                                       // An empty body is reported as a slow connection, and the
                                       // ad is reloaded so the button becomes usable again.
                                       if (respons.trim().equals("")) {

                                           RewardVideo_Admob.this.runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   loadRewardedVideoAd();
                                                   all_functions.myDialog("Slow internet connection!", RewardVideo_Admob.this);
                                               }
                                           });
                                       }
                                       else {
                                           try {
                                               // Expects string fields success and message, plus
                                               // rewards and balance on success. A missing key
                                               // makes getString throw, which ends in the "Slow
                                               // Internet Connection!" dialog. Example:
                                               // {"success":"1","message":"ok","rewards":"10","balance":"250"}
                                               // stores "250" and shows "10 was added to your
                                               // coins".
                                               JSONObject jsonObj = new JSONObject(respons);
                                               String successs = jsonObj.getString("success");
                                               String message = jsonObj.getString("message");

                                               // Only "1", after trimming, counts as success; any
                                               // other value shows the server's message.
                                               if (successs.trim().equals("1")) {

                                                   final String rewards = jsonObj.getString("rewards");
                                                   final String balance = jsonObj.getString("balance");

                                                   // The hop to the UI thread, then a new thread, then
                                                   // back to the UI thread means the preference write
                                                   // and view updates all run on the UI thread.
                                                   RewardVideo_Admob.this.runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           //Do something on UiThread
                                                           Thread thread=  new Thread(){
                                                               public void run(){
                                                                   try {
                                                                       RewardVideo_Admob.this.runOnUiThread(new Runnable() {
                                                                           @Override
                                                                           public void run() {
                                                                               //Do something on UiThread

                                                                                   all_functions.SaveSharedPreference.setGameBalance(RewardVideo_Admob.this, balance.trim());
                                                                                   // The balance is saved to preferences on the line
                                                                                   // above before this runs, so the refresh inside
                                                                                   // loadRewardedVideoAd shows the same new value.
                                                                                   txt_total_balance.setText(String.valueOf(balance));
                                                                                   txt_rewards.setText(String.valueOf(rewards+" was added to your coins"));
                                                                                   // Requests the next ad, or re-labels the button if
                                                                                   // one is already loaded.
                                                                                   loadRewardedVideoAd();
                                                                               }
                                                                           });

                                                                   } catch (Exception e) {
                                                                       // handle exception
                                                                       Log.i(all_functions.LOG_ID(), "MON ERROR 2" + e.toString() +  respons);
                                                                       // Reached only if posting to the UI thread throws;
                                                                       // it shows the server's message.
                                                                       RewardVideo_Admob.this.runOnUiThread(new Runnable() {
                                                                           @Override
                                                                           public void run() {
                                                                               //Do something on UiThread

                                                                               loadRewardedVideoAd();

                                                                               all_functions.myDialog(" " + message, RewardVideo_Admob.this);
                                                                           }
                                                                       });

                                                                   }


                                                               }
                                                           };
                                                           thread.start();
                                                       }
                                                   });

                                            } else {
                                                   // The server answered but not with success "1"; its
                                                   // message is shown after reloading.
                                                   RewardVideo_Admob.this.runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           loadRewardedVideoAd();
                                                           all_functions.myDialog(message, RewardVideo_Admob.this);
                                                       }
                                                   });
                                               }
                                           }
                                           catch (Exception e) {
                                               // Covers malformed JSON and missing keys.
                                               RewardVideo_Admob.this.runOnUiThread(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       loadRewardedVideoAd();
                                                       all_functions.myDialog("Slow Internet Connection!", RewardVideo_Admob.this);
                                                   }
                                               });
                                               Log.i(all_functions.LOG_ID(), "MON ERROR 1" + e.toString() + respons);

                                           }



                            }
                        }
                },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // error
                                error.printStackTrace();
                                // A network or HTTP failure reloads the ad and shows Volley's
                                // error message.
                                loadRewardedVideoAd();
                                all_functions.myDialog(error.getMessage(), RewardVideo_Admob.this);

                            }
                        }
                ) {

                    @Override
                    protected Map<String, String> getParams() {
                        // The form fields sent with the POST are the stored user id and the fixed
                        // ads value "A".
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userid", all_functions.SaveSharedPreference.getID(RewardVideo_Admob.this));
                        params.put("ads", "A");

                        return params;
                    }

                };
                // Enqueues on the shared queue from all_functions; the request completes
                // asynchronously.
                all_functions.requestQueue(RewardVideo_Admob.this).add(postRequest);
            }
            catch (Exception e)
            {
                // Failures while building or enqueuing the request are reported on the UI thread.
                RewardVideo_Admob.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loadRewardedVideoAd();
                        all_functions.myDialog("Can not connect to the Server!", RewardVideo_Admob.this);
                    }
                });


            }


        }

    };

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Marks the button "No Available Video", so clicks show "Come back later!" until a load
        // callback changes the label again.
        btn_reward_video.setText(String.valueOf("No Available Video"));
        Toast.makeText(RewardVideo_Admob.this,"onRewardedVideoAdLeftApplication",Toast.LENGTH_SHORT).show();
        if (p.isShowing()) p.dismiss();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A shown ad cannot be shown again, so a new one is requested as soon as the video closes.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

        // count is never reset by a successful load. Failures 1 and 2 trigger a reload, and the
        // third failure leaves the label at "No Available Video".
        count=count+1;
        btn_reward_video.setText(String.valueOf("No Available Video"));
        if (p.isShowing()) p.dismiss();
        if (count < 3) loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The only callback that sets "Watch Videos" after onCreate, enabling startVideoAds
        // through the label check.
        btn_reward_video.setText(String.valueOf("Watch Videos"));
        if (p.isShowing()) p.dismiss();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        if (p.isShowing()) p.dismiss();
    }

    @Override
    public void onRewardedVideoStarted() {
        if (p.isShowing()) p.dismiss();
    }

    @Override
    public void onResume() {
        if (p.isShowing()) p.dismiss();
        // Forwards the activity lifecycle to the ad instance, as the SDK's pause, resume and
        // destroy methods require.
        if (mRewardedVideoAd != null) mRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        if (p.isShowing()) p.dismiss();
        if (mRewardedVideoAd != null) mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (p.isShowing()) p.dismiss();
        if (mRewardedVideoAd != null) mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }
    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline.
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



}
