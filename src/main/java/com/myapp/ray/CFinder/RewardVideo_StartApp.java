/*
 * Lets the user play a StartApp rewarded video and, when the video completes, asks the same server
 * script to credit coins to the stored user id. Each click creates a new StartAppAd, loads it in
 * rewarded-video mode and shows it as soon as it is received. The video-completed listener shows
 * the wait dialog and runs the thread field. That field's Volley response writes the new balance
 * to preferences and to the views on the UI thread, then dismisses the dialog. Every response and
 * error path dismisses the dialog, and the lifecycle hooks dismiss it as well.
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
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RewardVideo_StartApp extends AppCompatActivity {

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
    int count=0;
    /**
     * Shown when a video completes, and dismissed on every outcome of the credit request and by
     * the lifecycle hooks.
     */
    ProgressDialog p;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK is initialised with the configured id before the activity's own setup.
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_reward_video_startapp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//static portrait

        btn_reward_video = (Button) findViewById(R.id.btn_reward_video);
        txt_total_balance = (TextView) findViewById(R.id.txt_total_balance);
        txt_rewards = (TextView) findViewById(R.id.txt_rewards);

        userid= all_functions.SaveSharedPreference.getID(RewardVideo_StartApp.this);
        txt_total_balance.setText(all_functions.SaveSharedPreference.getGameBalance(RewardVideo_StartApp.this));

        p=new ProgressDialog(RewardVideo_StartApp.this);
        p.setMessage("Please wait...");
        p.setCancelable(false);

        btn_finding_back = (ImageView) findViewById(R.id.btn_finding_back);
        try {
            // loadRewardedVideoAd has an empty body, so this try block and its toast have no
            // effect here.
            loadRewardedVideoAd();
        }
        catch(Exception e){Toast.makeText(RewardVideo_StartApp.this,e.getMessage(),Toast.LENGTH_SHORT).show();}
        // The label stays fixed; ads are loaded per click rather than ahead of time.
        btn_reward_video.setText(String.valueOf("Click to Play Video"));
       btn_reward_video.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A new ad object per click binds these listeners to this click only; repeated
                // clicks each load and show their own video.
                StartAppAd rewardedVideo = new StartAppAd(RewardVideo_StartApp.this);

                // Completing the video is the only trigger for crediting. Without a network
                // connection, NoInternet is opened and nothing is sent.
                rewardedVideo.setVideoListener( new VideoListener() {
                    @Override
                    public void onVideoCompleted() {


                        if (isNetworkConnected()) {
                            // The dialog stays up until a response handler or a lifecycle hook
                            // dismisses it.
                            p.show();
                            // The field thread is wrapped as a Runnable in a fresh Thread. A
                            // Thread object can be started only once, so later videos can run the
                            // same request again.
                            Thread threa = new Thread(thread);
                            threa.start();
                        } else {
                            startActivity(new Intent(getApplicationContext(), NoInternet.class));
                        }
                    }

                });
                // The video is shown as soon as it is received. On failure the wait dialog is
                // dismissed, a hint dialog is shown and the SDK's reason is logged.
                rewardedVideo.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        rewardedVideo.showAd();
                    }
                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        if (p.isShowing()) p.dismiss();
                        all_functions.myDialog(" Failed to load Video! \n Use VPN and Select Country US", RewardVideo_StartApp.this);

                        Log.e("MainActivity", "Failed to load rewarded video with reason: " +
                                ad.getErrorMessage());
                    }
                });
            }
        });

        btn_finding_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent intent = new Intent(RewardVideo_StartApp.this, RewardsMenu.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

    }
    /**
     * Has no body, so every call below leaves the screen unchanged, and the handlers' visible
     * effects are dismissing p and showing dialogs.
     */
    private void loadRewardedVideoAd() {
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

                                       // An empty body is reported as a slow connection after the
                                       // wait dialog is dismissed.
                                       if (respons.trim().equals("")) {

                                           RewardVideo_StartApp.this.runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   loadRewardedVideoAd();
                                                   if (p.isShowing()) p.dismiss();
                                                   all_functions.myDialog("Slow internet connection!", RewardVideo_StartApp.this);
                                               }
                                           });
                                       }
                                       else {
                                           try {
                                               // Expects string fields success and message, plus
                                               // rewards and balance on success. A missing key
                                               // makes getString throw, which ends in the "Slow
                                               // Internet Connection!" dialog. Example:
                                               // {"success":"1","message":"ok","rewards":"5","balance":"105"}
                                               // stores "105" and shows "5 was added to your
                                               // coins".
                                               JSONObject jsonObj = new JSONObject(respons);
                                               String successs = jsonObj.getString("success");
                                               final String message = jsonObj.getString("message");

                                               // Only "1", after trimming, counts as success; any
                                               // other value shows the server's message.
                                               if (successs.trim().equals("1")) {

                                                   final String rewards = jsonObj.getString("rewards");
                                                   final String balance = jsonObj.getString("balance");

                                                   // The hop to the UI thread, then a new thread, then
                                                   // back to the UI thread means the preference write
                                                   // and view updates all run on the UI thread.
                                                   RewardVideo_StartApp.this.runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           //Do something on UiThread
                                                           Thread thread=  new Thread(){
                                                               public void run(){
                                                                   try {
                                                                       RewardVideo_StartApp.this.runOnUiThread(new Runnable() {
                                                                           @Override
                                                                           public void run() {
                                                                               //Do something on UiThread

                                                                               all_functions.SaveSharedPreference.setGameBalance(RewardVideo_StartApp.this, balance.trim());
                                                                               // The balance is saved to preferences just above, so
                                                                               // it survives leaving the screen, and the view shows
                                                                               // the same value.
                                                                               txt_total_balance.setText(String.valueOf(balance));
                                                                               txt_rewards.setText(String.valueOf(rewards + " was added to your coins"));

                                                                               // Dismissed last, so the dialog covers the screen
                                                                               // until the new balance is displayed.
                                                                               if (p.isShowing()) p.dismiss();
                                                                           }
                                                                       });

                                                                   } catch (Exception e) {
                                                                       // handle exception
                                                                       Log.i(all_functions.LOG_ID(), "MON ERROR 2" + e.toString() + respons);
                                                                       // Reached only if posting to the UI thread throws;
                                                                       // it shows the server's message.
                                                                       RewardVideo_StartApp.this.runOnUiThread(new Runnable() {
                                                                           @Override
                                                                           public void run() {
                                                                               //Do something on UiThread

                                                                               if (p.isShowing()) p.dismiss();

                                                                               all_functions.myDialog(" " + message, RewardVideo_StartApp.this);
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
                                                   // message is shown and the wait dialog is closed.
                                                   RewardVideo_StartApp.this.runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           loadRewardedVideoAd();
                                                           all_functions.myDialog(message, RewardVideo_StartApp.this);
                                                           if (p.isShowing()) p.dismiss();
                                                       }
                                                   });
                                               }
                                           }
                                           catch (Exception e) {
                                               // Covers malformed JSON and missing keys.
                                               RewardVideo_StartApp.this.runOnUiThread(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       loadRewardedVideoAd();
                                                       if (p.isShowing()) p.dismiss();
                                                       all_functions.myDialog("Slow Internet Connection!", RewardVideo_StartApp.this);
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
                                // A network or HTTP failure closes the wait dialog and shows
                                // Volley's error message.
                                loadRewardedVideoAd();
                                if (p.isShowing()) p.dismiss();
                                all_functions.myDialog(error.getMessage(), RewardVideo_StartApp.this);

                            }
                        }
                ) {

                    @Override
                    protected Map<String, String> getParams() {
                        // The form fields sent with the POST are the stored user id and the fixed
                        // ads value "SA".
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userid", all_functions.SaveSharedPreference.getID(RewardVideo_StartApp.this));
                        params.put("ads", "SA");

                        return params;
                    }

                };
                // Enqueues on the shared queue from all_functions; the request completes
                // asynchronously.
                all_functions.requestQueue(RewardVideo_StartApp.this).add(postRequest);
            }
            catch (Exception e)
            {
                // Failures while building or enqueuing the request are reported on the UI thread.
                RewardVideo_StartApp.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loadRewardedVideoAd();
                        if (p.isShowing()) p.dismiss();
                        all_functions.myDialog("Can not connect to the Server!", RewardVideo_StartApp.this);
                    }
                });


            }


        }

    };

    @Override
    public void onResume() {

        // The dialog is dismissed whenever the activity resumes, pauses or is destroyed. A request
        // still in flight then finishes without a dialog, and its handlers' isShowing checks skip
        // the dismiss.
        if (p.isShowing()) p.dismiss();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (p.isShowing()) p.dismiss();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (p.isShowing()) p.dismiss();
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
