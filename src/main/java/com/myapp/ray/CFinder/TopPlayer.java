/*
 * Shows who was top player of the day and lets the signed-in user claim that day's reward.
 * onCreate builds the screen, reads the stored user id and, if a network is up, shows the shared
 * progress dialog p and starts GetContacts, which posts the user id to the server. The reply fills
 * the label, name and description, stores date_top in a field, and reveals the claim button only
 * when the returned user id matches and the reward is unclaimed. A tap on the button runs
 * claimRewards, which posts the user id together with that stored date_top. The Volley listeners,
 * not the AsyncTasks, dismiss p when a reply or error arrives.
 */
package com.myapp.ray.CFinder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hosts the top-player fetch and the claim request, which share the views, the user id, the stored
 * date and the progress dialog.
 */
public class TopPlayer extends AppCompatActivity {
    TextView txt_label,txt_name,txt_description;
    Button btn_claim;
    /**
     * Filled from shared preferences in onCreate and sent as the userid form field by both
     * requests; it is also compared against the top player's id.
     */
    String userid="";
    /**
     * Set by the fetch reply and sent by the claim request, so a claim only carries a real date
     * after a successful fetch; until then it is the empty string.
     */
    String top_palyer_date_top="";
    private static final String TAG_TABLE = "balance";
    /**
     * Both endpoints are built once, when the class loads, by appending a script name to
     * Phpconfig.url.
     */
    private static String php_url = Phpconfig.url+"getTopPlayer.php";
    private static String php_url2 = Phpconfig.url+"claimRewards.php";
    /**
     * One dialog serves both requests; it is shown on the main thread before each task starts and
     * dismissed in every listener branch.
     */
    ProgressDialog p;
    int version_code=0;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        version_code=-1;

        setContentView(R.layout.a_top_player);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        version_code=Phpconfig.int_versionCode;

        txt_label=(TextView) findViewById(R.id.txt_label);
        txt_name=(TextView) findViewById(R.id.txt_name);
        txt_description=(TextView) findViewById(R.id.txt_description);
        btn_claim=(Button) findViewById(R.id.btn_claim);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Rewards");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        p = new ProgressDialog(TopPlayer.this);
        p.setMessage("Please wait...");
        p.setCancelable(false);

        // The button stays hidden until the fetch reply shows this user is today's top player with
        // an unclaimed reward, so a claim cannot be sent before date_top is set.
        btn_claim.setVisibility(View.INVISIBLE);
        btn_claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Connectivity is checked at tap time; with no connected network, only the dialog
                // is shown and no request is made.
                if (isNetworkConnected() == true) {

                    // The thread itself only posts a Runnable back to the main thread; showing p
                    // and calling execute both happen on the main thread, where AsyncTask.execute
                    // has to be called.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Log.d(all_functions.LOG_ID(),"Sucess");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        p.show();
                                        new claimRewards().execute();
                                    }
                                });

                            } catch (final Exception e) {
                                e.printStackTrace();

                                Log.e(all_functions.LOG_ID(), "fail" + e.toString());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        all_functions.myDialog("Try Again! ", TopPlayer.this);
                                    }
                                });

                            }
                        }

                    };
                    thread.start();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            all_functions.myDialog("No Internet Connnection!", TopPlayer.this);
                        }
                    });

                }

            }
        });




        // Read before the fetch is started below, so getParams has the id when Volley builds the
        // request body.
        userid= all_functions.SaveSharedPreference.getID(TopPlayer.this);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest6 = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest6);
        // The top-player fetch starts only when a network is connected; otherwise the user gets
        // the no-connection dialog and the screen keeps its layout defaults.
        if (isNetworkConnected() == true) {

            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Log.d(all_functions.LOG_ID(),"Sucess");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                p.show();
                                new GetContacts().execute();
                            }
                        });

                    } catch (final Exception e) {
                        e.printStackTrace();

                        Log.e(all_functions.LOG_ID(), "fail" + e.toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                all_functions.myDialog("Try Again! ", TopPlayer.this);
                            }
                        });

                    }
                }

            };
            thread.start();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    all_functions.myDialog("No Internet Connnection!", TopPlayer.this);
                }
            });

        }

         }

    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Returns false when there is no active network; otherwise returns whatever the active network
     * reports for isConnected.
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

    /**
     * Returns true below API 23, when context or permissions is null, or when the list is empty.
     * Otherwise it returns false at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Every menu item, including the toolbar's up arrow, opens RewardsMenu and finishes this
     * activity, so back navigation does not return here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent aboutIntent = new Intent(TopPlayer.this, RewardsMenu.class);
        startActivity(aboutIntent);
        finish();
        return super.onOptionsItemSelected(item);
    }
    /**
     * Fetches today's top player for the current user and updates the screen from the reply.
     */
    private  class GetContacts extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final Void... arg0) {

                try {

                    StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String  r) {
                                    // A null body skips parsing and shows an empty-result dialog;
                                    // p is still dismissed at the end.
                                    if(r!=null) {
                                        JSONObject jObj2 = null;
                                        String sp_message;
                                        // Starts as "0" so that any parse failure leads to the
                                        // else branch below, which shows sp_message and never
                                        // reads the possibly null jObj2.
                                        String success="0";

                                        try{
                                            jObj2=new  JSONObject(r);
                                            success=jObj2.getString("success");
                                            sp_message=jObj2.getString("message");
                                        }catch (Exception e) {

                                            success="0";
                                            sp_message="Something Wrong!\nContact the Developer!";
                                            if(p.isShowing()){p.dismiss();}

                                        }




                                        // Each getString throws JSONException for a missing key;
                                        // the catch below shows that exception's message instead
                                        // of updating the views.
                                        try {
                                            if(success.equals("1")) {
                                                String top_palyer_userid=jObj2.getString("userid").trim();
                                                // The value is discarded, but a reply without a
                                                // total key still throws here and skips the view
                                                // updates.
                                                jObj2.getString("total");
                                                // Kept for claimRewards, which sends it back as
                                                // date_top.
                                                top_palyer_date_top=jObj2.getString("date_top");
                                                String top_palyer_name=jObj2.getString("name");
                                                String claimed=jObj2.getString("claimed").trim();





                                                // Only the server's id is trimmed. The stored userid
                                                // is compared as is, ignoring case.
                                                if(top_palyer_userid.trim().equalsIgnoreCase(userid)){
                                                    txt_label.setText("Congratulations!");
                                                    // Only "N", in any case and after trimming, counts
                                                    // as unclaimed. Any other value shows the
                                                    // already-claimed text and keeps the button hidden.
                                                    if (claimed.trim().equalsIgnoreCase("N")) {
                                                        btn_claim.setVisibility(View.VISIBLE);
                                                        txt_description.setText("You are eligible to claim 400 coins for being top player of the day!");

                                                    }else{
                                                        txt_description.setText("You have been claimed 400 coins for being top player of the day!");
                                                    }


                                                }else{
                                                    txt_label.setText("Top Player of the Day!");
                                                    txt_description.setText("Eligible to claim 400 coins for being top player of the day!");
                                                }

                                                txt_name.setText(top_palyer_name);


                                            }else{
                                                all_functions.myDialog(sp_message, TopPlayer.this);
                                            }

                                        }catch (Exception e) {

                                            all_functions.myDialog(e.getMessage(), TopPlayer.this);
                                        }

                                    }else{
                                        all_functions.myDialog("Emplty Result", TopPlayer.this);
                                    }
                                    // Runs after every branch for a non-null or null body, so the
                                    // dialog never outlives a reply.
                                    if(p.isShowing()){p.dismiss();}
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if(p.isShowing()){p.dismiss();}
                                    all_functions.myDialog("Intermitent Connection!", TopPlayer.this);
                                    error.printStackTrace();
                                }
                            }
                    ){
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String>  params = new HashMap<String, String>();
                            params.put("userid",userid);

                            return params;
                        }

                    };

                    all_functions.requestQueue(TopPlayer.this).add(postRequest);

                } catch (Exception e) {
                    e.printStackTrace();

                    if(p.isShowing()){p.dismiss();}
                }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
    /**
     * Sends the claim for the current user and the date taken from the earlier fetch, then hides
     * the button on success.
     */
    private  class claimRewards extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final Void... arg0) {

            try {

                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url2,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String  r) {
                                if(r!=null) {
                                    JSONObject jObj2 = null;
                                    String sp_message;
                                    String success="0";

                                    try{
                                        jObj2=new  JSONObject(r);
                                        success=jObj2.getString("success");
                                        sp_message=jObj2.getString("message");
                                    }catch (Exception e) {

                                        // As in the fetch, any parse failure or missing message
                                        // forces success back to "0", so the server's reply is
                                        // treated as a refusal with the fallback text.
                                        success="0";
                                        sp_message="Something Wrong!\nContact the Developer!";
                                        if(p.isShowing()){p.dismiss();}

                                    }




                                    try {
                                        // On success the button is hidden, so this screen cannot
                                        // send a second claim. The description is set to the same
                                        // text the fetch shows for an already-claimed reward.
                                        if(success.equals("1")) {
                                            btn_claim.setVisibility(View.INVISIBLE);
                                            all_functions.myDialog("You have been claimed 400 coins for being top player of the day!", TopPlayer.this);
                                            txt_description.setText("You have been claimed 400 coins for being top player of the day!");
                                        }else{
                                            all_functions.myDialog(sp_message, TopPlayer.this);
                                        }

                                    }catch (Exception e) {

                                        all_functions.myDialog(e.getMessage(), TopPlayer.this);
                                    }

                                }else{
                                    all_functions.myDialog("Emplty Result", TopPlayer.this);
                                }
                                if(p.isShowing()){p.dismiss();}
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                all_functions.myDialog("Intermitent Connection!", TopPlayer.this);
                                error.printStackTrace();
                                if(p.isShowing()){p.dismiss();}
                            }
                        }
                ){
                    // date_top is whatever the last fetch reply stored, or the empty string if no
                    // fetch has succeeded.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("userid",userid);
                        params.put("date_top",top_palyer_date_top);


                        return params;
                    }

                };

                all_functions.requestQueue(TopPlayer.this).add(postRequest);

            } catch (Exception e) {
                // No listener will run after a failure here, so p is dismissed directly.
                e.printStackTrace();
                if(p.isShowing()){p.dismiss();}
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
  }
