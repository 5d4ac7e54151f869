/*
 * Shows one referral's details and lets the signed-in user submit that referral for confirmation.
 * onCreate reads the signed-in user's id from shared preferences and the referral's name and id
 * from the launching Intent. When a network is available, it runs GetContacts, which posts both
 * ids to the details endpoint and fills the read-only fields. Filling them also reveals the
 * confirm button. A click on that button copies the displayed values into the str_ fields and
 * checks two minimums. If both pass, it runs confimReferrals, which posts those copied values to
 * the confirmation endpoint.
 */
package com.myapp.ray.CFinder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen state lives in instance fields shared by onCreate, the click listener and both AsyncTask
 * inner classes; the Volley callbacks change the button and dialog directly.
 */
public class ReferralView extends AppCompatActivity {
    /**
     * Display-only fields: setKeyListener(null) in onCreate keeps them from taking key input, and
     * GetContacts writes the server values into them.
     */
    TextView txt_name, txt_total_referral, txt_confirm_referral, txt_email, txt_date_registeed, txt_pending_referral, txt_total_video_played;
    ProgressDialog p;
    /**
     * userid and referral_userid are sent with both requests. The str_ fields stay empty until the
     * confirm button is clicked, and confimReferrals reads them when it builds its request.
     */
    String userid = "",referral_userid = "",
            str_total_referral = "",
            str_confirm_referral = "",
            str_email = "",
            str_date_registeed = "",
            str_pending_referral = "",
            str_total_video_played = "";

    /**
     * Both endpoints hang off the shared base URL in Phpconfig; the first returns the details and
     * the second records the confirmation.
     */
    private static String php_url = Phpconfig.url + "referral_details.php";
    private static String php_url2 = Phpconfig.url + "confirmReferrals.php";
    /**
     * The confirm button is hidden by default and shown only when the details response has success
     * "1". It is hidden again while a confirmation is in flight.
     */
    Button btn_confirm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The StartApp SDK is initialised before super.onCreate and setContentView.
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_referral_view);

        txt_name = (TextView)findViewById(R.id.txt_name);
        txt_total_referral = (TextView)findViewById(R.id.txt_total_referral);
        txt_confirm_referral = (TextView)findViewById(R.id.txt_confirm_referral);
        txt_email = (TextView)findViewById(R.id.txt_email);
        txt_date_registeed = (TextView)findViewById(R.id.txt_date_registeed);
        txt_pending_referral = (TextView)findViewById(R.id.txt_pending_referral);
        txt_total_video_played = (TextView)findViewById(R.id.txt_total_video_played);
        btn_confirm = (Button)findViewById(R.id.btn_confirm);

        // Removing the key listener stops these views from taking key input; setText still updates
        // them.
        txt_name.setKeyListener(null);
        txt_total_referral.setKeyListener(null);
        txt_confirm_referral.setKeyListener(null);
        txt_email.setKeyListener(null);
        txt_date_registeed.setKeyListener(null);
        txt_pending_referral.setKeyListener(null);
        txt_total_video_played.setKeyListener(null);
        // Hidden so the user cannot confirm before GetContacts has filled the fields, which the
        // click handler reads back as its request data.
        btn_confirm.setVisibility(View.GONE);
        
        // The signed-in user's id comes from shared preferences and goes out as the "userid" POST
        // parameter.
        userid = all_functions.SaveSharedPreference.getID(ReferralView.this);
        // Ad request
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest6 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest6);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Referral Details");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // progress dialog
        p = new ProgressDialog(this);
        p.setMessage("Please wait...");
        p.setCancelable(false);

        // read the referral's name and user id from the intent
        Intent i=getIntent();
        final String name=i.getStringExtra("name");
        // getStringExtra returns null if the extra is absent, and the value goes straight into the
        // "referral_userid" parameter of both requests.
        referral_userid=i.getStringExtra("userid");
        txt_name.setText(name);
        // checkNetwork connectivity
        if (isNetworkConnected()) {
            // The worker thread only posts the AsyncTask start back to the UI thread.
            // AsyncTask.execute must be called from the main thread, so the task is created inside
            // runOnUiThread.
            new Thread(){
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
                                all_functions.myDialog("Try Again! ",ReferralView.this);
                            }
                        });
                    }
                }
            }.start();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    all_functions.myDialog("001 No Internet Connnection!",ReferralView.this);
                }
            });
        }
        // Runs the client-side eligibility check and, if it passes, starts the confirmation
        // request.
        btn_confirm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The displayed values are read back into the shared fields here; confimReferrals'
                // getParams reads them when it builds its request.
                str_total_referral = txt_total_referral.getText().toString().trim();
                str_confirm_referral = txt_confirm_referral.getText().toString().trim();
                str_email = txt_email.getText().toString().trim();
                str_date_registeed = txt_date_registeed.getText().toString().trim();
                str_pending_referral = txt_pending_referral.getText().toString().trim();
                str_total_video_played = txt_total_video_played.getText().toString().trim();
                // A parse failure leaves these at 0, which then fails the first threshold it
                // reaches.
                int int_confirm_referral = 0;
                int inttotal_video_played = 0;
                try {
                    // Both parses share one try, so order matters. Confirmed "7" with videos "n/a"
                    // gives 7 and 0, which trips the video message. Confirmed "n/a" leaves both at
                    // 0, which trips the referral message.
                    int_confirm_referral = Integer.parseInt(str_confirm_referral);
                    inttotal_video_played = Integer.parseInt(str_total_video_played);
                }catch (Exception e){
                    // non-numeric values keep the defaults of 0
                }
                // Both minimums must hold. Confirmed 4 is rejected whatever the video count;
                // confirmed 5 with 99 videos is rejected on videos; confirmed 5 with 100 videos
                // goes on to the request.
                if (int_confirm_referral < 5){
                    all_functions.myDialog(name+" must have minimum of 5 confirmed referrals",ReferralView.this);
                }else if (inttotal_video_played < 100){
                    all_functions.myDialog(name+" must have minimum of 100 watched videos",ReferralView.this);
                }else {
                    // checkNetwork connectivity
                    if (isNetworkConnected()) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    Log.d(all_functions.LOG_ID(), "Sucess");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new confimReferrals().execute();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(all_functions.LOG_ID(), "fail" + e.toString());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            all_functions.myDialog("Try Again! ", ReferralView.this);
                                        }
                                    });
                                }
                            }
                        }.start();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                all_functions.myDialog("No Internet Connnection!", ReferralView.this);
                            }
                        });
                    }
                }
            }
        });
    }
    /**
     * Returns true only when an active network exists and reports connected; no active network
     * gives false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, including the toolbar's up arrow, opens the Referrals list and closes
        // this screen.
        Intent aboutIntent = new Intent(this, Referrals.class);
        startActivity(aboutIntent);
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Loads the referral's details. onPreExecute shows the blocking dialog, and each outcome path
     * of the Volley request dismisses it.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            p.show();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // doInBackground only builds and enqueues a Volley POST. The result arrives later
                // through the listeners, not through onPostExecute.
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // A null body shows "Emplty Result" and skips the parsing.
                                if (response != null) {

                                    JSONObject jsonObj = null;
                                    String successs, message;
                                    try {
                                        // If the body is not JSON or lacks "success" or "message",
                                        // success falls back to "0" with a generic message, so the
                                        // else branch shows that text.
                                        jsonObj = new JSONObject(response);
                                        successs = jsonObj.getString("success");
                                        message = jsonObj.getString("message");
                                    } catch (Exception e) {
                                        successs = "0";
                                        message = "Something Wrong!\nContact the Developer!";
                                    }
                                    try {

                                        // Only the string "1" counts as success; any other value
                                        // shows the server's message and leaves the button hidden.
                                        if (successs.equals("1")) {
                                            // These locals share names with the instance fields
                                            // but are separate variables; the fields stay empty
                                            // until the button is clicked.
                                            String str_total_referral = jsonObj.getString("total_referral");
                                            String str_confirmed_referral = jsonObj.getString("confirmed_referral");
                                            String str_email = jsonObj.getString("email");
                                            String str_datetime_registered = jsonObj.getString("datetime_registered");
                                            String str_for_confirmation_referral = jsonObj.getString("for_confirmation_referral");
                                            String str_total_video_played = jsonObj.getString("total_video_played");

                                            txt_total_referral.setText(str_total_referral);
                                            txt_confirm_referral.setText(str_confirmed_referral);
                                            txt_email.setText(str_email);
                                            txt_date_registeed.setText(str_datetime_registered);
                                            txt_pending_referral.setText(str_for_confirmation_referral);
                                            txt_total_video_played.setText(str_total_video_played);
                                            // Revealed only after every field is filled; a missing
                                            // key throws before this line and its message is shown
                                            // instead.
                                            btn_confirm.setVisibility(View.VISIBLE);
                                        } else {
                                            all_functions.myDialog(message,ReferralView.this);
                                        }
                                    } catch (Exception e) {
                                        all_functions.myDialog(e.getMessage(),ReferralView.this);
                                    }
                                } else {
                                    all_functions.myDialog("Emplty Result",ReferralView.this);
                                }
                                // Dismiss the progress dialog after completion
                                if (p.isShowing()) {
                                    p.dismiss();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Error in connection.
                                // Dismiss the progress dialog after completion
                                if (p.isShowing()) {
                                    p.dismiss();
                                }
                                // Volley errors include timeouts and HTTP failures; the dialog is
                                // closed and the error text is shown with a connection hint.
                                all_functions.myDialog(error.getMessage() + " \nIntermitent Connection!",ReferralView.this);
                                error.printStackTrace();
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Sent as form fields: the viewing user's id and the referral being
                        // viewed.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userid", userid);
                        params.put("referral_userid", referral_userid);
                        return params;
                    }
                };

                // The queue comes from the all_functions helper, and the request runs when the
                // queue dispatches it.
                RequestQueue requestQueue = all_functions.requestQueue(ReferralView.this);
                requestQueue.add(postRequest);
            } catch (Exception e) {
                e.printStackTrace();
                // Dismiss the progress dialog after completion
                if (p.isShowing()) {
                    p.dismiss();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }



    /**
     * Submits the confirmation, sending the snapshot values taken at click time along with both
     * ids.
     */
    private class confimReferrals extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            p.show();
            // The button is hidden as soon as the request starts, before any response arrives.
            btn_confirm.setVisibility(View.GONE);
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url2,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (response != null) {

                                    String successs, message;
                                    try {
                                        JSONObject jsonObj = new JSONObject(response);
                                        successs = jsonObj.getString("success");
                                        message = jsonObj.getString("message");
                                    } catch (Exception e) {
                                        successs = "0";
                                        message = "Something Wrong!\nContact the Developer!";
                                        // An unparsable response shows the button again so the
                                        // user can retry.
                                        btn_confirm.setVisibility(View.VISIBLE);
                                    }
                                    try {

                                        // On success the button stays hidden. With valid JSON and
                                        // any other success value, only the message is shown and
                                        // the button stays hidden.
                                        if (successs.equals("1")) {
                                            btn_confirm.setVisibility(View.GONE);
                                            all_functions.myDialog(message,ReferralView.this);

                                        } else {
                                            all_functions.myDialog(message,ReferralView.this);
                                        }
                                    } catch (Exception e) {
                                        all_functions.myDialog(e.getMessage(),ReferralView.this);
                                    }
                                } else {
                                    all_functions.myDialog("Emplty Result",ReferralView.this);
                                }
                                // Dismiss the progress dialog after completion
                                if (p.isShowing()) {
                                    p.dismiss();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network or HTTP failure shows the button again so the
                                // confirmation can be retried.
                                btn_confirm.setVisibility(View.VISIBLE);
                                // Error in connection.
                                all_functions.myDialog(error.getMessage() + "\nIntermitent Connection!",ReferralView.this);
                                error.printStackTrace();
                                // Dismiss the progress dialog after completion
                                if (p.isShowing()) {
                                    p.dismiss();
                                }
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Posts both ids plus the six values copied from the fields at click time.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userid", userid);
                        params.put("referral_userid", referral_userid);
                        params.put("str_total_referral", str_total_referral);
                        params.put("str_confirm_referral", str_confirm_referral);
                        params.put("str_email", str_email);
                        params.put("str_date_registeed", str_date_registeed);
                        params.put("str_pending_referral", str_pending_referral);
                        params.put("str_total_video_played",str_total_video_played);
                        return params;
                    }
                };

                RequestQueue requestQueue = all_functions.requestQueue(ReferralView.this);
                requestQueue.add(postRequest);
            } catch (Exception e) {
                e.printStackTrace();
                // Dismiss the progress dialog after completion
                if (p.isShowing()) {
                    p.dismiss();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }


}
