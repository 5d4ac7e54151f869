/*
 * Shows a list of news items fetched from the server and opens the chosen one in a detail screen.
 * onCreate sets up the toolbar, a banner ad and a progress dialog the user cannot cancel, and
 * reads the game level from shared preferences. If a network is connected, it starts a thread that
 * posts GetContacts back to the UI thread. GetContacts queues a Volley POST; its response listener
 * parses a JSON object holding a "success" flag and a "news" array, fills four parallel lists and
 * binds them to the ListView through NewsAdapter. Each failure path dismisses the progress dialog
 * and shows a message dialog.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News extends AppCompatActivity {
    private ProgressDialog pDialog;
    static boolean done = false;
    /**
     * Built once, when the class loads, by appending the script name to the shared base address in
     * Phpconfig.url.
     */
    private static String php_url = Phpconfig.url + "getNews.php";
    ProgressDialog p;
    ListView lv;
    /**
     * First of four parallel lists that hold one entry per news item at the same index. The
     * response listener appends to all four in step, and the item click listener reads them by row
     * position, so they must stay equal in length and order.
     */
    ArrayList<String> newsTitles = new ArrayList<>();
    ArrayList<String> newsBodies = new ArrayList<>();
    ArrayList<String> newsDatetimes = new ArrayList<>();
    ArrayList<String> newsImages = new ArrayList<>();
    TextView dialog_text;
    Dialog dialog;
    Button dialogButton;

    private static final String TAG_TABLE = "news";
    private static final String TAG_TITLE = "title";
    private static final String TAG_BODY = "body";
    private static final String TAG_DATETIME = "datetime";
    private static final String TAG_IMG = "img";

    // contacts JSONArray
    JSONArray contacts = null;
    ArrayList<HashMap<String, String>> contactList;
    HashMap<String, String> contact = new HashMap<String, String>();

    /**
     * Read from shared preferences in onCreate, before any request is queued, and sent as the
     * game_level POST field by getParams.
     */
    String game_level = "";

    /**
     * Sent unchanged as the userid POST field by getParams.
     */
    String userid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initializes the StartApp SDK with the id from Phpconfig before the activity is built.
        // The interstitial shown on item click comes from this SDK.
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_news);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("News");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest6 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest6);

        // Not cancelable, so the user cannot dismiss it while the request is pending. Only the
        // response, error and catch paths below close it.
        p = new ProgressDialog(this);
        p.setMessage("Please wait...");
        p.setCancelable(false);

        game_level = all_functions.SaveSharedPreference.getGameLevel(this);

        lv = (ListView) findViewById(R.id.listviewdailyforms);

        // Row position indexes the parallel lists. The adapter arrays are copied from those same
        // lists, so row 2 both shows and opens the third item.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String str_title = newsTitles.get(position);
                String str_body = newsBodies.get(position);
                String str_datetime = newsDatetimes.get(position);
                String str_img = newsImages.get(position);

                Intent in = new Intent(getApplicationContext(), NewsView.class);
                in.putExtra("title", str_title);
                in.putExtra("body", str_body);
                in.putExtra("datetime", str_datetime);
                in.putExtra("image", str_img);
                // Shows a StartApp interstitial and then opens NewsView on top of this list.
                StartAppAd.showAd(getApplicationContext());
                startActivity(in);

            }
        });

        // Without a connection, nothing is shown or fetched and the list stays empty.
        if (isNetworkConnected()) {
            p.show();
            // The worker thread only logs and then hands the task start back to the UI thread,
            // because AsyncTask.execute must be called from the main thread.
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
                        // Reached only if logging or posting to the UI thread throws. The dialog
                        // work is sent back to the UI thread because this code runs on the worker
                        // thread.
                        Log.e(all_functions.LOG_ID(), "fail" + e.toString());
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                p.dismiss();
                                all_functions.myDialog("Can not connect to the Server ", News.this);
                            }
                        });
                    }
                }
            };

            thread.start();
        }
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

    /**
     * Every menu item, including the Up arrow, starts Main and finishes this screen before the
     * call reaches super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent aboutIntent = new Intent(this, Main.class);
        startActivity(aboutIntent);
        finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground only builds and queues a Volley request, so the task ends before any reply
     * arrives. All parsing and list binding happen later in the listener callbacks.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>() {
                            String respons;

                            @Override
                            public void onResponse(String response) {
                                // response
                                this.respons = response;
                                if (response != null) {
                                    // A reply that contains this connection-refused text is
                                    // reported as the database being offline, and it is checked
                                    // before any JSON parsing.
                                    if (response.contains("No connection could be made because the target machine actively refused it")) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (p.isShowing()) {
                                                    p.dismiss();
                                                }
                                                all_functions.myDialog("Database is Offline.", News.this);
                                            }
                                        });
                                    } else {
                                        // Stays null if the reply is not valid JSON. The next try
                                        // block then throws on jsonObj.getString and ends in the
                                        // generic "Can not connect" dialog.
                                        JSONObject jsonObj = null;

                                        try {

                                            jsonObj = new JSONObject(response);

                                            contacts = jsonObj.getJSONArray(TAG_TABLE);
                                        } catch (JSONException e) {

                                            if (p.isShowing()) {
                                                p.dismiss();
                                            }
                                        }

                                        try {

                                            String success = jsonObj.getString("success");

                                            // Trims the value and ignores case, so " 1" counts as
                                            // success. Any other value shows the server's
                                            // "message" instead.
                                            if (success.trim().equalsIgnoreCase("1")) {

                                                // looping through All Contacts
                                                for (int i = 0; i < contacts.length(); i++) {
                                                    // If any of the four keys is missing, getString
                                                    // throws and the loop stops. Items already appended
                                                    // stay in the lists, and the generic catch shows its
                                                    // dialog.
                                                    JSONObject c = contacts.getJSONObject(i);

                                                    System.out.print(contacts.length());

                                                    String str_news_title = c.getString(TAG_TITLE);
                                                    String str_news_body = c.getString(TAG_BODY);
                                                    String str_news_datetime = c.getString(TAG_DATETIME);
                                                    String str_news_img = c.getString(TAG_IMG);

                                                    newsTitles.add(str_news_title);
                                                    newsBodies.add(str_news_body);
                                                    newsDatetimes.add(str_news_datetime);
                                                    newsImages.add(str_news_img);

                                                    // Runs on every pass, so the dialog closes as soon
                                                    // as the first item has been parsed.
                                                    if (p.isShowing()) {
                                                        p.dismiss();
                                                    }
                                                }

                                                if (!newsTitles.isEmpty()) {

                                                    // Arrays are copied from the lists, so the adapter
                                                    // holds a snapshot taken at this point.
                                                    lv.setAdapter(new NewsAdapter(News.this, newsTitles.toArray(new String[newsTitles.size()]),
                                                            newsBodies.toArray(new String[newsBodies.size()]),
                                                            newsDatetimes.toArray(new String[newsDatetimes.size()]),
                                                            newsImages.toArray(new String[newsImages.size()])));
                                                    if (p.isShowing()) {
                                                        p.dismiss();
                                                    }
                                                } else {
                                                    // A success reply with an empty "news" array shows
                                                    // "No News" instead of binding an adapter.
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            if (p.isShowing()) {
                                                                p.dismiss();
                                                            }
                                                            all_functions.myDialog("No News ", News.this);
                                                        }
                                                    });
                                                }

                                            } else {
                                                if (p.isShowing()) {
                                                    p.dismiss();
                                                }
                                                // Throws if "message" is missing; the catch below
                                                // then shows the generic dialog.
                                                all_functions.myDialog(jsonObj.getString("message"), News.this);

                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (p.isShowing()) {
                                                        p.dismiss();
                                                    }
                                                    all_functions.myDialog(" Can not connect to the Server!", News.this);
                                                }
                                            });

                                        }
                                    }
                                } else {
                                    // A null reply is reported the same way as a connection
                                    // failure.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (p.isShowing()) {
                                                p.dismiss();
                                            }
                                            all_functions.myDialog("Can not connect to the Server!", News.this);
                                        }
                                    });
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
                                // Any Volley failure, such as a timeout or an HTTP error status,
                                // shows this fixed message.
                                all_functions.myDialog("Can not connect to the Server!", News.this);
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userid", userid);
                        params.put("game_level", game_level);
                        return params;
                    }
                };
                // Adding to the queue returns at once; the request is sent asynchronously and one
                // of the two listeners runs when it finishes.
                RequestQueue queue = all_functions.requestQueue(News.this);
                queue.add(postRequest);
            } catch (Exception e1) {
                // Covers exceptions thrown while building or queueing the request.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (p.isShowing()) {
                            p.dismiss();
                        }
                        all_functions.myDialog("Can not connect to the Server!", News.this);
                    }
                });
            }
            return null;
        }


    }
}
