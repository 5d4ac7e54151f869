/*
 * Lets a signed-in user change their account password through a server call. A tap on the save
 * button trims and checks the three fields, shows a blocking progress dialog and checks for a
 * connected network. It then uses a short-lived thread that posts back to the UI thread to start
 * GetContacts. That task only enqueues a Volley POST, and the reply or error listeners later
 * dismiss the dialog and show a message. The click handler writes userid's siblings, the str_
 * fields, and getParams reads them when Volley builds the request body.
 */
package com.myapp.ray.CFinder;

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
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePassword extends AppCompatActivity {
    /**
     * Bound once in onCreate; the click handler reads their text on each save.
     */
    TextView txt_old_password, txt_new_password, txt_confirm_password;

    Button btn_save_password;
    String userid = "";

    /**
     * Written by each save click after trimming and read later by getParams, so the values sent
     * are the ones from the latest click.
     */
    String str_old_password = "";
    String str_new_password = "";
    String str_confirm_password = "";
    String str_wallet_address = "";

    /**
     * Static, so the endpoint is built once from Phpconfig.url when the class loads, not once per
     * request.
     */
    private static String php_url = Phpconfig.url + "UpdatePassword.php";

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the StartApp ad SDK with the app id from Phpconfig before the activity's own
        // setup runs.
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_update_password);
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Change Password");

        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so the Up arrow is only turned on when an action
        // bar exists; a tap on it arrives in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest6 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest6);

        // Read once when the screen is created; every request from this screen sends this value as
        // "userid".
        userid = all_functions.SaveSharedPreference.getID(this);

        txt_old_password = (TextView)findViewById(R.id.txt_old_password);
        txt_new_password = (TextView)findViewById(R.id.txt_new_password);
        txt_confirm_password = (TextView)findViewById(R.id.txt_confirm_password);
        btn_save_password = (Button)findViewById(R.id.btn_save_password);

        btn_save_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, leading and trailing spaces are never sent, and a field
                // holding only spaces counts as empty.
                str_old_password = txt_old_password.getText().toString().trim();
                str_new_password = txt_new_password.getText().toString().trim();
                str_confirm_password = txt_confirm_password.getText().toString().trim();
                // The checks run in this order and stop at the first failure. For example, old
                // "abc", new "abc" and confirm "xyz" show the same-password message, not the
                // mismatch one. An empty confirm field is caught by the mismatch check, since new
                // is already known to be non-empty.
                if (str_old_password.equals("")) {
                    all_functions.myDialog("Enter Old Password", UpdatePassword.this);
                } else if(str_new_password.equals("")) {
                    all_functions.myDialog("Enter New Password", UpdatePassword.this);
                } else if(str_new_password.equals(str_old_password)) {
                    all_functions.myDialog("Old Password and new password are the same", UpdatePassword.this);
                } else if(!str_new_password.equals(str_confirm_password)) {
                    all_functions.myDialog("Password not matched", UpdatePassword.this);
                } else {
                    // Each save makes a new dialog. It cannot be cancelled, so it stays up and
                    // blocks further taps until a dismiss path runs: the offline branch, the
                    // thread's catch, or one of the request's listeners or catch blocks.
                    progressDialog = new ProgressDialog(UpdatePassword.this);
                    progressDialog.setMessage("Please wait...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // This only tests that an active network is connected, not that the server is
                    // reachable. A failure to reach the server shows up later in the request's
                    // error listener.
                    if (isNetworkConnected()) {
                        // The thread does no network work itself; it logs and posts the task start
                        // to the UI thread, where AsyncTask.execute is meant to be called. Its
                        // catch only covers failures while logging or posting, not request errors,
                        // which arrive later in the listeners.
                        Thread timer = new Thread() {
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
                                            progressDialog.dismiss();
                                            all_functions.myDialog("Can not connect to the Server ", UpdatePassword.this);
                                        }
                                    });
                                }
                            }
                        };
                        timer.start();
                    } else {
                        // The dialog is closed before leaving so it is not left on screen; this
                        // activity is not finished, so going back from NoInternet returns here.
                        progressDialog.dismiss();
                        startActivity(new Intent(getApplicationContext(), NoInternet.class));
                    }
                }
            }
        });

    }

    /**
     * Every menu item, including the Up arrow, ends up here: it opens Settings and finishes this
     * screen whichever item was chosen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent aboutIntent = new Intent(this, Settings.class);
        startActivity(aboutIntent);
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network. A network that is still
     * connecting counts as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {

        /**
         * Nothing extra is done here because the click handler has already shown the progress
         * dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * This only builds the POST and adds it to the shared request queue. It returns at once, and the
         * listeners run later when a reply or an error arrives.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            // Any exception while building or enqueueing the request is reported with the same
            // connect-error dialog that the listeners use.
            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST,
                        php_url,
                        new Response.Listener<String>() {
                            // Keeps the raw reply text so the UI-thread runnables below can show
                            // it.
                            String respons;
                            @Override
                            public void onResponse(String response) {
                                respons = response;
                                if (response != null) {
                                    try {
                                        // JSONException is thrown if the reply is not a JSON
                                        // object or lacks "success" or "message". getString
                                        // coerces a number, so a reply with success 1 and one with
                                        // success "1" both give "1".
                                        JSONObject jsonObj = new JSONObject(response);
                                        final String successs = jsonObj.getString("success");
                                        final String message = jsonObj.getString("message");
                                        // Both outcomes dismiss the dialog and show the server's
                                        // message text; the screen stays open either way.
                                        if (successs.equals("1")) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.dismiss();
                                                    all_functions.myDialog(message, UpdatePassword.this);
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.dismiss();
                                                    all_functions.myDialog(message, UpdatePassword.this);
                                                }
                                            });
                                        }
                                    } catch (final JSONException e) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                                // Appends the raw reply, so a non-JSON answer such
                                                // as an HTML error page is shown in the dialog.
                                                all_functions.myDialog("Can not connect to the Server!"+ respons , UpdatePassword.this);
                                            }
                                        });
                                        e.printStackTrace();
                                        Log.e(all_functions.LOG_ID(), "UpdatePassword.java: ERROR" + e.toString());
                                    }
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            // In this branch respons holds null, and string
                                            // concatenation renders it as the text "null" before
                                            // the message.
                                            all_functions.myDialog(respons + "Can not connect to the Server!", UpdatePassword.this);
                                        }
                                    });
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Volley calls this for failures such as timeouts, a lost
                                // connection or an HTTP error status; no reply body is shown.
                                error.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        all_functions.myDialog("Can not connect to the Server!", UpdatePassword.this);
                                    }
                                });
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls this when it builds the form-encoded body, so the field
                        // values are read at send time, not when the task was created.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userid", userid);
                        params.put("old_password", str_old_password);
                        params.put("password", str_new_password);
                        return params;
                    }
                };
                // Adding returns at once; Volley performs the request on its own threads and calls
                // the listeners when it finishes.
                all_functions.requestQueue(UpdatePassword.this).add(postRequest);
            } catch (final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        all_functions.myDialog("Can not connect to the Server!", UpdatePassword.this);
                    }
                });
            }
            return null;
        }

        /**
         * This runs as soon as the request is queued, which is normally before the server replies,
         * so the dialog is left for the request's listeners to dismiss.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d(all_functions.LOG_ID(), "ON POSTEXECUTE");
        }
    }

}
