/*
 * Runs the home screen: it shows the user's coin balance and its converted money amount from
 * values saved in shared preferences, then refreshes those values from the server and may route
 * the user onward. onCreate reads the saved user id, starts GetContacts when a network is
 * connected, and wires ten image buttons to open other activities; nine of them also show an
 * interstitial ad, and all of them finish this one. GetContacts posts the user id through a Volley
 * queue. Its response listener writes each returned field back to preferences and, by comparing
 * versions, may open the notice, email confirmation or update screen. The two totals are computed
 * only in onCreate, so a later response stores new values without changing those views.
 */
package com.myapp.ray.CFinder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends AppCompatActivity {

    /**
     * Name of the JSON array in the server response whose objects carry the balance and settings
     * fields.
     */
    private static final String TAG_TABLE = "balance";

    /**
     * Built once from the shared base URL when the class loads.
     */
    private static String php_url = Phpconfig.url + "getBalance.php";
    /**
     * Saved user id, sent as the only POST parameter; it stays empty until onCreate reads it.
     */
    String userid = "";
    TextView txt_total_coin, txt_total_php,txt_notification_count;
    Button btn_start_finding;
    ImageView profile_picture;
    ImageButton btn_about_us,btn_setting,btn_history,btn_cash_out,btn_buy_coin,btn_news,btn_rewards, btn_notification,btn_referrals;

    ArrayList<String> al1 = new ArrayList<String>();
    ArrayList<String> al2 = new ArrayList<String>();
    ArrayList<String> al3 = new ArrayList<String>();
    ArrayList<String> al4 = new ArrayList<String>();
    RoundImage roundedImage;

    /**
     * Local app version, compared as text against the server's "version" field to decide whether
     * to force the update screen.
     */
    int version_code = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad SDK is set up before super.onCreate and automatic interstitials are turned on
        // here; their 60 second spacing is applied at the end of onCreate.
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        StartAppAd.enableAutoInterstitial();
        super.onCreate(savedInstanceState);


        version_code = 19;

        setContentView(R.layout.a_main);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);



        // This configured version code is the value the server comparison uses.
        version_code = Phpconfig.int_versionCode;
        txt_total_coin = (TextView) findViewById(R.id.txt_total_coin);
        txt_total_php = (TextView) findViewById(R.id.txt_total_php);
        txt_notification_count = (TextView) findViewById(R.id.txt_notification_count);
        btn_start_finding = (Button) findViewById(R.id.btn_start_finding);
        btn_history = (ImageButton) findViewById(R.id.btn_history);
        btn_cash_out = (ImageButton) findViewById(R.id.btn_cash_out);
        btn_buy_coin = (ImageButton) findViewById(R.id.btn_buy_coin);
        btn_setting = (ImageButton) findViewById(R.id.btn_setting);
        btn_about_us = (ImageButton) findViewById(R.id.btn_about_us);
        btn_news = (ImageButton) findViewById(R.id.btn_news);
        btn_rewards = (ImageButton) findViewById(R.id.btn_rewards);
        btn_notification = (ImageButton) findViewById(R.id.btn_notification);
        btn_referrals = (ImageButton) findViewById(R.id.btn_referrals);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("CoinFinder");
        setSupportActionBar(toolbar);

        // The badge stays hidden until a response carries a nonblank notification value.
        txt_notification_count.setVisibility(View.INVISIBLE);

        // This must be read before GetContacts runs, because getParams sends this field.
        userid = all_functions.SaveSharedPreference.getID(this);

        AdView mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest6 = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest6);

        // This is only a connectivity check: if it passes, the request can still fail, and the
        // Volley error listener then reports it.
        if (isNetworkConnected()) {
            // The thread at once posts back to the UI thread, because an AsyncTask must be
            // executed from the main thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Log.d(all_functions.LOG_ID(), "Sucess");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                new GetContacts().execute();


                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(all_functions.LOG_ID(), "fail" + e.toString());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                all_functions.myDialog("Can not connect to the Server ",
                                        Main.this);

                            }
                        });

                    }
                }
            }.start();
        } else {
            // With no network no request is sent, and the totals below still show the last saved
            // values.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    all_functions.myDialog("No Internet Connnection!",
                            Main.this);
                }
            });
        }


        String str_coin_value = all_functions.SaveSharedPreference.getCoinValue(Main.this);
        String str_game_balance = all_functions.SaveSharedPreference.getGameBalance(Main.this);

        // Both saved values must be nonempty. Before any response has been saved, the totals keep
        // the text from the layout.
        if(!str_coin_value.equals("")&&!str_game_balance.equals("")) {
            try {
                double d_coin_value = Double.parseDouble(str_coin_value);
                double d_game_balance = Double.parseDouble(str_game_balance);
                // Converts coins to money by dividing the balance by the coin value; for example,
                // a balance of 500 with a coin value of 20 gives 25. A coin value of 0 gives
                // infinity rather than throwing.
                double total_php = d_game_balance / d_coin_value;

                txt_total_coin.setText(str_game_balance);

                // The pattern groups thousands and keeps at most two decimals, so 1234.5 shows as
                // 1,234.5 and 25.0 shows as 25.
                DecimalFormat formatter = new DecimalFormat("#,###,###.##");

                String yourFormattedString = formatter.format(total_php);

                txt_total_php.setText(yourFormattedString);
            }catch (Exception e){
                all_functions.SaveSharedPreference.setID(Main.this,"");
                Intent intent = new Intent(Main.this, login.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout );
            }

        }

        btn_history.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Main.this, HistoryMenu.class);

                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                StartAppAd.showAd(Main.this);
                finish();
            }
        });

        btn_start_finding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows a video ad if one is loaded, and otherwise asks the ad SDK to set up
                // again; either way, navigation goes on at once without waiting for the ad.
                if (UnityAds.isReady()) {
                    UnityAds.show(Main.this);
                }else{
                    initialAds();
                }

                Intent intent = new Intent(Main.this, search_match.class);

                startActivity(intent);
                StartAppAd.showAd(Main.this);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

        // Starts loading video ads when the screen opens, so one may be ready by the time the
        // start button is pressed.
        initialAds();
        btn_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, Settings.class);

                startActivity(intent);
                StartAppAd.showAd(Main.this);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

        btn_news.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, News.class);

                startActivity(intent);
                StartAppAd.showAd(Main.this);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

        btn_buy_coin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, BuyCoin.class);

                startActivity(intent);
                StartAppAd.showAd(getApplicationContext());
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

        btn_cash_out.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, CashOut.class);

                startActivity(intent);
                StartAppAd.showAd(getApplicationContext());
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

        btn_about_us.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This button opens the game creation screen and, unlike the other nine buttons,
                // shows no interstitial ad.
                Intent intent = new Intent(Main.this, CreateGame.class);

                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

        btn_rewards.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, RewardsMenu.class);

                startActivity(intent);
                StartAppAd.showAd(getApplicationContext());
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

        btn_notification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, Notifications.class);

                startActivity(intent);
                StartAppAd.showAd(getApplicationContext());
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

        btn_referrals.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main.this, Referrals.class);

                startActivity(intent);
                StartAppAd.showAd(getApplicationContext());
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

        // Sets a 60 second minimum gap between the automatic interstitials turned on at the top of
        // onCreate.
        StartAppAd.setAutoInterstitialPreferences(
                new AutoInterstitialPreferences()
                        .setSecondsBetweenAds(60)
        );
    }

    /**
     * Called when the screen opens, when the start button finds no ad ready, and from the listener
     * after a completed ad or an error, so the SDK is set up again each time.
     */
    public void initialAds(){
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", new unityAdsLister());
    }

    /**
     * Receives ad lifecycle callbacks; only the finish and error events do anything, and both run
     * initialAds again.
     */
    private class unityAdsLister implements IUnityAdsListener{

        @Override
        public void onUnityAdsReady(String s) {

        }

        @Override
        public void onUnityAdsStart(String s) {

        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            // Only a completed view leads to setup again here; skipped and errored finishes do
            // nothing in this method.
            if (finishState != UnityAds.FinishState.ERROR) {
                if (finishState != UnityAds.FinishState.SKIPPED) {
                    initialAds();
                }
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            initialAds();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Returns whether the active network is connected, and treats having no active network as
     * disconnected.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground only builds a POST request and adds it to the shared Volley queue. The
     * listeners run when Volley delivers the result, after doInBackground has returned, and they
     * update views and start activities.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // response
                                if (response != null)  {
                                    try {

                                        Log.d(all_functions.LOG_ID(), "search_match.java: pumasok sa if ng : "+(response != null )+"|"+response+"|");
                                        JSONArray contacts;
                                        // A body that is not JSON, or that lacks the balance
                                        // array, leaves contacts null, so nothing is saved and no
                                        // screen changes.
                                        try {
                                            JSONObject jsonObj = new JSONObject(response);
                                            // Getting JSON Array node
                                            contacts = jsonObj.getJSONArray(TAG_TABLE);
                                        } catch (JSONException e) {
                                            contacts = null;
                                        }
                                        if(contacts!=null) {
                                            JSONObject c = null;

                                            // Each object's fields overwrite the same preferences,
                                            // so with several objects the last one wins, and each
                                            // object can start navigation.
                                            for (int i = 0; i < contacts.length(); i++) {
                                                c = contacts.getJSONObject(i);
                                                System.out.print(contacts.length());

                                                // getString throws if any of these keys is missing.
                                                // The outer catch then shows the connection dialog,
                                                // and the keys saved before the missing one stay
                                                // saved.
                                                all_functions.SaveSharedPreference.setGameBalance(Main.this,
                                                        c.getString("balance"));

                                                all_functions.SaveSharedPreference.setCoinValue(Main.this,
                                                        c.getString("coin_value"));

                                                all_functions.SaveSharedPreference.setAppWalletAddress(Main.this,
                                                        c.getString("app_wallet_address"));

                                                all_functions.SaveSharedPreference.setHostname(Main.this,
                                                        c.getString("hostname"));

                                                all_functions.SaveSharedPreference.setPlaystoreLink(Main.this,
                                                        c.getString("playstore_link"));

                                                all_functions.SaveSharedPreference.setPackageName(Main.this,
                                                        c.getString("package_name"));

                                                all_functions.SaveSharedPreference.setAdsVideoPart1(Main.this,
                                                        c.getString("ads_video_part1"));

                                                all_functions.SaveSharedPreference.setAdsVideoPart2(Main.this,
                                                        c.getString("ads_video_part2"));

                                                all_functions.SaveSharedPreference.setNotice(Main.this,
                                                        c.getString("notice"));

                                                // Both versions are compared as text, so a server
                                                // "19" matches a local 19 but "19.0" does not. Any
                                                // mismatch, higher or lower, sends the user to the
                                                // update screen.
                                                String version = Integer.toString(version_code);
                                                String new_version = c.getString("version");
                                                String notice = c.getString("notice");
                                                String confimation_code = c.getString("email_confirmation_code");
                                                String email = c.getString("email");

                                                // A nonblank notification value becomes the badge
                                                // text; a blank one leaves the badge as it was.
                                                if (!c.getString("notification").trim().equalsIgnoreCase("")){
                                                    txt_notification_count.setText(c.getString("notification"));
                                                    txt_notification_count.setVisibility(View.VISIBLE);
                                                }

                                                // When the versions match, a nonblank notice takes
                                                // priority over a pending email confirmation; when
                                                // there is neither, the user stays on this screen.
                                                if (version.trim().equalsIgnoreCase(new_version)){
                                                    if(!notice.trim().equalsIgnoreCase("")){
                                                        System.out.println("NUM ONE");
                                                        Intent myIntent = new Intent(Main.this,
                                                                Notice.class);
                                                        startActivity(myIntent);
                                                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                                                        finish();
                                                    }else if(!confimation_code.trim().equals("")) {
                                                        System.out.println("NUM two");
                                                        // Passes the confirmation code and the email as
                                                        // extras to the confirmation screen.
                                                        Intent in = new Intent (getApplicationContext(), Confirm_Email.class);
                                                        in.putExtra("confirmation", confimation_code);
                                                        in.putExtra("email", email);
                                                        StartAppAd.showAd(Main.this);
                                                        startActivity(in);
                                                        finish();
                                                    }
                                                }else{
                                                    // A version mismatch logs the user out by clearing
                                                    // the stored id and the session. The package name is
                                                    // written again after clearSession, so that value is
                                                    // stored after the logout.
                                                    System.out.println("NUM three");
                                                    Intent myIntent = new Intent(Main.this,
                                                            UpdateApp.class);
                                                    StartAppAd.showAd(Main.this);
                                                    startActivity(myIntent);
                                                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                                                    all_functions.SaveSharedPreference.setID(Main.this,"");
                                                    all_functions.SaveSharedPreference.clearSession(Main.this);
                                                    all_functions.SaveSharedPreference.setPackageName(Main.this, c.getString("package_name"));
                                                    finish();
                                                }
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        all_functions.myDialog("Intermitent Connection!",
                                                Main.this);
                                    }
                                }


                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // error
                                all_functions.myDialog("Intermitent Connection!",
                                        Main.this);
                                error.printStackTrace();
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userid", userid);
                        return params;
                    }
                };
                // The request is queued and this method returns at once, before any response
                // arrives.
                RequestQueue queue = all_functions.requestQueue(Main.this);
                queue.add(postRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

    }

}
