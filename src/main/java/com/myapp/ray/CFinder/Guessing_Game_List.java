/*
 * Loads the list of guessing games for the saved game level and shows them in a ListView. onCreate
 * reads the user id and game level from shared preferences, shows a progress dialog and, when
 * online, starts GetContacts. GetContacts POSTs both values and parses the "guessing_game" array
 * from the response. The listener copies each game's fields into parallel lists, which are then
 * handed to Guessing_Game_Adapter. Every listener outcome ends by dismissing the progress dialog
 * and, except on success, showing a dialog.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Guessing_Game_List extends AppCompatActivity {
    /**
     * These are parallel lists: index i in each one belongs to the same game. They are filled
     * together in one loop, so they stay the same length. They are never cleared, so a second load
     * in the same instance would append to them.
     */
    ArrayList<String> al1=new ArrayList<String>();
    ArrayList<String> al2=new ArrayList<String>();
    ArrayList<String> al3=new ArrayList<String>();
    ArrayList<String> al4=new ArrayList<String>();
    ArrayList<String> al5=new ArrayList<String>();
    ArrayList<String> al6=new ArrayList<String>();
    ArrayList<String> al7=new ArrayList<String>();
    ArrayList<String> al8=new ArrayList<String>();
    ArrayList<String> al9=new ArrayList<String>();
    ArrayList<String> al10=new ArrayList<String>();
    ArrayList<String> al11=new ArrayList<String>();
    /**
     * The adapter and the ListView are public static fields. The adapter is replaced by a new
     * instance each time a non-empty list is parsed.
     */
    public static Guessing_Game_Adapter adapter;
    Dialog dialog;
    Button dialogButton;
    TextView dialog_text;
    ProgressDialog p;
    private ProgressDialog pDialog;
    private static final String TAG_ID = "id";
    private static final String TAG_NAME = "name";

    private static final String TAG_PRICE = "price";
    private static final String TAG_WIN = "win";
    private static final String TAG_TOTAL_PLAY = "total_played";
    private static final String TAG_BOX1 = "box1";
    private static final String TAG_BOX2 = "box2";
    private static final String TAG_BOX3 = "box3";
    private static final String TAG_DATETIME= "date_created";
    private static final String TAG_TABLE = "guessing_game";
    private static final String TAG_CREATOR_USERID = "userid";
    static boolean done = false ;

    /**
     * The endpoint is built from the shared Phpconfig base URL and receives userid and game_level
     * as form fields.
     */
    private static String php_url = Phpconfig.url+"getGuessingGame.php";
    ArrayList<HashMap<String, String>> contactList;
    public static ListView lv ;
    JSONArray contacts = null;

    HashMap<String, String> contact = new HashMap<String, String>();
    String game_level = "";
    String userid = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       // The StartApp SDK is initialised with the configured app id before the layout is set.
       StartAppSDK.init(Guessing_Game_List.this,
                Phpconfig.startapp_id
                , true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guessing_game_list);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Find Coins");
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        userid = all_functions.SaveSharedPreference.getID(Guessing_Game_List.this);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest6 = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest6);
         p = new ProgressDialog(this);
        p.setMessage("Please wait...");
        p.setCancelable(false);
        // The saved game level is sent as a request parameter, so the server decides which games
        // belong to this level.
        game_level =   all_functions.SaveSharedPreference.getGameLevel(Guessing_Game_List.this);
        lv = (ListView) findViewById(R.id.listviewdailyforms);


        // There is no offline branch. Without a network, no request is made, the progress dialog
        // is never shown, no message appears and the list stays empty.
        if(isNetworkConnected()) {
            // The dialog is shown before the worker thread starts, so the whole load is covered.
            // Every listener path closes it again.
            p.show();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {

                        Log.d(all_functions.LOG_ID(), "Sucess");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The hop back to the UI thread is needed because
                                // AsyncTask.execute must be called on the UI thread.
                                new GetContacts().execute();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(all_functions.LOG_ID(), "fail" + e.toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                p.dismiss();

                                all_functions.myDialog("  Can not connect to the Server ", Guessing_Game_List.this);
                            }
                        });
                    }
                }
            };
            thread.start();


        }

    }

    /**
     * A null active-network value means there is no network at all, so the result is false.
     * Otherwise the connected flag decides.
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
     * Like the detail screen's task, this only builds and enqueues the Volley request. The parsing
     * and the UI updates all happen in the response listener.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... arg0) {

            try {

                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>()
                        {
                            String respons;
                            @Override
                            public void onResponse(String response) {
                                respons = response;

                                System.out.println("PUMASOK ===>" + response);
                                if(response!=null) {


                                    // A response body that contains this connection-refused text
                                    // is treated as the database being down. It is reported before
                                    // any JSON parsing is tried.
                                    if(response.contains("No connection could be made because the target machine actively refused it")){

                                        // It means database server is off to be turned on
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                            if (p.isShowing()) {
                                               p.dismiss() ;
                                            }
                                                all_functions.myDialog("Database is Offline.", Guessing_Game_List.this);
                                            }
                                        });
                                    } else {
                                        JSONObject jsonObj = null  ;
                                        try {
                                            // If parsing fails, jsonObj stays null and the
                                            // getString call below throws. That exception goes to
                                            // the catch further down, which shows the connect
                                            // error with the exception message. If only the array
                                            // is missing, contacts stays null, and a "1" success
                                            // fails the same way at contacts.length().
                                            jsonObj = new JSONObject(response);

                                           contacts = jsonObj.getJSONArray(TAG_TABLE);
                                        }catch (JSONException e2){
                                            if (p.isShowing()) {
                                                p.dismiss();
                                            }
                                        }

                                        try {

                                            // The success flag is trimmed and compared without
                                            // case, so "1", " 1 " all pass, while "0" shows the
                                            // server's "message".
                                            if (jsonObj.getString("success").trim().equalsIgnoreCase("1")) {
                                                // Each row needs all ten keys. If a key is missing,
                                                // getString throws and the rows after it are
                                                // dropped. Rows already added stay in the lists, but
                                                // no adapter is set, and the catch shows the error.
                                                for (int i = 0; i < contacts.length(); i++) {
                                                    JSONObject c = contacts.getJSONObject(i);
                                                    System.out.print(contacts.length());
                                                    String str_name = c.getString(TAG_NAME);
                                                    String str_price = c.getString(TAG_PRICE);
                                                    String str_win = c.getString(TAG_WIN);
                                                    String str_total_paly = c.getString(TAG_TOTAL_PLAY);
                                                    String str_news_datetime = c.getString(TAG_DATETIME);
                                                    String str_box1 = c.getString(TAG_BOX1);
                                                    String str_box2 = c.getString(TAG_BOX2);
                                                    String str_box3 = c.getString(TAG_BOX3);
                                                    String str_id = c.getString(TAG_ID);
                                                    String str_creator_userid = c.getString(TAG_CREATOR_USERID);

                                                    al1.add(str_name);
                                                    al2.add(str_price);
                                                    al3.add( str_win);
                                                    al4.add(str_total_paly );
                                                    al5.add( str_name);
                                                    al6.add(str_news_datetime );
                                                    al7.add(str_box1);
                                                    al8.add( str_box2);
                                                    al9.add(str_box3 );
                                                    al10.add( str_id);
                                                    al11.add(str_creator_userid);
                                                    // The dismiss inside the loop closes the dialog at
                                                    // the first row. The isShowing check makes the later
                                                    // calls no-ops.
                                                    if (p.isShowing()) {
                                                        p.dismiss();
                                                    }
                                                }
                                                // An empty "guessing_game" array with success "1"
                                                // leaves al1 empty, so the "No Notification" dialog
                                                // appears instead of a list.
                                                if (!al1.isEmpty()) {
                                                    // The argument order must match the
                                                    // Guessing_Game_Adapter constructor. Swapping
                                                    // two lists puts the wrong field in each row.
                                                    adapter = new Guessing_Game_Adapter(Guessing_Game_List.this,
                                                            al1,
                                                            al2,
                                                            al3,
                                                            al4,
                                                            al6,
                                                            al7,
                                                            al8,
                                                            al9,
                                                            al10,
                                                            al11);
                                                    // setAdapter replaces whatever the ListView showed
                                                    // before with the new adapter's rows.
                                                    lv.setAdapter(adapter);

                                                    if (p.isShowing()) {
                                                        p.dismiss();
                                                    }

                                                } else {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (p.isShowing()) {
                                                                p.dismiss();
                                                            }

                                                            all_functions.myDialog("No Notification ", Guessing_Game_List.this);
                                                        }
                                                    });


                                                }
                                            } else  {
                                                if (p.isShowing()) {
                                                    p.dismiss();
                                                }
                                                all_functions.myDialog(jsonObj.getString("message"), Guessing_Game_List.this)   ;
                                            }
                                        } catch (final Exception e) {
                                            e.printStackTrace();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    if (p.isShowing()) {
                                                        p.dismiss();
                                                    }

                                                    all_functions.myDialog(" Can not connect to the Server!"+e.getMessage(), Guessing_Game_List.this);
                                                }
                                            });
                                        }
                                    }
                                } else {

                                    // A null response body is reported with its own numbered
                                    // message, which tells it apart from the other failure
                                    // dialogs.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (p.isShowing()) {
                                                p.dismiss();
                                            }

                                            all_functions.myDialog("002 Can not connect to the Server!", Guessing_Game_List.this);
                                        }
                                    });
                                }
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // HTTP and network failures from Volley land here and show the
                                // "003" message followed by Volley's error text.
                                error.printStackTrace();
                                if (p.isShowing()) {
                                    p.dismiss();
                                }
                                all_functions.myDialog("003 Can not connect to the Server!"+error.getMessage(), Guessing_Game_List.this);
                            }
                        }
                )
                {
                    @Override
                    protected Map<String, String> getParams()
                    {
                        // Volley reads these fields when it builds the form body, so userid and
                        // game_level must already be set in onCreate.
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("userid",userid);
                        params.put("game_level", game_level );
                        return params;
                    }
                }       ;

                all_functions.requestQueue(Guessing_Game_List.this).add(postRequest);
            } catch (Exception e1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (p.isShowing()) {
                            p.dismiss();
                        }

                        all_functions.myDialog("Can not connect to the Server!", Guessing_Game_List.this);
                    }
                });
            }

            return null;
        }
    }

    /**
     * This handles every menu item the same way: it always opens Main and closes this list, then
     * passes the item on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) // This events for BACK BUTTON
    {
        Intent aboutIntent = new Intent(Guessing_Game_List.this, Main.class);
        startActivity(aboutIntent);
        finish();
        return super.onOptionsItemSelected(item);
    }
}
