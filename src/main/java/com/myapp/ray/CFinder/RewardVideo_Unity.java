/*
 * Plays a rewarded video from the Google Mobile Ads SDK. When the SDK reports a reward, it posts
 * the stored user ID to the server with Volley and shows the balance the server returns. The
 * button's own label is the load state: loadRewardedVideoAd and the ad callbacks set it to
 * "Loading Videos", "Watch Videos" or "No Available Video", and the click handler reads it back to
 * choose between a dialog and playback. Every outcome of the server call, success or failure,
 * calls loadRewardedVideoAd again so another video is requested. The ad instance is resumed,
 * paused and destroyed along with the activity.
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

public class RewardVideo_Unity extends AppCompatActivity implements RewardedVideoAdListener {

   Button btn_reward_video;
   TextView txt_total_balance,txt_rewards, txt_coins;
   ImageView  btn_finding_back;
   /**
    * Stays null if the setup in onCreate throws before getRewardedVideoAdInstance returns, which
    * is why the lifecycle methods check it for null.
    */
   private RewardedVideoAd mRewardedVideoAd;
   private static final String TAG_TABLE="rewards";
   /**
    * Filled from shared preferences in onCreate; the POST parameters read the ID from preferences
    * again at send time instead of using this field.
    */
   String userid="";
    /**
     * Endpoint that credits the reward, built from the base URL in Phpconfig.
     */
    private static  String php_url = Phpconfig.url+ "saveRewards.php";

    /**
     * Created non-cancelable in onCreate; the ad callbacks and lifecycle methods dismiss it
     * whenever it is showing.
     */
    ProgressDialog progressDialog;
    /**
     * Counts failed ad loads over the activity's life; nothing shown resets it, so automatic
     * retries stop for good after the third failure.
     */
    int count = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_reward_video);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        btn_reward_video = (Button) findViewById(R.id.btn_reward_video);

        txt_total_balance = (TextView) findViewById(R.id.txt_total_balance);
        txt_rewards = (TextView) findViewById(R.id.txt_rewards);

        userid = all_functions.SaveSharedPreference.getID(RewardVideo_Unity.this);

        progressDialog = new ProgressDialog(RewardVideo_Unity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        btn_finding_back = (ImageView) findViewById(R.id.btn_finding_back);
        // Initialization, listener registration and the first load share one try, so an exception
        // from any of them becomes a toast instead of a crash.
        try {
            String part1 =  all_functions.SaveSharedPreference.getAdsVideoPart1(RewardVideo_Unity.this);
            // The first stored part is passed as the SDK application ID.
            MobileAds.initialize(getApplicationContext(), part1);
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            // Set before the first load so the load callbacks, which drive the button label, reach
            // this activity.
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            loadRewardedVideoAd();
        }catch (Exception e){
            Toast.makeText(RewardVideo_Unity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }


        // Overwrites whatever label loadRewardedVideoAd just set; the label changes again only
        // when a later ad callback sets it.
        btn_reward_video.setText(String.valueOf("Loading Videos"));
        btn_reward_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exact label texts, compared ignoring case and surrounding spaces, block playback
                // with a dialog; any other text, normally "Watch Videos", goes on to
                // startVideoAds.
                String check_vid = btn_reward_video.getText().toString().trim();
                if(check_vid.equalsIgnoreCase("Loading Videos")){
                    all_functions.myDialog("Please wait!", RewardVideo_Unity.this);
                }else if(check_vid.equalsIgnoreCase("No Available Video")){
                    all_functions.myDialog("Come back later!", RewardVideo_Unity.this);
                }else{
                    startVideoAds(v);
                }

            }
        });

        // Returns to RewardsMenu and finishes this screen, so it is not left on the back stack.
        btn_finding_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RewardVideo_Unity.this, RewardsMenu.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });


    }

    /**
     * Requests a new ad only when none is loaded, using the second stored part as the ad unit ID;
     * otherwise it clears the reward message and offers playback. Both branches refresh the
     * balance from shared preferences, so a balance saved by the reward flow appears here.
     */
    private void loadRewardedVideoAd() {
        if(!mRewardedVideoAd.isLoaded()){
            String part2 =  all_functions.SaveSharedPreference.getAdsVideoPart2(RewardVideo_Unity.this);
            mRewardedVideoAd.loadAd(part2,new AdRequest.Builder().build());
            btn_reward_video.setText(String.valueOf("Loading Videos"));
            txt_total_balance.setText(all_functions.SaveSharedPreference.getGameBalance(RewardVideo_Unity.this));
        }else{
            txt_rewards.setText("");
            btn_reward_video.setText(String.valueOf("Watch Videos"));
            txt_total_balance.setText(all_functions.SaveSharedPreference.getGameBalance(RewardVideo_Unity.this));
        }
    }

    /**
     * Does nothing if no ad is loaded, so a label that still reads "Watch Videos" cannot start
     * playback on its own.
     */
    public void startVideoAds(View view){
        if(mRewardedVideoAd.isLoaded()){
            mRewardedVideoAd.show();
        }
    }
    @Override
    public void onRewarded(RewardItem reward) {

        if(isNetworkConnected()){
            // Wraps the thread field as a Runnable in a new Thread, so the field's run method
            // executes on a fresh thread each time and the field itself is never started.
            Thread threading = new Thread(thread);
            threading.start();

        }else{

            Intent intent = new Intent(getApplicationContext(), NoInternet.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // After the user taps through the ad and leaves the app, the label blocks playback until a
        // later load callback relabels it.
        btn_reward_video.setText(String.valueOf("No Available Video"));
        Toast.makeText(RewardVideo_Unity.this, "onRewardedVideoAdLeftApplication",
                Toast.LENGTH_SHORT).show();


        if(progressDialog.isShowing()){progressDialog.dismiss();}

    }


    @Override
    public void onRewardedVideoAdClosed() {
        // Each closed video triggers a reload so the button can offer another one.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        count++;
        btn_reward_video.setText(String.valueOf("No Available Video"));
        if(progressDialog.isShowing()){progressDialog.dismiss();}

            // Retries while count is below 3. For example, three failures in a row give counts 1
            // and 2, which retry, and 3, which stops and leaves the label at "No Available Video".
            if (count < 3) loadRewardedVideoAd();

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The only callback that sets "Watch Videos" after a load, which unlocks playback in the
        // click handler.
        btn_reward_video.setText(String.valueOf("Watch Videos"));
        if(progressDialog.isShowing()){progressDialog.dismiss();}
    }

    @Override
    public void onRewardedVideoAdOpened() {
        if(progressDialog.isShowing()){progressDialog.dismiss();}
    }

    @Override
    public void onRewardedVideoStarted() {
        if(progressDialog.isShowing()){progressDialog.dismiss();}
    }


    @Override
    public void onResume() {
        if(progressDialog.isShowing()){progressDialog.dismiss();}
        // Forwarding resume, pause and destroy keeps the ad instance in step with the activity
        // lifecycle.
        if (mRewardedVideoAd != null) mRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        if(progressDialog.isShowing()){progressDialog.dismiss();}
        if (mRewardedVideoAd != null) mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(progressDialog.isShowing()){progressDialog.dismiss();}
        if (mRewardedVideoAd != null) mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }


    // Posts the reward to the server and shows the new balance
    Thread thread = new Thread() {

        @Override
        public void run() {

            // Only builds and queues the Volley request, so this thread ends right after add; the
            // response and error listeners run later when Volley delivers them.
            try {

                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>() {

                            String respons;
                            @Override
                            public void onResponse(String response) {
                                respons = response;
                                // A blank body is not parsed; the else branch treats it like a
                                // slow connection.
                                if (!respons.trim().equals("")) {
                                    try {

                                        // Expects a JSON object with string fields "success" and
                                        // "message". getString throws if either is missing, which
                                        // lands in the catch below and shows "Slow Internet
                                        // Connection!".
                                        JSONObject jsonObj = new JSONObject(respons);
                                        String successs = jsonObj.getString("success");
                                        final String message = jsonObj.getString("message");

                                        // Only "1", after trimming, credits the reward, and then
                                        // "rewards" and "balance" must also be present. Any other
                                        // value shows the server's message.
                                        if(successs.trim().equals("1")){
                                            final String rewards = jsonObj.getString("rewards");
                                            final String balance = jsonObj.getString("balance");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The update moves from the UI thread to a new
                                                    // thread and straight back through runOnUiThread;
                                                    // the catch there covers only errors from posting
                                                    // the runnable, not errors inside it.
                                                    Thread thread = new Thread() {

                                                        @Override
                                                        public void run() {

                                                            try {
                                                                runOnUiThread(new Runnable()
                                                                {
                                                                    public void run()
                                                                    {
                                                                        // The trimmed balance is saved, and
                                                                        // loadRewardedVideoAd below then shows that stored
                                                                        // value. For example, "150 " is stored and finally
                                                                        // displayed as "150".
                                                                        all_functions.SaveSharedPreference.setGameBalance(RewardVideo_Unity.this, balance.trim());
                                                                        txt_total_balance.setText(String.valueOf(balance));
                                                                        // For example, rewards "5" reads "5 was added to
                                                                        // your coins". loadRewardedVideoAd clears this text
                                                                        // only if another ad has already loaded.
                                                                        txt_rewards.setText(String.valueOf(rewards+" was added to your coins"));
                                                                        loadRewardedVideoAd();
                                                                    }
                                                                });
                                                            } catch (final Exception ex) {


                                                                Log.i(all_functions.LOG_ID(),"MON ERROR 2"+ ex.toString()+respons);
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        loadRewardedVideoAd();
                                                                        all_functions.myDialog(" "+message,RewardVideo_Unity.this);

                                                                    }
                                                                });
                                                            }
                                                        }
                                                    };

                                                    thread.start();
                                                }
                                            });

                                        }else {
                                            // The server refused the reward: reload the ad and
                                            // show its message as given.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadRewardedVideoAd();
                                                    all_functions.myDialog(message,RewardVideo_Unity.this);
                                                }
                                            });
                                        }


                                    } catch (final Exception ex) {

                                        // Reached on malformed JSON or missing fields.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadRewardedVideoAd();
                                                all_functions.myDialog("Slow Internet Connection!",RewardVideo_Unity.this);
                                            }
                                        });
                                        Log.i(all_functions.LOG_ID(),"MON ERROR 1" + ex.toString()+respons);
                                    }
                                } else {


                                    // An empty or whitespace-only response is reported the same
                                    // way as a parse failure.
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run() {
                                            loadRewardedVideoAd();
                                            all_functions.myDialog("Slow internet connection!",RewardVideo_Unity.this);
                                        }
                                    });

                                }


                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Volley calls this for transport failures and error status codes;
                                // the dialog shows Volley's own error message.
                                error.printStackTrace();
                                loadRewardedVideoAd();
                                all_functions.myDialog(error.getMessage(), RewardVideo_Unity.this);
                            }
                        })
                {
                    @Override
                    protected Map<String, String> getParams()
                    {

                        // Sent as form parameters of the POST; the user ID is read from
                        // preferences when the request is sent.
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("userid", all_functions.SaveSharedPreference.getID(RewardVideo_Unity.this));
                        return params;
                    }};

                // Sending happens asynchronously after add returns.
                all_functions.requestQueue(RewardVideo_Unity.this).add(postRequest);

            } catch (Exception ex) {
                // Reached only if building or queuing the request throws; reloads the ad and
                // reports that the server could not be reached.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {

                        loadRewardedVideoAd();
                        all_functions.myDialog("Can not connect to the Server!", RewardVideo_Unity.this);
                    }
                });
            }
        }
    };




    /**
     * Returns false when there is no active network, that is when getActiveNetworkInfo gives null,
     * and otherwise whether that network is connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else
            return ni.isConnected();
    }

}
