/*
 * Shows one coin purchase order passed in through the launching Intent, and lets the user copy the
 * payment wallet address or cancel the order. onCreate fills the text views from the Intent extras
 * and keeps "order_no" in order_id, which is sent with the stored user id as the POST body of the
 * cancel request. Tapping cancel shows the progress dialog p and starts a thread that queues a
 * Volley request. The success, parse-error and request-error branches dismiss p and then report
 * through a dialog on the UI thread. After a successful cancel, the dialog's OK button opens Main
 * and finishes this screen.
 */
package com.myapp.ray.CFinder;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyCoinView extends AppCompatActivity {

    /**
     * Cancel endpoint, built once from the shared base URL in Phpconfig and shared by every
     * instance.
     */
    private static String php_url = Phpconfig.url+"cancelOrder.php";

    TextView txt_php_value,txt_payment_due,txt_copy_wallet,txt_whats_if_for,txt_order_no,txt_payment_rule;
    Button btn_cancel_order;
    /**
     * Order number from the Intent extra "order_no". It is sent as order_id in the cancel request
     * and shown in the header, e.g. "42" is shown as "Order #42".
     */
    String order_id ="";
    /**
     * Read from shared preferences in onCreate and sent as userid with the cancel request.
     */
    String userid ="";
    /**
     * Progress dialog shown while the cancel request runs. The listeners dismiss it when they
     * report a result.
     */
    ProgressDialog p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad SDK is initialised with the app id from Phpconfig on every creation, before
        // super.onCreate runs.
        StartAppSDK.init(this, Phpconfig.startapp_id, true);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_buy_coin_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Coin Order");
        setSupportActionBar(toolbar);
        // getSupportActionBar may return null, so the Up arrow is enabled only when a bar is
        // attached.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        p= new ProgressDialog(BuyCoinView.this);
        p.setMessage("Please wait...");
        // Not cancelable, so a back press can't hide it while the request is in flight; only the
        // callbacks close it.
        p.setCancelable(false);

        txt_php_value=(TextView) findViewById(R.id.txt_need_to_pay);
        txt_payment_due=(TextView) findViewById(R.id.txt_payment_due);
        txt_copy_wallet=(TextView) findViewById(R.id.txt_copy_wallet);
        txt_whats_if_for=(TextView) findViewById(R.id.txt_whats_if_for);
        txt_order_no=(TextView) findViewById(R.id.txt_order_no);
        txt_payment_rule=(TextView) findViewById(R.id.txt_payment_rule);
        btn_cancel_order=(Button) findViewById(R.id.btn_cancel_order);

        LinearLayout txt_copy = (LinearLayout) findViewById(R.id.txt_copy);
        LinearLayout txt_copy_here = (LinearLayout) findViewById(R.id.txt_copy_here);


        userid= all_functions.SaveSharedPreference.getID(BuyCoinView.this);
        Intent i=getIntent();
        order_id=i.getStringExtra("order_no");
        // The amount due is shown twice: with a "P " prefix here and raw in txt_payment_due. For
        // example, the extra "500" gives "P 500" and "500".
        txt_php_value.setText("P "+i.getStringExtra("amount_due"));
        txt_copy_wallet.setText(i.getStringExtra("our_wallet_address"));
        txt_payment_due.setText(i.getStringExtra("amount_due"));
        txt_whats_if_for.setText(i.getStringExtra("reference_code"));
        txt_order_no.setText("Order #"+order_id);
        // The "coin_get" extra is embedded in the delivery sentence, e.g. "10" reads "You will
        // received your 10 coins ...".
        txt_payment_rule.setText("You will received your "+i.getStringExtra("coin_get")+" coins withiin 24 hours after completed this transaction");

        // Both copy areas do the same steps. The trimmed wallet text goes to the clipboard under
        // the label copy_wallet, and a toast echoes the copied value.
        txt_copy.setOnClickListener(new OnClickListener() {
            @Override
           public void onClick(View arg0) {
                 String copied= txt_copy_wallet.getText().toString().trim();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("copy_wallet", copied);
                   clipboard.setPrimaryClip(clip);
                Toast.makeText(BuyCoinView.this, copied+" Copied", Toast.LENGTH_LONG).show();

           }
        });

        txt_copy_here.setOnClickListener(new OnClickListener() {
            @Override
           public void onClick(View arg0) {
                String copied= txt_copy_wallet.getText().toString().trim();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("copy_wallet", copied);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(BuyCoinView.this, copied+" Copied", Toast.LENGTH_LONG).show();

            }
        });



        // Connectivity is checked first. With no connected network only a dialog appears, and p is
        // never shown.
        btn_cancel_order.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                 if(isNetworkConnected()) {
                     p.show();
                    // The field thread is passed as the Runnable of a new Thread, so every tap
                    // runs its body on a fresh thread even though the field object itself is
                    // reused.
                    Thread threa=new Thread(thread);
                    threa.start();
                 }else{
                     all_functions.myDialog("No Internet Connection!",BuyCoinView.this);
                 }

            }
        });


    }

    /**
     * Every menu item, including the Up arrow, opens BuyCoinHistory and finishes this activity
     * rather than returning to the previous screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent aboutIntent = new Intent(BuyCoinView.this, BuyCoinHistory.class);
        startActivity(aboutIntent);
        finish();
         return super.onOptionsItemSelected(item);
    }


    /**
     * Only checks that an active network is connected. A server that can't be reached still ends in
     * the Volley error listener.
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

    /**
     * Body of the cancel request. run only builds and queues the request; the outcome arrives
     * later in the Volley listeners.
     */
    Thread thread = new Thread() {
        @Override
        public void run() {
            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>() {
                            String respons;
                            @Override
                            public void onResponse(String response) {
                                respons=response;
                                if(respons!=null){
                                    Log.d(all_functions.LOG_ID(), "Cashout.java: pumasok sa if ng : "+(respons != null));
                                    try {
                                        JSONObject jsonObj = new JSONObject(respons);
                                        // getString throws JSONException when "success" or
                                        // "message" is absent, which sends control to the catch
                                        // below and shows the server error dialog.
                                        String successs=jsonObj.getString("success");
                                        final String message=jsonObj.getString("message");
                                        // Only the exact string "1" counts as success. Any other
                                        // value shows the server's own message text.
                                        if(successs.equals("1")) {

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // p is dismissed first. A short-lived thread then
                                                    // waits 300 ms and re-checks connectivity before the
                                                    // result dialog is shown.
                                                    p.dismiss();
                                                    Thread threa=new Thread(){
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                sleep(300);
                                                                // If no network is connected after the wait, "Try
                                                                // Again!" is shown in place of the success dialog.
                                                                if(isNetworkConnected()){
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {

                                                                            final Dialog dialog = new Dialog(BuyCoinView.this);
                                                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                            dialog.setContentView(R.layout.dialog);
                                                                            // The dialog is not cancelable, so the user must
                                                                            // press OK, and that press is what leads to Main.
                                                                            dialog.setCancelable(false);
                                                                            TextView dialog_text=(TextView) dialog.findViewById(R.id.txterror);
                                                                            dialog_text.setText("Cancelled Successfully!");
                                                                            Button dialogButton = (Button) dialog.findViewById(R.id.btn_ok);
                                                                            dialog.show();

                                                                            dialogButton.setOnClickListener(new OnClickListener() {
                                                                                @Override
                                                                                public  void onClick(View v) {
                                                                                    dialog.cancel();
                                                                                    // OK opens Main and finishes this activity, so
                                                                                    // pressing back from Main does not return to this
                                                                                    // order.
                                                                                    Intent in = new Intent(getApplicationContext(),Main.class);
                                                                                    startActivity(in);
                                                                                    finish();

                                                                                }
                                                                            });
                                                                        }
                                                                    });
                                                                }else{
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            p.dismiss();
                                                                            all_functions.myDialog("Try Again!",BuyCoinView.this);
                                                                        }
                                                                    });
                                                                }
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    };
                                                    threa.start();
                                                }
                                            });


                                        }else{
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    p.dismiss();
                                                    all_functions.myDialog(message,BuyCoinView.this);
                                                }
                                            });
                                        }
                                    } catch (final JSONException e) {
                                        // A body that is not JSON, or lacks the expected keys, is
                                        // reported as a connection failure.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                p.dismiss();
                                                all_functions.myDialog("Can not connect to the Server!",BuyCoinView.this);
                                            }
                                        });
                                        e.printStackTrace();
                                        // respons is non-null here, because this block runs only
                                        // inside the null check above.
                                        Log.e(all_functions.LOG_ID(), "CashOut.java: ERROR "+respons.toString());
                                    }
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Volley routes network failures, timeouts and HTTP error statuses
                                // to this listener.
                                error.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        p.dismiss();
                                        all_functions.myDialog("Can not connect to the Server!", BuyCoinView.this);
                                    }
                                });
                            }
                        }
                ) {
                    @Override
                    protected Map<String,String> getParams(){
                        Map<String,String> params = new HashMap<String, String>();
                        params.put("userid", userid);
                        params.put("order_id", order_id);
                        return params;
                    }
                };
                // Queues the request on the queue returned by all_functions. Each listener wraps
                // its dialog work in runOnUiThread so that the work runs on the main thread.
                all_functions.requestQueue(BuyCoinView.this).add(postRequest);
            }catch (Exception e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        p.dismiss();
                        all_functions.myDialog("Can not connect to the Server!", BuyCoinView.this);
                    }
                });
            }
        }
    };


}
