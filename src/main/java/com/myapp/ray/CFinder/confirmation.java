/*
 * Confirms an account with a code: the user types the code, it is POSTed with the email from the
 * launching intent to a confirmation script, and on success the returned user id is saved and the
 * login screen opens. A second button POSTs the code and email from the intent to a resend script.
 * Each button checks connectivity, shows the shared progress dialog and starts a new Thread
 * running one of two Runnable fields, each of which queues a Volley request. Both scripts answer
 * JSON whose "success" must be "1". Every other outcome dismisses the dialog and shows a message
 * dialog on the UI thread.
 */
package com.myapp.ray.CFinder;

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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class confirmation extends AppCompatActivity {
    Button btn_confirm, btn_resend_email;
    EditText txt_code;
    TextView view_code;
    /**
     * Shared by both requests; it is shown on each click and dismissed on every success, failure,
     * error and exception path below.
     */
    ProgressDialog p;

    /**
     * Both defaults are replaced in onCreate by the intent extras, which are null when the
     * launcher did not supply them.
     */
    String str_confirmation_code = "";
    String str_email = "";

    /**
     * Built once from Phpconfig.url when the class loads, so a later change to that value does not
     * reach these endpoints.
     */
    private static String php_url = Phpconfig.url+"confirmation.php";
    private static String php_url2 = Phpconfig.url+"resendConfirmationCode.php";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_confirmation);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //lock screen to standing position
        view_code = (TextView)findViewById(R.id.view_confirmation);
        txt_code = (EditText)findViewById(R.id.txt_confirmation);
        btn_confirm = (Button)findViewById(R.id.btn_confirm);
        btn_resend_email = (Button)findViewById(R.id.btn_resend_email);

        int PERMISSION_ALL = 1;
        String[] PERMISSIONS = {
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.INTERNET
        };

        // On API 23+ this asks for any permission in the list that is not yet granted; the request
        // code is PERMISSION_ALL (1).
        if(!hasPermissions(this, PERMISSIONS)){
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
        p =new ProgressDialog(this);
        p.setMessage("Please wait...");
        // Non-cancelable, so the back key cannot close it; only the dismiss calls in the response
        // handlers remove it.
        p.setCancelable(false);

        Intent i = getIntent();
        str_confirmation_code = i.getStringExtra("confirmation");
        str_email = i.getStringExtra("email");
        view_code.setText("Confirmation Code : ");
        setTitle("Confirmation".toUpperCase());
        txt_code.setText("");

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trim makes a whitespace-only entry count as empty, so it is rejected without
                // a network call.
                String txt_confirmation_code = txt_code.getText().toString().trim();
                if(txt_confirmation_code.isEmpty()){ //invalid input for code
                    all_functions.myDialog("Invalid Confirmation Code!", confirmation.this);
                }
                else{
                    if(isNetworkConnected()){
                        p.show();
                        // The field thread is never started itself; it serves only as the
                        // Runnable, so a fresh Thread is made on each click and repeated taps each
                        // queue their own request.
                        Thread threa = new Thread(thread);
                        threa.start();
                    }
                    else all_functions.myDialog("No Internet Connection!", confirmation.this);
                }
            }
        });
        btn_resend_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkConnected()){
                    p.show();
                    Thread threa2 = new Thread(thread2);
                    threa2.start();
                }
                else all_functions.myDialog("No Internet Connection!", confirmation.this);
            }
        });
    }

    /**
     * Worker body for the confirm request: it only builds and queues the Volley request and
     * returns, and the listeners below handle the reply.
     */
    Thread thread = new Thread(){
        public  void run(){
            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST,
                        php_url,
                        new Response.Listener<String>() {
                            // Holds the raw reply so the later "Error 001" dialog can show it
                            // after the parse has finished.
                            String respons;
                            @Override
                            public void onResponse(String response) {
                                // response
                                respons = response;
                                String message="";
                                String successs="";
                                String userid="";
                                if(response!=null){
                                    // Keys are read in order, so a missing later key leaves
                                    // earlier values set; for example {"success":"1"} with no
                                    // "message" still reaches the confirmed branch, with userid
                                    // left "".
                                    try {
                                        JSONObject jsonObj = new JSONObject(response);
                                        successs = jsonObj.getString("success");
                                        message = jsonObj.getString("message");
                                        // The value is discarded, but getString throws when
                                        // "confirmed" is absent, so without that key userid is
                                        // never read and stays "".
                                        jsonObj.getString("confirmed");
                                        userid = jsonObj.getString("userid");
                                    } catch (JSONException e) {
                                        message = e.getMessage().toString();
                                    }
                                    // Trimmed and case-insensitive, so " 1 " counts as success
                                    // while "true" or a failed parse (successs still "") goes to
                                    // the message branch.
                                    if (successs.trim().equalsIgnoreCase("1")) {
                                        final String finalUserid = userid;
                                        confirmation.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                p.dismiss();
                                                all_functions.myDialog("CONFIRMED!", confirmation.this);
                                                // A second worker waits so the CONFIRMED dialog
                                                // stays on screen before the activity moves on.
                                                Thread thread = new Thread(){
                                                    @Override
                                                    public void run(){
                                                        try{
                                                            // 1500 ms delay.
                                                            sleep(1500);
                                                            // Connectivity is checked again after the wait;
                                                            // without a network the NoInternet screen opens
                                                            // instead of login.
                                                            if(isNetworkConnected()){
                                                                confirmation.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        p.dismiss();
                                                                        // The trimmed user id is saved first, then
                                                                        // clearSession runs, then login starts and this
                                                                        // activity finishes, so back does not return here.
                                                                        all_functions.SaveSharedPreference.setID(confirmation.this, finalUserid.trim());
                                                                        Intent in = new Intent(getApplicationContext(), login.class);
                                                                        all_functions.SaveSharedPreference.clearSession(confirmation.this);
                                                                        startActivity(in);
                                                                        finish();
                                                                    }
                                                                });
                                                            }
                                                            else{
                                                                startActivity(new Intent(getApplicationContext(), NoInternet.class));
                                                            }
                                                        }
                                                        catch (InterruptedException e){
                                                            confirmation.this.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    p.dismiss();
                                                                    all_functions.myDialog("Error 001: \n"+ respons, confirmation.this);
                                                                }
                                                            });
                                                        }
                                                    }
                                                };
                                                thread.start();
                                            }
                                        });
                                    }
                                    else{
                                        // Copied into a final local so the Runnable can capture
                                        // it, since message is reassigned above.
                                        final String finalMessage = message;
                                        confirmation.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                p.dismiss();
                                                all_functions.myDialog("MESSAGE\n"+finalMessage, confirmation.this);
                                            }
                                        });
                                    }
                                }
                                else{
                                    // The null-response branch shows "ERROR 003" followed by
                                    // respons.
                                    confirmation.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            p.dismiss();
                                            all_functions.myDialog("ERROR 003"+respons, confirmation.this);
                                        }
                                    });
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                confirmation.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        p.dismiss();
                                        all_functions.myDialog("ERROR 004 \n"+ error.getMessage(), confirmation.this);
                                    }
                                });
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String>  params = new HashMap<String, String>();
                        //Adding parameters
                        params.put("confirmation_code", txt_code.getText().toString().trim());
                        params.put("email", str_email);
                        return params;
                    }
                };
                // add it to the RequestQueue
                all_functions.requestQueue(confirmation.this).add(postRequest);
            }
            catch (Exception e2){
                // Catches exceptions while building or queueing the request; network failures
                // after queueing go to the ErrorListener instead.
                confirmation.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        p.dismiss();
                        all_functions.myDialog("Can not connect to the Server!", confirmation.this);
                    }
                });
            }
        }
    };

    /**
     * Worker body for the resend request; it has the same structure as thread but sends no typed
     * input.
     */
    Thread thread2 = new Thread(){
        public  void run(){
            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST,
                        php_url2,
                        new Response.Listener<String>() {
                            String respons;
                            @Override
                            public void onResponse(String response) {
                                // response
                                if(response!=null){
                                    String successs = "";
                                    String message;
                                    try {
                                        JSONObject jsonObj = new JSONObject(response);
                                        successs = jsonObj.getString("success");
                                        message = jsonObj.getString("message");
                                    } catch (JSONException e) {
                                        // On a parse failure the dialog text is "0001", the raw
                                        // reply and the parser message, and successs stays "", so
                                        // the else branch shows it.
                                        message = "0001"+response+e.getMessage().toString();
                                    }
                                    if (successs.trim().equalsIgnoreCase("1")) {
                                        final String message2 = message;
                                        confirmation.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                p.dismiss();
                                                // On success the server's message is shown as is,
                                                // without the "MESSAGE" prefix used for failures.
                                                all_functions.myDialog(message2, confirmation.this);
                                            }
                                        });
                                    }
                                    else{
                                        final String finalMessage = message;
                                        confirmation.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                p.dismiss();
                                                all_functions.myDialog("MESSAGE \n"+ finalMessage, confirmation.this);
                                            }
                                        });
                                    }
                                }
                                else{

                                    confirmation.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            p.dismiss();
                                            all_functions.myDialog("ERROR 003"+respons, confirmation.this);
                                        }
                                    });
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                confirmation.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        p.dismiss();
                                        all_functions.myDialog("ERROR 004 \n"+ error.getMessage(), confirmation.this);
                                    }
                                });
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String>  params = new HashMap<String, String>();
                        //Adding parameters
                        params.put("confirmation_code", str_confirmation_code);
                        params.put("email", str_email);
                        return params;
                    }
                };
                //add it to the RequestQueue
                all_functions.requestQueue(confirmation.this).add(postRequest);
            }
            catch (Exception e2){
                confirmation.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        p.dismiss();
                        all_functions.myDialog("Can not connect to the Server!", confirmation.this);
                    }
                });
            }
        }
    };
    /**
     * Returns false when there is no active network at all, else whether that network reports
     * connected.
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
     * Returns true below API 23, or when context or permissions is null; otherwise it returns
     * false at the first permission not granted, e.g. INTERNET granted but ACCESS_NETWORK_STATE
     * denied gives false.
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
}
