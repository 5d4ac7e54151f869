/*
 * Lets the user request a cash out in whole pesos and submits it to a server. Typing in the amount
 * field recalculates the fee, the total due and a payout_status string in saveCashOut. The button
 * recomputes once more and only starts the upload when that status is "READY". The upload posts
 * the computed fields with Volley, then on success stores the new game balance and opens
 * View_PendingCashOut. The amount, fee and balance fields are shared state between saveCashOut,
 * the click handler, the request's getParams and the response callbacks.
 */
package com.myapp.ray.CFinder;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOut extends AppCompatActivity {
    EditText txt_out_php;
    TextView txt_out_fee_php, txt_out_wallet_address, txt_out_via_php, txt_out_due_php,txt_out_get_php,txt_error;
    Button btn_request_payout;
    ProgressDialog p;
    /**
     * Balance converted to pesos (game balance divided by coin value), set on every saveCashOut
     * call and compared against the total due.
     */
    int total_php;
    String wallet_address="";
    String userid="";
    String str_payment_fee="";
    String str_payment_get = "";
    String str_amount_due = "";
    String str_payout_game_balance = "";
    String game_balance = "";
    String str_coin_value = "";
    String str_game_balance = "";
    /**
     * Filled from a successful server response and forwarded to View_PendingCashOut.
     */
    String reference_code="";
    String request_date = "";
    /**
     * Outcome of the last saveCashOut: "" for an empty amount, "READY" when the request may be
     * sent, or otherwise the message shown to the user.
     */
    String payout_status = "";
    /**
     * Parsed from a stored preference on each click; stays at its previous value (initially 0)
     * when parsing fails.
     */
    int video_to_unlocked_cash_out=0;

    /**
     * Fixed at class load from Phpconfig.url, so every request from this screen goes to the same
     * endpoint.
     */
    private static String php_url = Phpconfig.url+"requestCashOut.php";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The StartApp SDK is initialised before super.onCreate.
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_cash_out);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        txt_out_php = (EditText) findViewById(R.id.txt_out_php);
        txt_out_fee_php = (TextView) findViewById(R.id.txt_out_fee_php);
        txt_out_via_php = (TextView) findViewById(R.id.txt_out_via_php);
        txt_out_due_php = (TextView) findViewById(R.id.txt_out_due_php);
        txt_out_wallet_address = (TextView) findViewById(R.id.txt_out_wallet_address);
        txt_out_get_php = (TextView) findViewById(R.id.txt_out_get_php);
        txt_error = (TextView) findViewById(R.id.txt_error);
        btn_request_payout = (Button) findViewById(R.id.btn_request_cashout);


        // Shown at once so the wallet line is filled before any amount is typed; saveCashOut
        // reloads it on every change.
        wallet_address = all_functions.SaveSharedPreference.getWalletAddress(CashOut.this);
        userid = all_functions.SaveSharedPreference.getID(CashOut.this);
        txt_out_wallet_address.setText(wallet_address);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Cash Out");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Not cancelable, so it stays until a response or error callback dismisses it.
        p = new ProgressDialog(this);
        p.setMessage("Please wait...");
        p.setCancelable(false);

        // A numeric keyboard, so typed text is normally digits that Integer.parseInt in
        // saveCashOut can read.
        txt_out_php.setInputType(InputType.TYPE_CLASS_NUMBER);
        txt_out_php.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Recomputes on every keystroke so the fee, due and error views and payout_status
                // always match the current text.
                saveCashOut();
            }
        });


        btn_request_payout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                try
                {
                    // The stored counter must parse as an int; if it does not, the previous value
                    // stays and a fresh screen starts at 0, which keeps cash out locked.
                    video_to_unlocked_cash_out = Integer.parseInt(all_functions.SaveSharedPreference.getNoOfUnlockedCashOut(CashOut.this));
                }
                catch (Exception ex){}

                // Cash out stays locked until enough videos have been watched
                if(video_to_unlocked_cash_out < 50 ) {
                    // Below 50 the user is sent to WatchVideoBeforeCashOut and this screen closes
                    // without validating the amount.
                    Intent intent = new Intent(CashOut.this, WatchVideoBeforeCashOut.class);
                    CashOut.this.startActivity(intent);
                    CashOut.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();
                }
                else if(isNetworkConnected()) {
                    // Recomputed here so payout_status reflects the latest stored balance and coin
                    // value, not only the last keystroke.
                    saveCashOut();

                    // An empty status means the amount field was blank.
                    if(payout_status.equals(""))
                    {
                        all_functions.myDialog("Enter Amount",CashOut.this);
                    }
                    else if(payout_status.equals("READY")) {
                        p.show();
                        // The field thread is wrapped as a Runnable in a new Thread, so its run
                        // body can execute again on later clicks.
                        Thread threa = new Thread(thread);
                        threa.start();
                    }
                    else
                    {
                        // Any other status is a validation message set by saveCashOut, shown as
                        // is.
                        all_functions.myDialog(payout_status,CashOut.this);
                    }

                    }
                else
                {
                    all_functions.myDialog("No Internet Connection!", CashOut.this);
                }
            }
        });



    }

    /**
     * Reads the coin value, game balance, wallet and user id again, validates the typed amount,
     * then sets the display views, the request fields and payout_status. Example: coin value 10,
     * balance 5000 gives total_php 500; typing 400 gives fee 55, due 455, payout 4550 game units,
     * remaining 450, status "READY".
     */
    public void saveCashOut(){

        str_coin_value = all_functions.SaveSharedPreference.getCoinValue(CashOut.this);
        str_game_balance = all_functions.SaveSharedPreference.getGameBalance(CashOut.this);
        wallet_address = all_functions.SaveSharedPreference.getWalletAddress(CashOut.this);
        userid = all_functions.SaveSharedPreference.getID(CashOut.this);
        txt_out_wallet_address.setText(wallet_address);


        // With either stored value empty the peso balance counts as 0, so any amount of 300 or
        // more fails the balance check.
        if(!str_coin_value.equals("") && !str_game_balance.equals("")) {
            int d_coin_value = Integer.parseInt(str_coin_value);
            int d_game_balance = Integer.parseInt(str_game_balance);
            // Integer division drops the remainder, e.g. 5009 / 10 gives 500.
            total_php = d_game_balance / d_coin_value;
        }
        else
        {
            total_php = 0;
        }

        String php = txt_out_php.getText().toString().trim();
        // The wallet is read back from the view just set, so the length check below uses the
        // trimmed stored address.
        wallet_address = txt_out_wallet_address.getText().toString().trim();
        if (!php.equals(""))
        {
            // More than 5 digits can only be above 10000, so it gets the maximum message without
            // parsing.
            if(php.length() <= 5 ) {
                int int_php = Integer.parseInt(php);

                if(int_php <= 10000 ) {
                    // Transaction fee by amount tier
                    int trans_fee;
                    // Fee tiers: up to 300 pays 35, 301 to 500 pays 55, 501 to 1000 pays 100, 1001
                    // to 9999 pays 150, and 10000 pays 200.
                    if (int_php <= 300) { trans_fee = 35;}
                    else if(int_php >= 301 && int_php <= 500){  trans_fee = 55; }
                    else if(int_php >= 501 && int_php <= 1000){  trans_fee = 100; }
                    else if(int_php >= 1001 && int_php <= 9999){  trans_fee = 150; }
                    else if(int_php >= 10000){ trans_fee = 200; }
                    else{ trans_fee = 35; }

                    // The user receives int_php, and int_php plus the fee is what is charged
                    // against the balance, e.g. 1000 gives a due of 1100.
                    int total_due = int_php + trans_fee;
                    str_payment_fee = Integer.toString(trans_fee);
                    str_payment_get = php;
                    str_amount_due = Integer.toString(total_due);
                    txt_out_due_php.setText(str_amount_due);
                    txt_out_get_php.setText(str_payment_get);

                    txt_out_fee_php.setText(str_payment_fee);
                    // Below 300 the fee, due and get values stay displayed, but the status blocks
                    // the request.
                    if (int_php >= 300) {
                        // The balance check uses the total due, so an amount equal to the whole
                        // balance fails once the fee is added.
                        if(total_due > total_php)
                        {
                            txt_out_due_php.setText("");
                            txt_out_get_php.setText("");
                            txt_out_fee_php.setText("");
                            txt_error.setText("");
                            txt_error.setText("Your cash out must not grather than your account balance ("+Integer.toString(total_php)+") + payment fee.");
                            payout_status = "Please Check your Balance";
                        }
                        else if(total_due < 335)
                        {
                            txt_error.setText("Minimum cash out P 300");
                            payout_status = "Minimum cash out P 300";
                        }
                        else {
                            txt_error.setText("");
                            // A wallet address of 5 characters or fewer counts as not set.
                            if (wallet_address.length() > 5) {

                                int d_coin_value = Integer.parseInt(str_coin_value);
                                int d_game_balance = Integer.parseInt(str_game_balance);
                                // Converts the peso total back into game units, e.g. due 455 at
                                // coin value 10 is 4550.
                                int int_payout_game_balance = total_due * d_coin_value;
                                // Compared in game units against the unrounded stored balance, a
                                // second check beside the peso comparison above.
                                if (d_game_balance >= int_payout_game_balance) {
                                    int inta_balance = d_game_balance - int_payout_game_balance;
                                    game_balance = Integer.toString(inta_balance);
                                    str_payout_game_balance = Integer.toString(int_payout_game_balance);
                                    // Only this branch sets "READY", and game_balance and
                                    // str_payout_game_balance are set only here.
                                    payout_status = "READY";

                                } else {
                                    txt_error.setText("Please check your balance");
                                    payout_status = "Please check your balance";
                                }
                            } else {
                                txt_error.setText("Please go to settings and update your coins.ph PHP wallet address");
                                payout_status = "Please Update your Settings.";
                            }
                        }
                    }
                    else
                    {
                        // Reached for 0 to 299.
                        txt_error.setText("Minimum cash out P 300");
                        payout_status = "Minimum cash out P 300";
                    }
                }
                else
                {
                    // Reached for 5-digit values from 10001 to 99999.
                    txt_out_due_php.setText("");
                    txt_out_get_php.setText("");
                    txt_out_fee_php.setText("");
                    txt_error.setText("");
                    txt_error.setText("Maximum Cash out P 10000 ");
                    payout_status = "Maximum Cash out P 10000 ";
                }
            }
            else
            {
                // The views are cleared so no stale fee or total stays shown next to the error.
                txt_out_due_php.setText("");
                txt_out_get_php.setText("");
                txt_out_fee_php.setText("");
                txt_error.setText("");
                txt_error.setText("Maximum Cash out P 10000 ");
                payout_status = "Maximum Cash out P 10000 ";
            }
        }else
        {
            txt_out_due_php.setText("");
            txt_out_get_php.setText("");
            txt_out_fee_php.setText("");
            txt_error.setText("");
            // Clearing the status makes the button ask for an amount.
            payout_status = "";
        }


    }
    // Posts the cash out request to the server
    Thread thread = new Thread() {
        // Only builds and queues the Volley request; the reply arrives later in the listeners
        // below.
        @Override
        public void run() {

            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>() {
                            String respons;
                            @Override
                            public void onResponse(String response) {

                                respons = response;
                                // A null body is reported as a connection failure.
                                if(response != null)
                                {
                                    // A body with this text is treated as a database error page,
                                    // not JSON.
                                    if(response.contains("No connection could be made because the target machine actively refused it")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (p.isShowing()) {
                                                    p.dismiss();
                                                }
                                                all_functions.myDialog("Database is Offline.", CashOut.this);
                                            }
                                        });
                                    }
                                    else
                                    {
                                    try{

                                            final JSONObject jsonObj = new JSONObject(respons);
                                            String successs = jsonObj.getString("success");
                                            // message is read before success is checked, so a
                                            // reply without it falls into the JSONException
                                            // branch.
                                            final String message = jsonObj.getString("message");
                                            // Only "1" counts as success; any other value shows
                                            // the server's message.
                                            if (successs.equals("1")) {
                                                final String balance = jsonObj.getString("game_balance");
                                                reference_code = jsonObj.getString("reference_code");
                                                request_date = jsonObj.getString("request_date");


                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        p.dismiss();
                                                        // A second thread waits 300 ms, checks the network
                                                        // again, then stores the balance and opens the
                                                        // pending screen.
                                                        Thread thread = new Thread() {
                                                            @SuppressLint("WrongConstant")
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    sleep(300);
                                                                    if (isNetworkConnected()) {

                                                                        // The new balance is kept in the field and in shared
                                                                        // preferences so later screens see the post-payout
                                                                        // balance.
                                                                        str_game_balance = balance;
                                                                        all_functions.SaveSharedPreference.setGameBalance(CashOut.this, balance.trim());

                                                                        // The extras come from the fields computed by
                                                                        // saveCashOut plus the server's reference code and
                                                                        // request date.
                                                                        Intent in = new Intent(getApplicationContext(), View_PendingCashOut.class);
                                                                        in.putExtra("reference_code", reference_code);
                                                                        in.putExtra("wallet_address", wallet_address);
                                                                        in.putExtra("payment_fee", str_payment_fee);
                                                                        in.putExtra("payment_get", str_payment_get);
                                                                        in.putExtra("amount_due", str_amount_due);
                                                                        in.putExtra("request_date", request_date);
                                                                        if (p.isShowing()) {
                                                                            p.dismiss();
                                                                        }
                                                                        startActivity(in);
                                                                    } else {
                                                                        if (p.isShowing()) {
                                                                            p.dismiss();
                                                                        }
                                                                        // If the network dropped after success, NoInternet
                                                                        // opens instead, though the balance update above is
                                                                        // skipped.
                                                                        startActivity(new Intent(getApplicationContext(), NoInternet.class));
                                                                    }
                                                                } catch (InterruptedException e3) {
                                                                    // Only an interrupted sleep reaches here, and it
                                                                    // shows the server's message.
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            p.dismiss();
                                                                            all_functions.myDialog(message, CashOut.this);
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        };
                                                        thread.start();
                                                    }
                                                });
                                            }
                                            else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        p.dismiss();
                                                        all_functions.myDialog(message, CashOut.this);
                                                    }
                                                });
                                            }
                                        }
                                        catch (JSONException e)
                                        {
                                            // Malformed JSON or a missing key closes the dialog
                                            // with a generic error and logs the raw reply.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    p.dismiss();
                                                    all_functions.myDialog("Can not connect to the Server!", CashOut.this);
                                                }
                                            });
                                            e.printStackTrace();
                                            Log.e(all_functions.LOG_ID(),"CashOut.java: ERROR "+ respons.toString());
                                        }
                                    }
                                }
                                else
                                {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            p.dismiss();
                                            all_functions.myDialog("Can not connect to the Server!", CashOut.this);
                                        }
                                    });
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            // Volley reports timeouts and HTTP error codes here; the user sees the
                            // same generic message.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        p.dismiss();
                                        all_functions.myDialog("Can not connect to the Server!", CashOut.this);
                                    }
                                });
                            }
                        }
                ){

                    @Override
                    protected Map<String, String> getParams(){
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userid", userid);
                        params.put("payment_fee", str_payment_fee);
                        params.put("payment_get", str_payment_get);
                        params.put("amount_due", str_amount_due);
                        params.put("payout_game_balance", str_payout_game_balance);
                        params.put("game_balance", game_balance);
                        // Sends the pre-payout balance beside the computed payout and remaining
                        // balance.
                        params.put("before_game_balance",str_game_balance);
                        params.put("wallet_address", wallet_address);
                        return params;
                    }
                };

                // The queue comes from all_functions.requestQueue.
                RequestQueue queue = all_functions.requestQueue(CashOut.this);
                queue.add(postRequest);
            }
            catch(Exception e1)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        p.dismiss();
                        all_functions.myDialog("Can not connect to the Server!", CashOut.this);
                    }
                });
            }
        }
    };

  /**
   * True whenever an active network exists, without checking that it is actually connected.
   */
  private boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        }
        else
            return true;
    }
    /**
     * Returns true below Android M, when context or permissions is null, or when the list is
     * empty; otherwise returns false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar up arrow, opens Main and closes this screen.
        Intent aboutIntent = new Intent(CashOut.this, Main.class);
        startActivity(aboutIntent);
        finish();
        return super.onOptionsItemSelected(item);
    }


}
