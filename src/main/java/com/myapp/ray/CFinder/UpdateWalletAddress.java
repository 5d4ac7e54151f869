/*
 * Lets the user replace the PHP wallet address stored for their account, confirmed with their
 * password. The screen opens with the saved address filled in. A save tap checks the fields, shows
 * the reused progress dialog and checks the network, then starts GetContacts from the UI thread.
 * That task enqueues a Volley POST of userid, the new address, the previous address and the
 * password. Only a reply with success "1" writes the new address to shared preferences and to
 * str_old_wallet_address, so the next save from this screen sends it as the previous address.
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

public class UpdateWalletAddress extends AppCompatActivity {
    /**
     * Bound in onCreate; txt_set_wallet_address is filled in with the saved address and then read
     * on each save.
     */
    TextView txt_set_wallet_address, link_to_register_coin, txt_password;
    Button btn_save_wallet;
    String userid = "";
    String str_email = "";
    String str_old_wallet_address = "";
    String str_password = "";
    /**
     * Starts as the saved address and is overwritten with the trimmed field text on each save;
     * getParams sends it and the success path stores it.
     */
    String str_wallet_address = "";

    /**
     * Static endpoint, built once from Phpconfig.url when the class loads.
     */
    private static String php_url = Phpconfig.url + "UpdateWallet.php";
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the StartApp ad SDK with the app id from Phpconfig before the activity's own
        // setup.
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_update_wallet_address);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Update PHP Wallet Address");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Read once when the screen is created and sent as "userid" with every save.
        userid = all_functions.SaveSharedPreference.getID(this);
        txt_set_wallet_address = (TextView)findViewById(R.id.txt_set_wallet_address);

        // Fills the field with the address saved on the device, so saving without edits sends the
        // same address as both new and old; nothing here rejects that.
        str_wallet_address = all_functions.SaveSharedPreference.getWalletAddress(this);
        txt_set_wallet_address.setText(str_wallet_address);
        link_to_register_coin = (TextView) findViewById(R.id.link_to_register_coin);
        txt_password = (TextView) findViewById(R.id.txt_password);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest6 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest6);

        // This is read when the screen opens and follows each saved address. Every save made from
        // this screen sends it as "old_wallet_address".
        str_old_wallet_address = all_functions.SaveSharedPreference.getWalletAddress(this);
        btn_save_wallet = (Button)findViewById(R.id.btn_save_wallet);

        // One dialog is built here and reused by every save. It cannot be cancelled, so it blocks
        // further taps until a dismiss path runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        // Opens CoinPh with a fade and finishes this screen, so going back from there does not
        // return here.
        link_to_register_coin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UpdateWalletAddress.this, CoinPh.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

        btn_save_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, a field holding only spaces counts as empty and spaces at
                // either end are never sent.
                str_wallet_address = txt_set_wallet_address.getText().toString().trim();
                str_password = txt_password.getText().toString().trim();

                // The checks stop at the first failure: address first, then password. Here the
                // password is only checked for being non-empty; whether it is right is judged by
                // the server's reply.
                if (str_wallet_address.equals("")) {
                    all_functions.myDialog("Enter PHP Wallet Address", UpdateWalletAddress.this);
                } else if(str_password.equals("")) {
                    all_functions.myDialog("Enter Password", UpdateWalletAddress.this);
                } else {
                    progressDialog.show();

                    // This only tests for an active network; whether the server can be reached is
                    // learned from the request's listeners.
                    if (isNetworkConnected()) {
                        // The thread only logs and posts the task start back to the UI thread. Its
                        // catch covers failures in that posting, not request errors, which reach
                        // the listeners.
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
                                            all_functions.myDialog("Can not connect to the Server ", UpdateWalletAddress.this);
                                        }
                                    });
                                }
                            }
                        };
                        timer.start();
                    } else {
                        // Closes the dialog before opening NoInternet; this activity is not
                        // finished, so going back returns here.
                        progressDialog.dismiss();
                        startActivity(new Intent(getApplicationContext(), NoInternet.class));
                    }
                }
            }
        });

    }

    /**
     * Every menu item, the Up arrow included, opens Settings and finishes this screen.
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
         * The click handler has already shown the dialog, so nothing else is needed before the
         * request.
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
            // Failures while building or enqueueing the request get the same connect-error dialog
            // as the listeners.
            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST,
                        php_url,
                        new Response.Listener<String>() {
                            // Keeps the raw reply so the UI-thread runnables can refer to it.
                            String respons;
                            @Override
                            public void onResponse(String response) {
                                respons = response;
                                if (response != null) {
                                    try {
                                        // A reply that is not a JSON object, or lacks "success" or
                                        // "message", throws JSONException. getString coerces
                                        // numbers, so success 1 and "1" both match.
                                        JSONObject jsonObj = new JSONObject(response);
                                        final String success = jsonObj.getString("success");
                                        final String message = jsonObj.getString("message");

                                        if (success.equals("1") ) {
                                            //  SUCCESS
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.dismiss();
                                                    // Preferences are updated before
                                                    // str_old_wallet_address, both from the same trimmed
                                                    // text. Example: saved "A", user saves "B" with
                                                    // success; both become "B", and a later save of "C"
                                                    // sends old_wallet_address "B". A failed save leaves
                                                    // both at "A".
                                                    all_functions.SaveSharedPreference.setWalletAddress(UpdateWalletAddress.this, str_wallet_address.trim());
                                                    str_old_wallet_address = str_wallet_address.trim();
                                                    all_functions.myDialog(message, UpdateWalletAddress.this);
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.dismiss();
                                                    // A success value other than "1" leaves the saved
                                                    // address unchanged and only shows the server's
                                                    // message.
                                                    all_functions.myDialog(message, UpdateWalletAddress.this);
                                                }
                                            });
                                        }
                                    } catch (final JSONException e) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                                // Nothing is stored on this path, so the address on
                                                // the device stays as it was before the tap.
                                                all_functions.myDialog("Can not connect to the Server!", UpdateWalletAddress.this);
                                            }
                                        });
                                        e.printStackTrace();
                                        Log.e(all_functions.LOG_ID(), "UpdateWalletAddress.java: ERROR" + e.toString());
                                    }
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            // In this branch respons is null, so concatenation
                                            // puts the text "null" before the message.
                                            all_functions.myDialog(respons + "Can not connect to the Server!", UpdateWalletAddress.this);
                                        }
                                    });
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Volley calls this for timeouts, lost connections or HTTP error
                                // statuses; nothing is saved on the device.
                                error.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        all_functions.myDialog("Can not connect to the server", UpdateWalletAddress.this);
                                    }
                                });
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls this when it builds the form body, so the fields are read
                        // at send time. The old address comes from str_old_wallet_address, not
                        // from preferences.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userid", userid);
                        params.put("wallet_address", str_wallet_address);
                        params.put("old_wallet_address", str_old_wallet_address);
                        params.put("password", str_password);
                        return params;
                    }
                };
                // Adding returns at once; the listeners run when Volley finishes.
                all_functions.requestQueue(UpdateWalletAddress.this).add(postRequest);
            } catch (final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        all_functions.myDialog("Can not connect to the Server!", UpdateWalletAddress.this);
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
