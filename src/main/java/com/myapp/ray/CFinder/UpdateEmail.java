/*
 * Lets the signed-in user change the account email. The field starts with the stored email, which
 * is also kept as old_email. On save, the entered email and password must both be non-empty; then
 * p is shown and GetContacts is started on the main thread. GetContacts enqueues a POST carrying
 * the user id, new email, old email and password. On success "1", the new address is written to
 * preferences and becomes old_email, so a later save sends the current address as the old one.
 * Every outcome dismisses p and shows a dialog.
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
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateEmail extends AppCompatActivity {
    Button btn_save_email;
    ProgressDialog p;
    String userid="";
    /**
     * Holds the stored email until the first tap on save, and from then on the trimmed text from
     * the field; getParams sends it as email.
     */
    String str_email="";

    /**
     * Sent as old_email and replaced only after the server reports success, so a failed attempt
     * keeps the last confirmed address.
     */
    String old_email="";

    TextView txt_set_email,txt_password;
    Dialog dialog;
    Button dialogButton;
    TextView dialog_text;
    /**
     * Built once, when the class loads, from Phpconfig.url.
     */
    private static String php_url = Phpconfig.url+"updateEmail.php";
    static boolean done=false;
    String str_password="";
    private ProgressDialog pDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_update_email);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Update Email");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest6 = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest6);

        txt_password=(TextView) findViewById(R.id.txt_password);
        txt_set_email=(TextView) findViewById(R.id.txt_set_email);
        // Both str_email and old_email start from the same stored value. Only str_email is
        // replaced on save, from the field.
        str_email= all_functions.SaveSharedPreference.getEmail(UpdateEmail.this);
        userid= all_functions.SaveSharedPreference.getID(UpdateEmail.this);
        old_email=all_functions.SaveSharedPreference.getEmail(UpdateEmail.this);
        txt_set_email.setText(str_email);
        btn_save_email=(Button) findViewById(R.id.btn_save_email);
        p = new ProgressDialog(UpdateEmail.this);
        p.setMessage("Please wait..."); p.setCancelable(false);
        btn_save_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at tap time and trimmed. getParams reads these fields when
                // Volley builds the body, so it sends what was entered for this tap.
                str_email=txt_set_email.getText().toString().trim();
                str_password=txt_password.getText().toString().trim();
                // Only emptiness is checked, email first and then password; the form of the
                // address is left to the server.
                if(str_email.equals("")){
                    all_functions.myDialog("Enter Email", UpdateEmail.this);
                }else if(str_password.equals("")){
                    all_functions.myDialog("Enter Password", UpdateEmail.this);
                } else{
                    // Shown before the thread starts. Every later path, including a failure to
                    // start the task, dismisses it.
                    p.show();

                    // The thread only posts back to the main thread, where AsyncTask.execute has
                    // to be called.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Log.d(all_functions.LOG_ID(),"Sucess");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new GetContacts().execute();
                                    }
                                });

                            } catch (final Exception e) {
                                e.printStackTrace();

                                Log.e(all_functions.LOG_ID(), "fail" + e.toString());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        p.dismiss();
                                        all_functions.myDialog("Can not connect to the Server ", UpdateEmail.this);
                                    }
                                });

                            }
                        }

                    };
                    thread.start();

                }
            }
        });

       }
    /**
     * Every menu item, including the up arrow, opens Settings, shows a StartApp ad and finishes
     * this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent aboutIntent = new Intent(UpdateEmail.this, Settings.class);
        startActivity(aboutIntent);
        StartAppAd.showAd(getApplicationContext());
        finish();
        return super.onOptionsItemSelected(item);
    }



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
     * Sends the email change and reports the server's reply; the outcome arrives through the
     * Volley listeners.
     */
    private  class GetContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>() {
                            String respons;
                            @Override
                            public void onResponse(String r) {

                                // Kept for the null-body branch below, which builds its dialog
                                // text from it.
                                respons=r;
                                if (r != null){
                                    try {
                                        JSONObject jsonObj = new JSONObject(r);

                                        String success=jsonObj.getString("success");
                                        final String message=jsonObj.getString("message");



                                        // Only "1" counts as success. Any other value shows the
                                        // server's message and leaves preferences and old_email
                                        // unchanged.
                                        if(success.equals("1")){

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    p.dismiss();
                                                    // The new address is saved locally only after the
                                                    // server accepts it.
                                                    all_functions.SaveSharedPreference.setEmail(UpdateEmail.this, str_email.trim());
                                                    old_email = str_email.trim();
                                                    all_functions.myDialog(message, UpdateEmail.this);
                                                }
                                            });


                                        }else{
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    p.dismiss();
                                                    all_functions.myDialog(message, UpdateEmail.this);
                                                }
                                            });


                                        }
                                    } catch (final JSONException e) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                p.dismiss();
                                                all_functions.myDialog("Slow Internet Connection!", UpdateEmail.this);
                                            }
                                        });

                                        e.printStackTrace();
                                        Log.e(all_functions.LOG_ID(), "login.java: ERROR" + e.toString());
                                    }
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            p.dismiss();
                                            all_functions.myDialog(respons + "Can not connect to the Server!", UpdateEmail.this);
                                        }
                                    });


                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        p.dismiss();
                                        all_functions.myDialog("Can not connect to the Server!", UpdateEmail.this);
                                    }
                                });


                            }
                        }
                ){

                    @Override
                    protected Map<String, String> getParams() {
                        // Sends all four values as form fields. The password is the one typed on
                        // this screen and is not stored by the activity beyond the field.
                        Map<String, String>  params = new HashMap<>();
                        params.put("userid",userid);
                        params.put("email",str_email);
                        params.put("old_email",old_email);
                        params.put("password",str_password);

                        return params;
                    }

                };

                all_functions.requestQueue(UpdateEmail.this).add(postRequest);

            } catch (final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        p.dismiss();
                        all_functions.myDialog("Can not connect to the Server!", UpdateEmail.this);
                    }
                });


            }



            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            // Runs right after the request is enqueued, before any reply, so it marks only the end
            // of the enqueue step.
            Log.d(all_functions.LOG_ID(), "ON POSTEXECUTE");
        }
    }
}
