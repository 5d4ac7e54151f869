/*
 * A coin-purchase form. The user types a peso amount, and getBuy checks it against the 20 to 10000
 * range on every change, filling coins received, fee and amount due from the stored coin rate. On
 * the order tap, the shown values are posted to buyCoin.php through Volley; a success opens
 * BuyCoinView with the returned reference code and order number. payout_status is shared state:
 * getBuy sets it to empty when valid, to "Enter Amount" when blank, or to an error message, and
 * the click handler reads it to decide whether to post. Every failure path dismisses the progress
 * dialog and shows a message.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyCoin extends AppCompatActivity{
    String str_coin_value="";
    String str_game_balance = "";
    String wallet_address = "";
    String userid = "";
    /**
     * Built once from Phpconfig.url when the class loads.
     */
    private static String php_url = Phpconfig.url+"buyCoin.php";

    ProgressDialog p;
    EditText txt_php_value;
    TextView txt_wallet;
    TextView txt_payment_method;
    TextView txt_payment_fee;
    TextView txt_coin_get;
    TextView txt_amount_due;
    TextView txt_error;
    Button btn_buy;
    String php_value = "";
    String payout_status="";
    String str_payment_method="";
    String str_payment_fee="";
    String str_coin_get="";
    String str_amount_due="";
    /**
     * Filled from a success response and passed on to BuyCoinView.
     */
    String reference_code = "";

    /**
     * Used only as a Runnable: each order wraps it in a new Thread, because a Thread object can be
     * started only once. Its run builds and enqueues the POST, and the listeners switch to the UI
     * thread with runOnUiThread for dialog work.
     */
    Thread thread = new Thread() {
        public void run() {
            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>() {
                            String respons;
                            @Override
                            public void onResponse(String response) {
                                respons = response;
                                try {
                                    // A body that is not JSON, or that lacks success or message,
                                    // falls into the JSONException branch below and is shown as a
                                    // slow connection.
                                    JSONObject jsonObj = new JSONObject(respons);
                                    final String successs = jsonObj.getString("success");
                                    final String message = jsonObj.getString("message");
                                    // Compared as the string "1"; any other value shows the
                                    // server's message.
                                    if (successs.equals("1")) {
                                        // Read only on success; if either key is missing, the
                                        // JSONException branch handles it.
                                        final String order_id = jsonObj.getString("order_no");
                                        reference_code = jsonObj.getString("reference_code");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                p.dismiss();
                                                // After a 300 ms pause off the UI thread,
                                                // connectivity is checked again before BuyCoinView
                                                // opens; the extras carry the values captured at
                                                // click time.
                                                Thread t = new Thread() {
                                                    public void run() {
                                                        try {
                                                            sleep(300);
                                                            if(isNetworkConnected()){
                                                                Intent i = new Intent(getApplicationContext(), BuyCoinView.class);
                                                                i.putExtra("reference_code", reference_code);
                                                                i.putExtra("our_wallet_address", wallet_address);
                                                                i.putExtra("payment_fee", str_payment_fee);
                                                                i.putExtra("coin_get", str_coin_get);
                                                                i.putExtra("amount_due", str_amount_due);
                                                                i.putExtra("order_no",order_id);
                                                                startActivity(i);
                                                                // Finishing removes the form, so going back from
                                                                // BuyCoinView does not return to it.
                                                                finish();
                                                            }else{
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        p.dismiss();
                                                                        all_functions.myDialog("No Internet Connection!",  BuyCoin.this);
                                                                    }
                                                                });
                                                            }
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };
                                                t.start();
                                            }
                                        });
                                    }else{
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                p.dismiss();
                                                all_functions.myDialog(message, BuyCoin.this);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            p.dismiss();
                                            all_functions.myDialog("Slow internet connection!", BuyCoin.this);
                                        }
                                    });
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Reached on network failures and HTTP error statuses.
                                error.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        p.dismiss();
                                        all_functions.myDialog("Can not connect to the Server!", BuyCoin.this);
                                    }
                                });
                            }
                        }
                ) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userid", userid);
                        params.put("php_value", php_value);
                        params.put("wallet_address", wallet_address);
                        params.put("payment_method", str_payment_method);
                        params.put("payment_fee", str_payment_fee);
                        params.put("coin_get", str_coin_get);
                        params.put("amount_due", str_amount_due);
                        return params;
                    }
                };
                // Enqueueing returns at once; the outcome arrives only through the two listeners
                // above.
                all_functions.requestQueue(BuyCoin.this).add(postRequest);
            } catch (Exception exception) {
                // Any exception while building or enqueueing the request is reported as a server
                // error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        p.dismiss();
                        all_functions.myDialog("Can not connect to the Server!", BuyCoin.this);
                    }
                });
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_buy_coin);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Initial values from preferences; getBuy reads them again on each call.
        str_coin_value = all_functions.SaveSharedPreference.getCoinValue(this);
        str_game_balance = all_functions.SaveSharedPreference.getGameBalance(this);
        wallet_address = all_functions.SaveSharedPreference.getAppWalletAddress(this);
        userid = all_functions.SaveSharedPreference.getID(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Buy Coin");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        p = new ProgressDialog(this);
        p.setMessage("Please wait...");
        p.setCancelable(false);
        txt_php_value = (EditText) findViewById(R.id.txt_php_value);
        txt_wallet = (TextView) findViewById(R.id.txt_wallet_address);
        txt_payment_method = (TextView) findViewById(R.id.txt_payment_method);
        txt_payment_fee = (TextView) findViewById(R.id.txt_payment_fee);
        txt_coin_get = (TextView) findViewById(R.id.txt_coin_get);
        txt_amount_due = (TextView) findViewById(R.id.txt_amount_due);
        txt_error = (TextView) findViewById(R.id.txt_error);
        btn_buy = (Button) findViewById(R.id.btn_place_order);
        txt_wallet.setText(wallet_address);

        // Requests a numeric keyboard, so the amount is entered as digits for getBuy to parse.
        txt_php_value.setInputType(InputType.TYPE_CLASS_NUMBER);
        txt_php_value.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Runs on every keystroke, so the shown totals and payout_status follow the
                // current input.
                getBuy();
            }
        });
        btn_buy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if(isNetworkConnected()) {
                    // getBuy runs first so payout_status matches the current input; then the shown
                    // values are copied into the fields that getParams sends.
                    getBuy();
                    php_value = txt_php_value.getText().toString().trim();
                    // Takes the wallet text getBuy just set from preferences.
                    wallet_address = txt_wallet.getText().toString().trim();
                    str_payment_method = txt_payment_method.getText().toString().trim();
                    str_payment_fee = txt_payment_fee.getText().toString().trim();
                    str_coin_get = txt_coin_get.getText().toString().trim();
                    str_amount_due = txt_amount_due.getText().toString().trim();
                    // "Enter Amount" means blank input, an empty status means valid, and anything
                    // else is a range error to show.
                    if (payout_status.equals("Enter Amount")) {
                        all_functions.myDialog("Enter Amount", BuyCoin.this);
                    } else if (payout_status.equals("")) {
                        p.show();
                        // Wrapping the shared Runnable gives each order its own thread.
                        Thread threa = new Thread(thread);
                        threa.start();
                    } else {
                        all_functions.myDialog(payout_status, BuyCoin.this);
                    }
                }else{
                    all_functions.myDialog("No Internet Connection!", BuyCoin.this);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent aboutIntent = new Intent(this, Main.class);
        startActivity(aboutIntent);
        // Leaving by any toolbar item also shows a StartApp ad before finishing.
        StartAppAd.showAd(getApplicationContext());
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rereads preferences, then validates. With a coin value of 10, input 150 shows 1500 coins,
     * fee 0 and amount due 150. Input 5 gives the minimum error, 15000 gives the maximum error
     * through the range check, and 123456 gives the maximum error without being parsed.
     */
    public void getBuy() {
        str_coin_value = all_functions.SaveSharedPreference.getCoinValue(this);
        str_game_balance = all_functions.SaveSharedPreference.getGameBalance(this);
        wallet_address = all_functions.SaveSharedPreference.getAppWalletAddress(this);
        userid = all_functions.SaveSharedPreference.getID(this);
        php_value = txt_php_value.getText().toString().trim();
        if (!php_value.equals("")) {
            // Inputs longer than five digits are rejected as too large before parsing, so a long
            // digit string never reaches parseInt. Padded input such as 00020 still parses as 20.
            if (php_value.length() <= 5) {
                int int_php = Integer.parseInt(php_value);
                int coin_value = Integer.parseInt(str_coin_value);
                // Computed before the range check but displayed only when the amount is in range.
                int total_coid_get = coin_value * int_php;
                if (int_php <= 10000 && int_php >= 20) {
                    txt_error.setText("");
                    payout_status="";
                    txt_wallet.setText(wallet_address);
                    txt_payment_fee.setText("0");
                    txt_coin_get.setText(Integer.toString(total_coid_get));
                    txt_amount_due.setText(php_value);
                } else {
                    // Below the minimum; anything else reaching this branch is above 10000.
                    if (int_php <= 19) {
                        clearCoin();
                        txt_error.setText("P 20 Minimum Coin to buy ");
                        payout_status="P 20 Minimum Coin to buy ";
                    } else {
                        clearCoin();
                        txt_error.setText("P 10000 Maximum Coin to buy ");
                        payout_status="P 10000 Maximum Coin to buy ";
                    }
                }
            } else {
                clearCoin();
                txt_error.setText("P 10000 Maximum Coin to buy ");
                payout_status="P 10000 Maximum Coin to buy ";
            }
        } else {
            // Blank input sets the marker the click handler checks for; clearCoin also blanks the
            // outputs and the error line.
            payout_status="Enter Amount";
            clearCoin();
        }
    }

    /**
     * Blanks the outputs and the error line; callers that report an error set txt_error after
     * calling this, so the order matters.
     */
    public void clearCoin(){
        txt_coin_get.setText("");
        txt_payment_fee.setText("");
        txt_amount_due.setText("");
        txt_error.setText("");
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // False when there is no active network, or when one exists but is not connected.
        return (ni != null && ni.isConnected());
    }
}
