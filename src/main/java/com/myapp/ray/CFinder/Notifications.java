/*
 * Shows the signed-in user's notifications fetched from the server and opens one in
 * NotificationView when tapped. onCreate reads the user id and game level from shared preferences,
 * shows the blocking progress dialog p and, if a network is connected, starts GetContacts.
 * GetContacts posts both values to getNotifications.php through Volley; the response listener
 * parses the JSON "notifications" array into six parallel lists and sets the list adapter from
 * them. Every outcome path, whether success, empty list, server message, parse failure or network
 * error, dismisses p, and all but a filled list then show a dialog.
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

public class Notifications extends AppCompatActivity {

    /**
     * al1 to al6 are parallel lists holding title, body, datetime, img, id and view; one
     * notification is appended to all six in the same loop pass, so index i in each list belongs
     * to the same item and to list row i.
     */
    ArrayList<String> al1 = new ArrayList<>();
    ArrayList<String> al2 = new ArrayList<>();
    ArrayList<String> al3 = new ArrayList<>();
    ArrayList<String> al4 = new ArrayList<>();
    ArrayList<String> al5 = new ArrayList<>();
    ArrayList<String> al6 = new ArrayList<>();
    ListView lv;
    Dialog dialog;
    TextView dialog_text;
    Button dialogButton;
    /**
     * Filled from shared preferences in onCreate before the request is built, and sent as the
     * userid POST parameter.
     */
    String userid = "";
    String game_level = "";
    ArrayList<HashMap<String, String>> contactList;
    private static final String TAG_TABLE = "notifications";
    private static final String TAG_TITLE = "title";
    private static final String TAG_BODY = "body";
    private static final String TAG_DATETIME = "datetime";
    private static final String TAG_IMG = "img";
    private static final String TAG_ID = "id";
    private static final String TAG_VIEW = "view";
    /**
     * Built once from the base URL in Phpconfig when the class is loaded.
     */
    private static String php_url = Phpconfig.url + "getNotifications.php";
    static boolean done = false;
    JSONArray contacts = null;
    HashMap<String, String> contact = new HashMap<String, String>();
    ProgressDialog p;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_notifications);
        // force portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Notifications");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Read before GetContacts runs, because getParams reads userid when Volley builds the
        // request body.
        userid = all_functions.SaveSharedPreference.getID(this);
        // Look up the AdView as a resource and load a request.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest6 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest6);
        // Not cancelable, so the screen stays blocked until one of the response paths calls
        // dismiss.
        p = new ProgressDialog(this);
        p.setMessage("Please wait...");
        p.setCancelable(false);
        game_level = all_functions.SaveSharedPreference.getGameLevel(this);
        lv = (ListView) findViewById(R.id.listviewdailyforms);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // ListView Clicked item value
                String str_title = al1.get(position);
                // The clicked row's position indexes all six lists; for example, tapping the third
                // row reads element 2 of each. This relies on the adapter having been built from
                // the same lists in the same order.
                String str_body = al2.get(position);
                String str_datetime = al3.get(position);
                String str_img = al4.get(position);
                String str_id = al5.get(position);
                String str_view = al6.get(position);
                // Every field is passed as a String extra, the img value under the key "image",
                // and an ad is shown just before the detail screen starts.
                Intent in = new Intent(getApplicationContext(), NotificationView.class);
                in.putExtra("title", str_title);
                in.putExtra("body", str_body);
                in.putExtra("datetime", str_datetime);
                in.putExtra("image", str_img);
                in.putExtra("id", str_id);
                in.putExtra("view", str_view);
                StartAppAd.showAd(getApplicationContext());
                startActivity(in);
            }
        });
        // With no connected network, nothing is requested and p is never shown, so the list simply
        // stays empty.
        if(isNetworkConnected()) {
            p.show();
            // The worker thread only logs and posts back to the UI thread, where GetContacts is
            // executed; AsyncTask.execute is meant to be called from the UI thread. The catch
            // branch dismisses p and shows the connection dialog.
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    try{
                        Log.d(all_functions.LOG_ID(), "Sucess");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new GetContacts().execute();
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(all_functions.LOG_ID(),"fail"+e.toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                p.dismiss();
                                all_functions.myDialog("  Can not connect to the Server ", Notifications.this);
                            }
                        });
                    }
                }
            }.start();
        }


    }
    /**
     * Returns true whenever an active network is connected, whether or not it can reach the
     * server.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnected();
    }
    /**
     * Any menu item, including the toolbar's up arrow, returns to Main and finishes this activity
     * instead of relying on the back stack.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent aboutIntent = new Intent(this, Main.class);
        startActivity(aboutIntent);
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the notifications request; its work ends once the request is queued, and results are
     * handled in the Volley listeners rather than in onPostExecute.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... arg0) {
            // doInBackground builds the StringRequest and adds it to the queue, then returns null
            // at once; the reply arrives later through onResponse or onErrorResponse.
            try {
                //Creating a string request
                 StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>()
                        {
                            String respons;
                            @Override
                            public void onResponse(String response) {
                                // Kept in a listener field, but the code below works only on the
                                // response parameter.
                                respons = response;
                                if (response != null) {
                                    // A reply containing this socket-refused text is taken to mean
                                    // the database host is down, so the "Database is Offline."
                                    // dialog is shown instead of trying to parse JSON.
                                    if (response.contains("No connection could be made because the target machine actively refused it")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (p.isShowing()) {
                                                    p.dismiss();
                                                }
                                                all_functions.myDialog("Database is Offline.", Notifications.this);
                                            }
                                        });
                                    } else {


                                        // Declared outside the try so the second block can read
                                        // "success" and "message" from it.
                                        JSONObject jsonObj = null;
                                        try {
                                            // If this parse or the array lookup throws, only p is
                                            // dismissed here, and jsonObj or contacts can still be
                                            // null for the block below.
                                            jsonObj = new JSONObject(response);

                                            // Getting JSON Array node
                                            contacts = jsonObj.getJSONArray(TAG_TABLE);
                                        }catch (JSONException e)
                                        {
                                            if (p.isShowing()) {
                                                p.dismiss();
                                            }
                                        }
                                        try
                                        {
                                            // When the parse above failed, jsonObj is null here,
                                            // so this call throws and the catch at the end of this
                                            // block shows the connection-failure dialog.
                                            final String success = jsonObj.getString("success");
                                            // Trim plus case-insensitive matching accepts values
                                            // such as " 1 " as success; any other value goes to
                                            // the server-message branch.
                                            if (success.trim().equalsIgnoreCase("1")) {

                                                // looping through All Contacts
                                                for (int i = 0; i < contacts.length(); i++) {
                                                    // Each element must have all six keys; getString
                                                    // throws on a missing one, which jumps to the
                                                    // connection-failure catch after some earlier items
                                                    // have already been appended.
                                                    JSONObject c = contacts.getJSONObject(i);
                                                    System.out.print(contacts.length());
                                                    String str_news_title = c.getString(TAG_TITLE);
                                                    String str_news_body = c.getString(TAG_BODY);
                                                    String str_news_datetime = c.getString(TAG_DATETIME);
                                                    String str_news_img = c.getString(TAG_IMG);
                                                    String str_id = c.getString(TAG_ID);
                                                    String str_view = c.getString(TAG_VIEW);

                                                    // All six adds happen together, which keeps the
                                                    // lists the same length and index-aligned.
                                                    al1.add(str_news_title);
                                                    al2.add(str_news_body);
                                                    al3.add(str_news_datetime);
                                                    al4.add(str_news_img);
                                                    al5.add(str_id);
                                                    al6.add(str_view);
                                                    if (p.isShowing()) {
                                                        p.dismiss();
                                                    }

                                                }

                                                // An empty list after a successful reply means the
                                                // server sent a zero-length array, which produces
                                                // the "No Notification" dialog instead of an
                                                // adapter.
                                                if (!al1.isEmpty()) {


                                                    // The adapter gets titles, bodies, datetimes, images
                                                    // and view flags as arrays; ids stay only in al5 and
                                                    // are read back on click by position.
                                                    lv.setAdapter(new NotificationAdapter(Notifications.this, al1.toArray(new String[al1.size()]),
                                                            al2.toArray(new String[al2.size()]), al3.toArray(new String[al3.size()]), al4.toArray(new String[al4.size()]), al6.toArray(new String[al6.size()])));

                                                    if (p.isShowing()) {
                                                        p.dismiss();
                                                    }
                                                }
                                                else {
                                                    // Reached when success is "1" but the array had no
                                                    // elements.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (p.isShowing()) {
                                                                p.dismiss();
                                                            }
                                                            all_functions.myDialog("No Notification ", Notifications.this);


                                                        }
                                                    });
                                                }

                                            } else {
                                                // The success value was not "1", so the server's own
                                                // "message" text is shown; if that key is absent,
                                                // getString throws and the catch below shows the
                                                // connection dialog instead.
                                                if (p.isShowing()) {
                                                    p.dismiss();
                                                }
                                                all_functions.myDialog(jsonObj.getString("message"), Notifications.this);
                                            }
                                        }catch (Exception e)
                                        {
                                            // Catches JSON errors and null-reference failures from
                                            // the steps above and turns them all into the same
                                            // connection-failure dialog.
                                            e.printStackTrace();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (p.isShowing()) {
                                                        p.dismiss();
                                                    }
                                                    all_functions.myDialog(" Can not connect to the Server!", Notifications.this);
                                                }
                                            });
                                        }}}
                                else{
                                    // A null response body is treated the same as a failed
                                    // connection.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (p.isShowing()) {
                                                p.dismiss();
                                            }
                                            all_functions.myDialog("Can not connect to the Server!", Notifications.this);
                                        }
                                    });
                                }
                            }},
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Volley network errors, timeouts and error status codes arrive
                                // here; p is dismissed before the dialog so the screen is
                                // unblocked.
                                error.printStackTrace();
                                if (p.isShowing()) {
                                    p.dismiss();
                                }
                                all_functions.myDialog("Can not connect to the Server!", Notifications.this);
                            }
                        }
                )
                {
                    // Volley sends this map as the form-encoded body of the POST.
                    @Override
                    protected Map<String, String> getParams()
                    {
                        //Adding parameters to request
                        Map<String, String>  params = new HashMap<String, String>();
                        // Both values come from shared preferences as read in onCreate.
                        params.put("userid", userid);
                        params.put("game_level", game_level);
                        //returning parameter
                        return params;
                    }
                };

                //Adding the string request to the queue
                RequestQueue requestQueue = all_functions.requestQueue(Notifications.this);
                // Queueing is asynchronous; the listeners above run when the reply or an error
                // arrives.
                requestQueue.add(postRequest);

            } catch (final Exception e) {

                // Covers failures while building or queueing the request; runOnUiThread is needed
                // because doInBackground runs off the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (p.isShowing()) {
                            p.dismiss();
                        }
                        all_functions.myDialog("Can not connect to the Server!", Notifications.this);
                    }
                });
            }
            // Nothing is returned through the AsyncTask result, because all outcomes are handled
            // in the Volley listeners.
            return null;
        }
    }
}
