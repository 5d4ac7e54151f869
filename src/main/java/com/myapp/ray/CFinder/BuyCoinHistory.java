/*
 * Shows the signed-in user's coin purchase history and lets a pending order be reopened. When a
 * network is connected, onCreate shows a blocking progress dialog and uses a short thread that
 * posts back to the UI thread to run GetContacts, whose background step only queues a Volley POST
 * of the stored user id. The response handler parses the "buy_coin" array into parallel field
 * lists, then binds a BuyCoinAdapter built from those lists. Every failure path dismisses the
 * progress dialog and shows a message dialog instead. Row taps read the same lists by position, so
 * they must stay in the order the adapter was given.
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

public class BuyCoinHistory extends AppCompatActivity {
    /**
     * Progress dialog shown from onCreate until the history request ends, whether it succeeds or
     * fails.
     */
    ProgressDialog p;
    ListView lv;
    private ProgressDialog pDialog;
    /**
     * Parallel lists with one value per history entry. Parsing appends to every list in the same
     * loop pass, so index i in each list describes the same order and matches row i of the adapter
     * and the position passed to onItemClick.
     */
    ArrayList<String>coinTitles=new ArrayList<String>();
    ArrayList<String>orderIds=new ArrayList<String>();
    ArrayList<String>phpValues=new ArrayList<String>();
    ArrayList<String>amountDues=new ArrayList<String>();
    ArrayList<String>walletAddresses=new ArrayList<String>();
    ArrayList<String>paymentMethods=new ArrayList<String>();
    ArrayList<String>paymentFees=new ArrayList<String>();
    ArrayList<String>coinAmounts=new ArrayList<String>();
    ArrayList<String>statuses=new ArrayList<String>();
    ArrayList<String>referenceCodes=new ArrayList<String>();
    ArrayList<String>dates=new ArrayList<String>();
    ArrayList<String>amountDescriptions=new ArrayList<String>();
    ArrayList<String>coinGainLabels=new ArrayList<String>();
    /**
     * Holds the "buy_coin" array from the parsed response. It is read before "success", so a
     * response without it never reaches the success check.
     */
    JSONArray contacts  = null;
    ArrayList<HashMap<String,String>>contactList;
    HashMap<String,String>contact=new HashMap<String, String>();
    String game_level="";
    String userid="";

    /**
     * POST endpoint formed from the shared base URL in Phpconfig.
     */
    private static String php_url=Phpconfig.url+"getBuyHistory.php";
    static boolean done=false;
    Button dialogButton;
    TextView dialog_text;
    Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartAppSDK.init(BuyCoinHistory.this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_buy_coin_history);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //load toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Coin History");
        setSupportActionBar(toolbar);
        // The support action bar is null-checked before the up button is enabled; a tap on that
        // button arrives in onOptionsItemSelected.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        AdView mAdView = (AdView) findViewById(R.id.adView);

        // Create an ad request.
        AdRequest adRequest6 = new AdRequest
                .Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest6);


        // Not cancelable, so only the response and error handlers' branches or the catch blocks
        // below dismiss it.
        p=new ProgressDialog(BuyCoinHistory.this);
        p.setMessage("Please wait...");
        p.setCancelable(false);

        // Both values come from shared preferences; userid is the only parameter sent with the
        // history request.
        game_level=all_functions.SaveSharedPreference.getGameLevel(this);
        userid=all_functions.SaveSharedPreference.getID(this);



        lv=(ListView)findViewById(R.id.listbuycoinhistory);
        // Row taps index the parallel lists directly, so a tap only has meaning after the adapter
        // has been set from them.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String status=statuses.get(position);
                String reference_code=referenceCodes.get(position);
                String wallet_address=walletAddresses.get(position);
                String str_payment_fee=paymentFees.get(position);
                String str_coin_get=coinAmounts.get(position);
                String str_amount_due=amountDues.get(position);
                // All seven values are read before the status check, so the position must be valid
                // in every list, not only in the status list.
                String order_id=orderIds.get(position);

                // Only a status that equals PENDING after trimming opens the payment view. For
                // example, " PENDING " opens it, while "pending" or "APPROVED" shows the status
                // text in a dialog instead.
                if(status.trim().equals("PENDING")) {
                    // Every extra is a string taken from the same list index as the tapped row.
                    Intent in = new Intent(BuyCoinHistory.this.getApplicationContext(), BuyCoinView.class);
                    in.putExtra("reference_code",reference_code);
                    in.putExtra("our_wallet_address",wallet_address);
                    in.putExtra("payment_fee",str_payment_fee);
                    in.putExtra("coin_get",str_coin_get);
                    in.putExtra("amount_due",str_amount_due);
                    in.putExtra("order_no",order_id);
                    startActivity(in);
                }else{
                    all_functions.myDialog(status,BuyCoinHistory.this);
                }
            }
        });

        // Without a connected network, nothing is requested, no dialog is shown and the list stays
        // empty.
        if (isNetworkConnected()) {
            p.show();
            // The thread does no network work itself. It only posts back to the UI thread, where
            // AsyncTask.execute must be called, and its catch reports any failure in posting.
            Thread t = new Thread() {
                @Override
                public void run() {
                    super.run();

                    try {
                        Log.d(all_functions.LOG_ID(), "Sucess");
                        BuyCoinHistory.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new GetContacts().execute();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(all_functions.LOG_ID(), "fail" + e.toString());
                        BuyCoinHistory.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (p.isShowing())p.dismiss();
                                all_functions.myDialog("Can not connect to the Server ",BuyCoinHistory.this);
                            }
                        });
                    }

                }
            };
            t.start();
        }
    }
    /**
     * Checks only that an active network is connected, not that the server is reachable.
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
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every menu item, including the up arrow, leads back to HistoryMenu and finishes this
        // screen, so it is not left on the back stack.
        Intent aboutIntent=new Intent(BuyCoinHistory.this,HistoryMenu.class);
        startActivity(aboutIntent);
        finish();
        return super.onOptionsItemSelected(item);
    }
    /**
     * Used only for its background step; it has no onPostExecute, because results arrive through
     * the Volley listeners instead.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            // Building and queueing the request returns at once, so doInBackground finishes before
            // any response arrives. This catch covers only failures while building or queueing.
            try{
                // A form POST to php_url: its success listener does all parsing and binding, and
                // its error listener handles transport failures.
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>(){
                            String respons="";
                            @Override
                            public void onResponse(String response) {
                                // response
                                respons=response;
                                if (response!=null) {
                                    // A body containing this refused-connection text is reported
                                    // as an offline database rather than parsed.
                                    if(response.contains("No connection could be made because the target machine actively refused it")){
                                        BuyCoinHistory.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (p.isShowing())p.dismiss();
                                                all_functions.myDialog("Database is Offline.", BuyCoinHistory.this);
                                            }
                                        });
                                    }else {
                                        JSONObject jsonObj = null;
                                        // A body that is not JSON and one without a "buy_coin"
                                        // array both end here, so the handler reports a connection
                                        // problem and returns without reading "success".
                                        try {
                                            jsonObj = new JSONObject(response);
                                            contacts = jsonObj.getJSONArray("buy_coin");
                                        } catch (JSONException ex) {
                                            BuyCoinHistory.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (p.isShowing()) p.dismiss();
                                                    all_functions.myDialog("Can not connect to the server", BuyCoinHistory.this);
                                                }
                                            });
                                            return;
                                        }
                                        try {
                                            String successs = jsonObj.getString("success");
                                            // Only the exact string "1" counts as success; any
                                            // other value, such as "0", shows No History.
                                            if (successs.equals("1")) {
                                                for (int i = 0; i < contacts.length(); i++) {
                                                    // getString throws if any of these keys is missing,
                                                    // which jumps to the outer JSONException catch.
                                                    // Entries appended before that stay in the lists,
                                                    // but no adapter is set.
                                                    JSONObject c = contacts.getJSONObject(i);
                                                    System.out.print(contacts.length());
                                                    String str_id = c.getString("id");
                                                    String str_php_value = c.getString("php_value");
                                                    String str_title = c.getString("title");
                                                    String str_amount_due = c.getString("amount_due");
                                                    String str_our_wallet_address = c.getString("our_wallet_address");
                                                    String str_payment_method = c.getString("payment_method");
                                                    String str_payment_fees = c.getString("payment_fee");
                                                    String str_get_coin = c.getString("get_coin");
                                                    String str_status = c.getString("status");
                                                    String str_datetime_saved = c.getString("datetime_saved");
                                                    String str_datetime_cancelled = c.getString("datetime_cancelled");
                                                    String str_datetime_approved = c.getString("datetime_approved");
                                                    String str_datetime_due = c.getString("datetime_due");
                                                    String str_datetime_expired = c.getString("datetime_expired");
                                                    String str_orcode_reference = c.getString("orcode_reference");
                                                    // The shown date follows the trimmed status:
                                                    // CANCELLED uses datetime_cancelled, APPROVED uses
                                                    // datetime_approved and EXPIRED uses
                                                    // datetime_expired. Anything else, such as PENDING,
                                                    // falls back to datetime_saved.
                                                    String str_date="";
                                                    if(str_status.trim().equals("CANCELLED")){
                                                        str_date=str_datetime_cancelled;
                                                    }else if(str_status.trim().equals("APPROVED")){
                                                        str_date=str_datetime_approved;
                                                    }else if(str_status.trim().equals("EXPIRED")){
                                                        str_date=str_datetime_expired;
                                                    }else{
                                                        str_date=str_datetime_saved;
                                                    }
                                                    coinTitles.add(str_title);
                                                    orderIds.add(str_id);
                                                    phpValues.add(str_php_value);
                                                    amountDues.add(str_amount_due);
                                                    walletAddresses.add(str_our_wallet_address);
                                                    paymentMethods.add(str_payment_method);
                                                    paymentFees.add(str_payment_fees);
                                                    coinAmounts.add(str_get_coin);
                                                    statuses.add(str_status);
                                                    referenceCodes.add(str_orcode_reference);
                                                    dates.add(str_date);
                                                    // Row body text: amount_due "500" with reference
                                                    // "AB12" gives "Amount due 500 Reference No #AB12".
                                                    // The coin amount gets a leading plus, so "0.5"
                                                    // shows as "+0.5".
                                                    amountDescriptions.add("Amount due " + str_amount_due + " Reference No #" + str_orcode_reference);
                                                    coinGainLabels.add("+"+str_get_coin);
                                                }
                                                // The progress dialog is dismissed before the list
                                                // is bound, so it closes even when the adapter
                                                // cannot be built.
                                                if (p.isShowing())p.dismiss();
                                                Log.d(all_functions.LOG_ID(), "ON POSTEXECUTE");
                                                // orderIds gains one entry per parsed item, so it is
                                                // empty exactly when success was "1" but the array
                                                // had no entries.
                                                if (!orderIds.isEmpty()) {
                                                    try {
                                                        // The argument order puts coinGainLabels into the
                                                        // adapter's amount field and amountDescriptions into
                                                        // its body. All five arrays come from lists of equal
                                                        // length.
                                                        lv.setAdapter(new BuyCoinAdapter(BuyCoinHistory.this,
                                                                coinTitles.toArray(new String[coinTitles.size()]),
                                                                coinGainLabels.toArray(new String[coinGainLabels.size()]),
                                                                statuses.toArray(new String[statuses.size()]),
                                                                amountDescriptions.toArray(new String[amountDescriptions.size()]),
                                                                dates.toArray(new String[dates.size()])));
                                                        if (p.isShowing()) p.dismiss();
                                                    } catch (Exception e) {
                                                        BuyCoinHistory.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (p.isShowing()) p.dismiss();
                                                                all_functions.myDialog("No History", BuyCoinHistory.this);
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    BuyCoinHistory.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (p.isShowing()) p.dismiss();
                                                            all_functions.myDialog("No History", BuyCoinHistory.this);
                                                        }
                                                    });
                                                }

                                            } else {
                                                BuyCoinHistory.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (p.isShowing()) p.dismiss();
                                                        all_functions.myDialog("No History", BuyCoinHistory.this);
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            // Also reached when an entry key or "success" is
                                            // missing; the user sees it as a connection problem.
                                            e.printStackTrace();
                                            Log.e(all_functions.LOG_ID(), "ERROR" + e.toString());
                                            BuyCoinHistory.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (p.isShowing()) p.dismiss();
                                                    all_functions.myDialog("Can not connect to the server", BuyCoinHistory.this);
                                                }
                                            });
                                        }

                                    }

                                }else{
                                    // A null response body is logged and reported as a connection
                                    // failure.
                                    Log.e(all_functions.LOG_ID(), "Couldn't get any data from the url");
                                    BuyCoinHistory.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (p.isShowing())p.dismiss();
                                            all_functions.myDialog("Can not connect to the server",BuyCoinHistory.this);
                                        }
                                    });
                                }
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // error
                                error.printStackTrace();
                                BuyCoinHistory.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (p.isShowing())p.dismiss();
                                        all_functions.myDialog("Can not connect to the server",BuyCoinHistory.this);
                                    }
                                });
                            }
                        }
                )
                {
                    @Override
                    protected Map<String, String> getParams()
                    {
                        // Sent as form parameters of the POST; userid is read in onCreate before
                        // this request is built.
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("userid", userid);
                        return params;
                    }
                };
                // Each fetch adds its request to the shared request queue.
                all_functions.requestQueue(BuyCoinHistory.this).add(postRequest);

            }catch (Exception e){

                // Posted to the UI thread because doInBackground runs on a worker thread.
                BuyCoinHistory.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        p.dismiss();
                        all_functions.myDialog("Can not connect to the Server!",BuyCoinHistory.this);
                    }
                });
            }


            return null;
        }

    }
}
