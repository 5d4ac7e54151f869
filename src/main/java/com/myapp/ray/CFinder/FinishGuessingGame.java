/*
 * Shows the details of one guessing game and lets the user finish it. onCreate reads the user id
 * and the game id, then starts GetContacts, which POSTs both to the details endpoint; its listener
 * fills seven text views and shows the post button only when the server's "active" flag is not
 * "N". Clicking the button starts finishGame, which POSTs the same two values to the finish
 * endpoint, saves the returned game balance to shared preferences and shows the server message.
 * Both requests share userid, guessing_game_id, the progress dialog p and btn_post. Each response
 * or error path ends by dismissing p.
 */
package com.myapp.ray.CFinder;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FinishGuessingGame extends AppCompatActivity {
    private final static String TAG_TABLE = "guessing_game";
    private static String php_url = Phpconfig.url+"GuessingGameDetails.php";
    private static String php_url2=Phpconfig.url+"finish_game.php";
    /**
     * These views hold the server's strings exactly as received; nothing is formatted or computed
     * locally.
     */
    TextView txt_prize,txt_game_pay,txt_total_players,txt_total_deal,txt_total_played,txt_total_win,txt_total_ending_balance;
    /**
     * The progress dialog is shared by both requests and is not cancelable, so only the code can
     * close it; every listener path dismisses it behind an isShowing check.
     */
    private ProgressDialog p;
    String total_balance_str = "0";
    int total_balance = 0;
    Button btn_post ;
    Dialog dialog;
    int post_fee =200;
    int prize =0;
    int fee =0;
    int number_of_players =0;
    /**
     * userid and guessing_game_id are read by both requests' getParams when the request body is
     * built, so they must be set in onCreate before either request runs.
     */
    String userid = "";
    String str_prize="",str_number_of_player="",str_deal="",str_game_fee="",guessing_game_id = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_guessing_game);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Guessing Game Details");
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        btn_post = (Button) findViewById(R.id.btn_post);
        txt_prize = (TextView) findViewById(R.id.txt_prize);
        txt_game_pay = (TextView) findViewById(R.id.txt_game_pay);
        txt_total_players = (TextView) findViewById(R.id.txt_total_players);
        txt_total_deal = (TextView) findViewById(R.id.txt_total_deal);
        txt_total_played = (TextView) findViewById(R.id.txt_total_played);
        txt_total_win = (TextView) findViewById(R.id.txt_total_win);
        txt_total_ending_balance = (TextView) findViewById(R.id.txt_total_ending_balance);

        // Both values come from shared preferences before any request is created, so getParams
        // finds them already filled.
        total_balance_str =  all_functions.SaveSharedPreference.getGameBalance(FinishGuessingGame.this);
        userid = all_functions.SaveSharedPreference.getID(FinishGuessingGame.this);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest6 = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest6);
        p = new ProgressDialog(this);
        p.setMessage("Please wait...");
        p.setCancelable(false);
        // The button starts hidden and only appears after the details response reports an "active"
        // value other than "N", so the game cannot be finished before its details load.
        btn_post.setVisibility(View.GONE);
        // The launching Intent must carry this extra under "guessing_game_id"; both requests send
        // it unchanged.
        guessing_game_id = getIntent().getStringExtra("guessing_game_id") ;
        btn_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown before the connectivity check, so the offline
                // branch below has to dismiss it again.
                p.show();
                if(isNetworkConnected()) {
                    // The worker thread only logs and hands control back through runOnUiThread,
                    // because AsyncTask.execute must be invoked on the UI thread.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {

                                Log.d(all_functions.LOG_ID(), "Sucess");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // finishGame only enqueues the finish request; the outcome
                                        // arrives later in its Volley listeners.
                                        new finishGame().execute();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(all_functions.LOG_ID(), "fail" + e.toString());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (p.isShowing()) { p.dismiss(); }
                                        all_functions.myDialog("Try Again " , FinishGuessingGame.this);
                                    }
                                });
                            }
                        }
                    };
                    thread.start();
                }else {
                    if (p.isShowing()) { p.dismiss(); }
                    all_functions.myDialog("No Internet Connection! " , FinishGuessingGame.this);
                }
            }
        });

        // The details are fetched once for each creation of this activity. Nothing refreshes them
        // afterwards except finishGame's handling of the button.
        if(isNetworkConnected()) {

            Thread thread = new Thread() {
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
                                if (p.isShowing()) { p.dismiss(); }
                                all_functions.myDialog("Try Again " , FinishGuessingGame.this);
                            }
                        });
                    }
                }
            };
            thread.start();
        }else {
            // On this startup path p has not been shown yet, so the isShowing guard makes the
            // dismiss a no-op and only the dialog appears.
            if (p.isShowing()) { p.dismiss(); }
            all_functions.myDialog("No Internet Connection! " , FinishGuessingGame.this);
        }
    }

    /**
     * This handles every menu item, not just the Up arrow: it always opens RewardsMenu and closes
     * this screen. It then still passes the item on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) // This events for BACK BUTTON
    {
        Intent aboutIntent = new Intent(FinishGuessingGame.this, RewardsMenu.class);
        startActivity(aboutIntent);
        finish();
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * True whenever an active network is connected. This does not prove the server is reachable; those
     * failures arrive through the Volley error listeners.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false ;
        } else
            return ni.isConnected();
    }
    /**
     * doInBackground does not wait for the server. It builds a POST request, adds it to the
     * request queue and returns. All result handling happens in the two listeners, and
     * onPostExecute does nothing.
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
                        new Response.Listener<String>()
                        {
                            String respons;
                            @Override
                            public void onResponse(String response) {
                                if(response!=null) {
                                    JSONObject jsonObj = null  ;
                                    String successs ="", message ="";
                                    // If parsing fails or "success" or "message" is missing,
                                    // successs is forced to "0" and the raw response is appended
                                    // to the message. As a result, the success branch below, which
                                    // is the only place jsonObj is read, never sees a null
                                    // jsonObj.
                                    try {
                                         jsonObj = new JSONObject(response);
                                        successs = jsonObj.getString("success");
                                         message = jsonObj.getString("message");
                                    }catch (Exception w){
                                        successs = "0"; message = "Something Wrong!\nContact the Developer!"+response;
                                        if (p.isShowing()) {
                                            p.dismiss();
                                        }
                                    }
                                    try {
                                        // The comparison is exact and untrimmed. "1" fills the
                                        // views; "0", or " 1" with a space, shows the server's (or
                                        // fallback) message instead.
                                        if (successs.equals("1")) {
                                            // game_balance is read first and not used further
                                            // here. If that key is missing, getString throws
                                            // before any view is set, and the catch shows the
                                            // exception message.
                                            String game_balance = jsonObj.getString("game_balance");
                                            txt_prize.setText(jsonObj.getString("win"));
                                            txt_total_players.setText( jsonObj.getString("number_of_player"));
                                            txt_game_pay.setText(jsonObj.getString("price"));
                                            txt_total_deal.setText(jsonObj.getString("before_deal_balance"));
                                            txt_total_played.setText(jsonObj.getString("total_played"));
                                            txt_total_win.setText(jsonObj.getString("total_winner"));
                                            txt_total_ending_balance.setText(jsonObj.getString("after_deal_balance"));
                                            // The comparison ignores case. "N" or "n" keeps the
                                            // button hidden, and any other value, such as "Y",
                                            // shows it.
                                            if ( jsonObj.getString("active").equalsIgnoreCase("N")) {
                                                btn_post.setVisibility(View.GONE);
                                            } else {
                                                btn_post.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            all_functions.myDialog(message, FinishGuessingGame.this);
                                        }
                                    }catch (Exception e){
                                        all_functions.myDialog(e.getMessage(), FinishGuessingGame.this);
                                    }
                                } else {
                                    all_functions.myDialog("Emplty Result", FinishGuessingGame.this);
                                }
                                // This final dismiss covers every path through the listener,
                                // including the error dialogs shown above.
                                if (p.isShowing()) {
                                    p.dismiss();
                                }

                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (p.isShowing()) {
                                    p.dismiss();
                                }
                                // Network or HTTP failures land here with Volley's error message
                                // appended to the dialog text.
                                all_functions.myDialog("Intermitent Connection!"+error.getMessage(), FinishGuessingGame.this);
                                error.printStackTrace();
                            }
                        }
                )
                {
                    @Override
                    protected Map<String, String> getParams()
                    {
                        // Volley calls getParams when it builds the form-encoded POST body, so the
                        // field values in effect at send time are used.
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("userid",userid);
                        params.put("guessing_game_id",guessing_game_id );
                        return params;
                    }
                }       ;

                // Adding the request returns at once. Only exceptions thrown while building or
                // enqueuing reach the catch below, not server failures.
                all_functions.requestQueue(FinishGuessingGame.this).add(postRequest);
            } catch (Exception e1) {
                // doInBackground runs off the UI thread, so the dialog is posted back with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        all_functions.myDialog("Can not connect to the Server!", FinishGuessingGame.this);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

    }

    /**
     * It follows the same enqueue-and-listen structure as GetContacts, but it posts to the finish
     * endpoint and reacts to success by storing the balance rather than filling the views.
     */
    private class finishGame extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {

                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url2,
                        new Response.Listener<String>()
                        {
                            String respons;
                            @Override
                            public void onResponse(String response) {
                                if(response!=null) {
                                    JSONObject jsonObj = null  ;
                                    String successs ="", message ="";
                                    try {
                                        jsonObj = new JSONObject(response);
                                        successs = jsonObj.getString("success");
                                        message = jsonObj.getString("message");
                                    }catch (Exception w){
                                        // On a parse failure successs becomes "0", so the else
                                        // branch shows the fallback text with the raw response and
                                        // never reads the null jsonObj.
                                        successs = "0"; message = "Something Wrong!\nContact the Developer!"+response;
                                        if (p.isShowing()) {
                                            p.dismiss();
                                        }
                                    }
                                    try {
                                        if (successs.equals("1")) {
                                            // The new balance is stored as the server's string
                                            // through setGameBalance, the same store onCreate
                                            // reads with getGameBalance. If the key is missing,
                                            // getString throws first and nothing is stored.
                                            String game_balance = jsonObj.getString("game_balance");
                                            all_functions.SaveSharedPreference.setGameBalance(FinishGuessingGame.this,game_balance);
                                            // After finishing, the server's "active" flag decides
                                            // again whether the button stays. "N" hides it, so it
                                            // cannot be pressed again on this screen.
                                            if ( jsonObj.getString("active").equalsIgnoreCase("N")) {
                                                btn_post.setVisibility(View.GONE);
                                            } else {
                                                btn_post.setVisibility(View.VISIBLE);
                                            }
                                            // The server message is shown whatever the outcome.
                                            // Success only adds the balance update and the button
                                            // toggle before it.
                                            all_functions.myDialog( message, FinishGuessingGame.this);
                                        } else {
                                            all_functions.myDialog(message, FinishGuessingGame.this);
                                        }
                                    }catch (Exception e){
                                        all_functions.myDialog(e.getMessage(), FinishGuessingGame.this);
                                    }
                                } else {
                                    all_functions.myDialog("Emplty Result", FinishGuessingGame.this);
                                }
                                if (p.isShowing()) {
                                    p.dismiss();
                                }

                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (p.isShowing()) {
                                    p.dismiss();
                                }
                                // Unlike the details request, this dialog does not append Volley's
                                // error message.
                                all_functions.myDialog("Intermitent Connection!", FinishGuessingGame.this);
                                error.printStackTrace();
                            }
                        }
                )
                {
                    @Override
                    protected Map<String, String> getParams()
                    {
                        // These are the same two parameters the details request sends, so the
                        // server sees the same user and game in both calls.
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("userid",userid);
                        params.put("guessing_game_id",guessing_game_id );
                        return params;
                    }
                }       ;

                all_functions.requestQueue(FinishGuessingGame.this).add(postRequest);
            } catch (Exception e1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        all_functions.myDialog("Can not connect to the Server!", FinishGuessingGame.this);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

    }

}
