/*
 * Lists the user's cash-out requests fetched from the server, and opens details for pending ones.
 * onCreate sets up the toolbar, banner ad, progress dialog and row click handler. If a network is
 * connected, it then shows the dialog and starts GetContacts, which queues a Volley POST carrying
 * the stored user id. The response listener parses the "cash_out" array into parallel lists that
 * share one index per row, builds the list adapter from five of them and dismisses the dialog.
 * Failures end in a message dialog, and row clicks read the same index back from the lists.
 */
package com.myapp.ray.CFinder;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.AdapterView.OnItemClickListener;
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
import org.json.JSONObject;

public class CashHistory extends AppCompatActivity {

    /**
     * Endpoint returning the cash-out history, built once from the shared base URL in Phpconfig.
     */
    private static String php_url = Phpconfig.url+"getCashHistory.php";
    private ProgressDialog pDialog;
    ArrayList<HashMap<String, String>> contactList;
    /**
     * Parallel lists: entry i of each list belongs to row i of the list view. The parse loop must
     * append to all of them together, and the click handler reads them with the same position.
     */
    ArrayList<String> titles=new ArrayList<String>();
    ArrayList<String> cashOutIds=new ArrayList<String>();
    ArrayList<String> paymentGets=new ArrayList<String>();
    ArrayList<String> amountsDue=new ArrayList<String>();
    ArrayList<String> paymentFees=new ArrayList<String>();
    ArrayList<String> walletAddresses=new ArrayList<String>();
    ArrayList<String> referenceCodes=new ArrayList<String>();
    ArrayList<String> statuses=new ArrayList<String>();
    ArrayList<String> dates=new ArrayList<String>();
    ArrayList<String> descriptions=new ArrayList<String>();
    ArrayList<String> negativeAmounts=new ArrayList<String>();
    ArrayList<String> unusedAmounts=new ArrayList<String>();
    static boolean done=false;
    /**
     * Set from the "cash_out" array of the response. It stays null when parsing fails, which
     * selects the "Can not connect to the server" branch.
     */
    JSONArray contacts = null;
    ListView lv;
    /**
     * Shown in onCreate only when a network is connected. Each branch that ends the load checks
     * isShowing before dismissing it, so dismissing is harmless when the dialog was never shown.
     */
    ProgressDialog progressDialog;
    String game_level="";
    /**
     * Read from shared preferences and sent as the only POST parameter.
     */
    String userid="";
    HashMap<String, String> contact = new HashMap<String, String>();
    Dialog dialog;
    Button dialogButton;
    TextView dialog_text;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        StartAppSDK.init(this, Phpconfig.startapp_id, true);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_cash_history);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Cash History");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Requests a banner ad for the AdView in the layout.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest6 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest6);

        progressDialog = new ProgressDialog(CashHistory.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        game_level= all_functions.SaveSharedPreference.getGameLevel(CashHistory.this);
        userid= all_functions.SaveSharedPreference.getID(CashHistory.this);
        lv=(ListView) findViewById(R.id.listcashnhistory);



        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped row's position indexes every parallel list.
                String status=statuses.get(position);
                String reference_code=referenceCodes.get(position);
                String wallet_address=walletAddresses.get(position);
                String str_payment_fee=paymentFees.get(position);
                String str_payment_get=paymentGets.get(position);
                String str_amount_due=amountsDue.get(position);
                String str_date=dates.get(position);


                // Only rows whose trimmed status is exactly "PENDING" open View_PendingCashOut
                // with that row's fields. Any other status, e.g. "APPROVED", is just shown as
                // dialog text.
                if(status.trim().equals("PENDING")){
                    Intent in = new Intent(getApplicationContext(),View_PendingCashOut.class);
                    in.putExtra("reference_code",reference_code);
                    in.putExtra("wallet_address",wallet_address);
                    in.putExtra("payment_fee",str_payment_fee);
                    in.putExtra("payment_get",str_payment_get);
                    in.putExtra("amount_due",str_amount_due);
                    // The date passed on is the one chosen for the row during parsing, not a raw
                    // server field.
                    in.putExtra("request_date",str_date);
                    startActivity(in);
                }else{
                    all_functions.myDialog(status,CashHistory.this);
                }


            }
        });


        // The progress dialog is shown only when a connection exists. Without one, the else branch
        // reports no internet and the dialog is never shown.
        if(isNetworkConnected()) {
            progressDialog.show();
            // The thread only posts back to the UI thread, where GetContacts is executed, because
            // AsyncTask.execute must be called on the main thread.
            Thread thread = new Thread() {

                @Override
                public void run() {
                    super.run();

                    try {
                        Log.d(all_functions.LOG_ID(),"Sucess");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("MESSAGE > isNetworkConnected()" + isNetworkConnected());
                                // Starts the load. From here the flow continues in GetContacts and
                                // then in the Volley listeners.
                                new GetContacts().execute();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(all_functions.LOG_ID(),"fail"+e.toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("MESSAGE > isNetworkConnected()" + isNetworkConnected());
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                all_functions.myDialog("Can not connect to the Server ",CashHistory.this);
                            }
                        });
                    }

                }
            };

            thread.start();
        }else{
            // onCreate already runs on the UI thread, so runOnUiThread runs this action
            // immediately. isShowing is false here because the dialog was not shown in this
            // branch.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("MESSAGE > isNetworkConnected()" + isNetworkConnected());
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    all_functions.myDialog("No Internet Connetion! ", CashHistory.this);
                }
            });
        }


    }

    /**
     * Only tests that an active network is connected. A server that can't be reached still ends in the
     * error listener.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnected();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the Up arrow, opens HistoryMenu and finishes this activity.
        Intent aboutIntent = new Intent(CashHistory.this, HistoryMenu.class);
        startActivity(aboutIntent);
        finish();
        return super.onOptionsItemSelected(item);
    }


    /**
     * doInBackground only builds and queues the request, so it returns almost at once. All
     * parsing, list filling and adapter updates happen in the Volley listeners.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            // Making a request to url and getting response

             try {
                 StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                         new Response.Listener<String>() {
                             String respons;

                             @Override
                             public void onResponse(String response) {
                                 respons=response;
                                 Log.d(all_functions.LOG_ID()," Response > "+ response);
                                 // A body containing this refused-connection text is reported as
                                 // "Database is Offline." and is not parsed as JSON.
                                 if (response.contains("No connection could be made because the target machine actively refused it")) {

                                     runOnUiThread(new Runnable() {
                                         @Override
                                         public void run() {
                                             if (progressDialog.isShowing()) {
                                                 progressDialog.dismiss();
                                             }
                                             all_functions.myDialog("Database is Offline.", CashHistory.this);
                                         }
                                     });

                                 }else if (respons != null) {
                                     // This branch holds a non-null body. Parsing is split into
                                     // two try blocks, so a parse failure is only logged first and
                                     // then reported by the contacts check.
                                     Log.d(all_functions.LOG_ID(), "pumasok sa if: " + (respons != null));
                                     String successs;
                                     JSONObject jsonObj = null;
                                     try {
                                         // new JSONObject throws on a body that is not JSON, which
                                         // leaves jsonObj null and contacts unset.
                                         jsonObj = new JSONObject(respons);

                                         System.out.println("MESSAGE > jsonObj" + jsonObj.toString());
                                         if (jsonObj != null) {
                                             // getJSONArray throws when "cash_out" is missing or
                                             // not an array. The catch below only logs this, and
                                             // contacts stays null.
                                             contacts = jsonObj.getJSONArray("cash_out");

                                         }
                                     } catch (Exception e) {

                                         // Parse errors are only logged here. The null contacts
                                         // then leads to the branch that reports them.
                                         System.out.println("MESSAGE > jsonObj" + jsonObj);
                                         Log.e(all_functions.LOG_ID(), " Getting JSON Array node > " + e.toString());
                                     }
                                     try {
                                         if(contacts!=null){
                                             // "success" is read only once the array was found. If
                                             // the key is missing, the throw lands in the outer
                                             // catch and shows a server error.
                                             successs = jsonObj.getString("success");
                                             System.out.println("MESSAGE > successs" + successs);
                                             // Only "1" builds rows. Any other value is shown as
                                             // "No History".
                                             if (successs.equals("1")) {
                                                 System.out.println("MESSAGE > 1");
                                                 // looping through All detailer
                                                 for (int i = 0; i < contacts.length(); i++) {
                                                     // getJSONObject and each getString below throw if an
                                                     // entry lacks a field, ending the loop in the outer
                                                     // catch.
                                                     JSONObject c = contacts.getJSONObject(i);
                                                     System.out.println("MESSAGE > 1" + " =id " + c.getString("id") + "c.getString(\"reference_code\")" + c.getString("reference_code"));

                                                     String str_id = c.getString("id");
                                                     String str_reference_code = c.getString("reference_code");
                                                     String str_amount_due = c.getString("amount_due");
                                                     String str_wallet_address = c.getString("wallet_address");
                                                     String str_payment_get = c.getString("payment_get");
                                                     String str_payment_fee = c.getString("payment_fee");
                                                     String str_datetime_requested = c.getString("datetime_requested");
                                                     String str_datetime_cashout = c.getString("datetime_requested");
                                                     String str_status = c.getString("status");
                                                     String str_date = "";
                                                     // Each row's display date is picked by status:
                                                     // "APPROVED" rows take str_datetime_cashout, and all
                                                     // other rows take str_datetime_requested.
                                                     if (str_status.trim().equals("APPROVED")) {
                                                         str_date = str_datetime_cashout;
                                                     } else {

                                                         str_date = str_datetime_requested;
                                                     }
                                                     // Adding the data of each cash out entry to the lists

                                                     titles.add("Request Cash Out");
                                                     cashOutIds.add(str_id);
                                                     paymentGets.add(str_payment_get);
                                                     amountsDue.add(str_amount_due);
                                                     paymentFees.add(str_payment_fee);
                                                     walletAddresses.add(str_wallet_address);
                                                     referenceCodes.add(str_reference_code);
                                                     statuses.add(str_status);
                                                     dates.add(str_date);
                                                     // Amounts are listed as debits. For example,
                                                     // amount_due "150" becomes "-150".
                                                     negativeAmounts.add("-" + str_amount_due);
                                                     // Example: payment_get "140" with reference code
                                                     // "R1" gives "Amount to get P 140 Reference Code
                                                     // R1".
                                                     descriptions.add("Amount to get P " + str_payment_get + " Reference Code " + str_reference_code);


                                                 }
                                                 // An empty "cash_out" array adds nothing in the
                                                 // loop, so cashOutIds stays empty and the user sees
                                                 // "No History" instead of an empty list.
                                                 if(cashOutIds.isEmpty()){

                                                     runOnUiThread(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             if (progressDialog.isShowing()) {
                                                                 progressDialog.dismiss();
                                                             }
                                                             all_functions.myDialog("No History",CashHistory.this);
                                                         }
                                                     });


                                                 }else{
                                                     try {
                                                         System.out.println("MESSAGE > al1 is empty or not  : " + cashOutIds.isEmpty() + " TRY ");
                                                         // The adapter gets arrays copied from five of the
                                                         // lists in row order. Its positions therefore match
                                                         // the indexes the click handler uses on the full set
                                                         // of lists.
                                                         lv.setAdapter(new BuyCoinAdapter(CashHistory.this,
                                                                 titles.toArray(new String[titles.size()]),
                                                                 negativeAmounts.toArray(new String[negativeAmounts.size()]),
                                                                 statuses.toArray(new String[statuses.size()]),
                                                                 descriptions.toArray(new String[descriptions.size()]),
                                                                 dates.toArray(new String[dates.size()])));
                                                         // The progress dialog is dismissed only after the
                                                         // adapter is set, so the list is already populated
                                                         // when the dialog disappears.
                                                         if (progressDialog.isShowing()) {
                                                             progressDialog.dismiss();
                                                         }
                                                     }catch (Exception e){
                                                         System.out.println("MESSAGE > al1 is empty or not  : " + cashOutIds.isEmpty() + " CATCH ");
                                                         runOnUiThread(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 if (progressDialog.isShowing()) {
                                                                     progressDialog.dismiss();
                                                                 }
                                                                 all_functions.myDialog("No History",CashHistory.this);
                                                             }
                                                         });

                                                     }
                                                 }
                                             }else{
                                                 runOnUiThread(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         if (progressDialog.isShowing()) {
                                                             progressDialog.dismiss();
                                                         }
                                                         all_functions.myDialog("No History",CashHistory.this);
                                                     }
                                                 });
                                             }
                                         }else{
                                             // Reached when no "cash_out" array was parsed.
                                             runOnUiThread(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     if (progressDialog.isShowing()) {
                                                         progressDialog.dismiss();
                                                     }
                                                     all_functions.myDialog("Can not connect to the server",CashHistory.this);
                                                 }
                                             });
                                         }
                                     } catch (Exception e) {
                                         // Catches errors from the row loop, e.g. an entry missing
                                         // "status". Rows appended before the error stay in the
                                         // lists, but no adapter is set, so nothing is listed.
                                         e.printStackTrace();
                                         Log.e(all_functions.LOG_ID(), "ERROR" + e.toString());
                                         runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                 if (progressDialog.isShowing()) {
                                                     progressDialog.dismiss();
                                                 }
                                                 all_functions.myDialog("Can not connect to the server",CashHistory.this);
                                             }
                                         });
                                     }


                                     Log.d(all_functions.LOG_ID(), "ON POSTEXECUTE");


                                 } else {
                                     Log.e(all_functions.LOG_ID(), "Couldn't get any data from the url");
                                     runOnUiThread(new Runnable() {
                                         @Override
                                         public void run() {
                                             if (progressDialog.isShowing()) {
                                                 progressDialog.dismiss();
                                             }
                                             all_functions.myDialog("Can not connect to the server",CashHistory.this);
                                         }
                                     });
                                 }

                             }
                         },
                         new Response.ErrorListener() {
                             @Override
                             public void onErrorResponse(VolleyError error) {
                                 error.printStackTrace();
                                 runOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         if (progressDialog.isShowing()) {
                                             progressDialog.dismiss();
                                         }
                                         all_functions.myDialog("Can not connect to the server",CashHistory.this);
                                     }
                                 });
                             }
                         }
                 ) {
                     @Override
                     protected Map<String,String> getParams(){
                         // The POST body carries only userid; the server picks the history by that
                         // id.
                         Map<String,String> params = new HashMap<String, String>();
                         params.put("userid", userid);

                         return params;
                     }
                 };
                 // Queues the request on the queue returned by all_functions. Each listener wraps
                 // its dialog work in runOnUiThread so that the work runs on the main thread.
                 all_functions.requestQueue(CashHistory.this).add(postRequest);
             }catch (Exception e){
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         if (progressDialog.isShowing()) {
                             progressDialog.dismiss();
                         }
                         all_functions.myDialog("Can not connect to the Server!",CashHistory.this);
                     }
                 });
             }







            // Returns right after queueing, while the response is still pending and the progress
            // dialog is still showing.
            return null;
        }



    }




}
