/*
 * Shows one notification from the launching intent and posts the user id and notification id to
 * the viewNotification.php endpoint. The request is built inside a Thread held in a field;
 * onCreate wraps it in a new Thread and starts it only when a network is connected, and otherwise
 * shows a no-internet dialog. A successful reply only closes the progress dialog, and its content
 * is never read; an error shows a dialog that includes the Volley error. Any menu item, including
 * Up, opens a new Notifications screen and finishes this one.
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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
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

public class NotificationView extends AppCompatActivity {
    ProgressDialog p;
    /**
     * Built once, when the class loads, from the shared base address in Phpconfig.url.
     */
    private static String php_url = Phpconfig.url + "viewNotification.php";
    /**
     * Set in onCreate before the request thread starts: userid from shared preferences and id from
     * the "id" extra. getParams reads both when Volley builds the body.
     */
    String userid = "";
    String id = "";
    TextView txt_title;
    TextView txt_body;
    TextView txt_date;

    /**
     * Used only as a Runnable. onCreate passes it to new Thread(...), so run executes on that new
     * thread, and this Thread object itself is never started.
     */
    Thread thread = new Thread() {
        public void run() {
            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>() {
                            String respons;

                            // The reply body is ignored; any success just closes the progress
                            // dialog.
                            @Override
                            public void onResponse(String response) {
                                // response
                                if (p.isShowing()) {
                                    p.dismiss();
                                }
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // error
                                error.printStackTrace();

                                if (p.isShowing()) {
                                    p.dismiss();
                                }

                                // Appends the VolleyError's string form, so the user sees the
                                // error's class and message.
                                all_functions.myDialog("Error : " + error, NotificationView.this);
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userid", userid);
                        params.put("id", id);
                        return params;
                    }
                };
                // Queueing returns at once; one of the two listeners above runs when the request
                // finishes.
                RequestQueue queue = all_functions.requestQueue(NotificationView.this);
                queue.add(postRequest);
            } catch (Exception ee) {
                // Covers failures while building or queueing the request. The dialog is sent to
                // the UI thread because this code runs on the worker thread. The inner catch
                // repeats the same dialog if that posting itself throws.
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (p.isShowing()) {
                                p.dismiss();
                            }
                            all_functions.myDialog("Can not connect to the Server!", NotificationView.this);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(all_functions.LOG_ID(), "fail");
                    runOnUiThread(new Runnable() {
                        public void run() {

                            if (p.isShowing()) {
                                p.dismiss();
                            }
                            all_functions.myDialog("Can not connect to the Server!", NotificationView.this);
                        }
                    });
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_notification_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Read before the network check, so the value is in place before the thread can run
        // getParams.
        userid = all_functions.SaveSharedPreference.getID(NotificationView.this);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest6 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest6);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Notifications");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        txt_title = (TextView) findViewById(R.id.notification_view_title);
        txt_body = (TextView) findViewById(R.id.notification_view_body);
        txt_date = (TextView) findViewById(R.id.notification_view_date);

        Intent i = getIntent();

        String title = i.getStringExtra("title");
        String body = i.getStringExtra("body");
        String datitme = i.getStringExtra("datetime");
        String image = i.getStringExtra("image");
        // Null if the launcher put no "id" extra; it is passed unchanged into the POST params.
        id = i.getStringExtra("id");
        String view = i.getStringExtra("view");

        txt_title.setText(title);
        txt_body.setText(body);
        txt_date.setText(datitme);

        // Created before the network check, because the listeners and the offline branch all call
        // p.isShowing and would fail if p were null.
        p = new ProgressDialog(this);
        p.setMessage("Please wait...");
        p.setCancelable(false);

        if (isNetworkConnected()) {
            p.show();
            Thread threa = new Thread(thread);
            threa.start();
        } else {
            // The dialog has not been shown on this path, so this check is false; only the message
            // dialog appears.
            if (p.isShowing()) {
                p.dismiss();
            }
            all_functions.myDialog("No Internet Connection!", NotificationView.this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts a fresh Notifications screen and finishes this one, whichever menu item was
        // chosen.
        Intent aboutIntent = new Intent(this, Notifications.class);
        startActivity(aboutIntent);
        finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when an active network exists and is connected.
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
