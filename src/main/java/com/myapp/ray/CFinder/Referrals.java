/*
 * Loads the signed-in user's referrals and shows their names in a list. onCreate reads the saved
 * user id, wires the row tap and, when a network is up, shows the wait dialog and runs
 * GetContacts. GetContacts queues a Volley POST carrying that id. Its response listener fills two
 * parallel lists from the JSON and then sets the adapter, so a row tap can only happen after both
 * lists hold the same entries. Every failure path dismisses the wait dialog and shows a message
 * through all_functions.myDialog.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's referrals from getReferrals.php. Tapping a row opens ReferralView with that
 * referral's name and user id.
 */
public class Referrals extends AppCompatActivity {
    /**
     * Built once, when the class loads, from the shared base URL in Phpconfig.
     */
    private static String php_url = Phpconfig.url + "getReferrals.php";
    ProgressDialog p;
    ListView lv;
    // Parallel lists: index i in both refers to the same referral.
    ArrayList<String> referralNames = new ArrayList<>();
    ArrayList<String> referralUserids = new ArrayList<>();
    /**
     * Stays "" until onCreate reads the saved id; getParams reads this field when Volley builds
     * the request body.
     */
    String userid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad SDK is started with the app's StartApp id before the activity's own setup runs.
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_referrals);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Referrals");
        setSupportActionBar(toolbar);
        // setSupportActionBar can leave no action bar, so the up-arrow setup is guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The dialog cannot be cancelled by the user, so only the response, error and catch paths
        // below close it.
        p = new ProgressDialog(this);
        p.setMessage("Please wait...");
        p.setCancelable(false);

        userid = all_functions.SaveSharedPreference.getID(this);

        lv = (ListView) findViewById(R.id.listreferrals);
        // Rows are built from referralNames, so row position i indexes both lists and pairs the
        // tapped name with its own user id.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent(getApplicationContext(), ReferralView.class);
                in.putExtra("name", referralNames.get(position));
                in.putExtra("userid", referralUserids.get(position));
                startActivity(in);
            }
        });

        // The request is sent only when a network is connected; otherwise the user gets a message
        // and the list stays empty.
        if (isNetworkConnected()) {
            p.show();
            new GetContacts().execute();
        } else {
            all_functions.myDialog("No Internet Connnection!", Referrals.this);
        }
    }

    /**
     * True only when there is an active network and it reports itself connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, starts a new Main and finishes this screen.
        Intent aboutIntent = new Intent(this, Main.class);
        startActivity(aboutIntent);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground only builds and queues the Volley request; the answer arrives later in the
     * listeners, not in this task's result.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Each exit path checks isShowing before dismissing, so the dialog
                                // is closed at most once.
                                if (p.isShowing()) {
                                    p.dismiss();
                                }
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    String success = jsonObj.getString("success");
                                    // The flag is trimmed and compared without case, so "1" or "
                                    // 1" both count as success.
                                    if (success.trim().equalsIgnoreCase("1")) {
                                        JSONArray referrals = jsonObj.getJSONArray("referrals");
                                        // Each element must have "name" and "userid", or getString
                                        // throws and the catch below reports a server error. For
                                        // example
                                        // {"success":"1","referrals":[{"name":"Ann","userid":"7"}]}
                                        // adds "Ann" and "7" and shows one row.
                                        for (int i = 0; i < referrals.length(); i++) {
                                            JSONObject c = referrals.getJSONObject(i);
                                            referralNames.add(c.getString("name"));
                                            referralUserids.add(c.getString("userid"));
                                        }
                                        // A success reply with an empty array shows "No Referrals"
                                        // instead of an empty list.
                                        if (!referralNames.isEmpty()) {
                                            lv.setAdapter(new ArrayAdapter<String>(Referrals.this,
                                                    android.R.layout.simple_list_item_1, referralNames));
                                        } else {
                                            all_functions.myDialog("No Referrals ", Referrals.this);
                                        }
                                    } else {
                                        // Any other flag shows the server's own "message" text.
                                        all_functions.myDialog(jsonObj.getString("message"), Referrals.this);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    all_functions.myDialog(" Can not connect to the Server!", Referrals.this);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                if (p.isShowing()) {
                                    p.dismiss();
                                }
                                all_functions.myDialog("Can not connect to the Server!", Referrals.this);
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
                RequestQueue queue = all_functions.requestQueue(Referrals.this);
                queue.add(postRequest);
            } catch (Exception e1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (p.isShowing()) {
                            p.dismiss();
                        }
                        all_functions.myDialog("Can not connect to the Server!", Referrals.this);
                    }
                });
            }
            // The result is unused because the task has no onPostExecute.
            return null;
        }
    }
}
