/*
 * Lets a newly registered user confirm an email address by typing a code, or ask the server to
 * resend that code. onCreate reads the email and an expected code from the launching Intent and
 * wires two buttons. After a network check, each button shows one shared blocking progress dialog
 * and starts a background thread that queues a Volley POST. A confirm reply either shows an error
 * dialog or, on success "1", stores the returned user id and moves to the login screen after a
 * short pause. A resend reply only shows the server's message, and every reply and error path
 * dismisses the same progress dialog.
 */
package com.myapp.ray.CFinder;

import android.Manifest;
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

public class Confirm_Email extends AppCompatActivity {

    Button btn_confirm, btn_resend_email;

    TextView view_code;

    String str_confirmation_code = "", str_email = "";

    EditText txt_code;

    ProgressDialog p;

    /**
     * Both endpoints are built once from the shared base URL when the class loads; the confirm
     * request goes to the first and the resend request to the second.
     */
    private static String php_url = Phpconfig.url + "email_confirmation.php";
    private static String php_url2 = Phpconfig.url + "resendConfirmationCode.php";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_confirm__email);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        view_code = (TextView) findViewById(R.id.view_confirmation);
        txt_code = (EditText) findViewById(R.id.txt_confirmation);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_resend_email = (Button) findViewById(R.id.btn_resend_email);

        // The permission request is made only when hasPermissions reports a missing grant, and
        // onCreate goes on wiring the buttons without waiting for the user's answer.
        int PERMISSION_ALL = 1;
        String[] PERMISSIONS = {
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET
        };

        if(!hasPermissions(this, PERMISSIONS)){
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

        // One non-cancelable dialog is shared by both buttons and all reply handlers, so each
        // handler has to dismiss it or the screen stays blocked.
        p = new ProgressDialog(Confirm_Email.this);
        p.setMessage("Please wait...");
        p.setCancelable(false);

        // Either extra is null if the launcher did not put it; str_email is sent in both requests,
        // while str_confirmation_code is sent only by the resend request.
        Intent i = getIntent();
        str_confirmation_code = i.getStringExtra("confirmation");
        str_email = i.getStringExtra("email");

        view_code.setText("Confirmation Code : ");

        setTitle("Confirmation".toUpperCase());

        txt_code.setText("");

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is used here only for the empty check; getParams reads and
                // trims the field again when the request body is built.
                String txt_confirmation_code = txt_code.getText().toString().trim();
                if(txt_confirmation_code.isEmpty()){
                    all_functions.myDialog("Invalid Confirmation Code!", Confirm_Email.this);
                }else{
                    if(isNetworkConnected()){
                        p.show();
                        // The field thread is used only as a Runnable, and a fresh Thread wraps it
                        // on each click so the request can be sent again; calling start twice on
                        // one Thread object would throw IllegalThreadStateException.
                        Thread threa = new Thread(thread);
                        threa.start();
                    }else{
                        all_functions.myDialog("No Internet Connection!", Confirm_Email.this);
                    }
                }
            }
        });

        btn_resend_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkConnected()){
                    p.show();
                    Thread threa2 = new Thread(thread2);
                    threa2.start();
                }else{
                    all_functions.myDialog("No Internet Connection!", Confirm_Email.this);
                }
            }
        });
    }

    /**
     * Runs off the UI thread, builds the confirm POST and hands it to the shared request queue;
     * the listeners touch views and the dialog through runOnUiThread.
     */
    Thread thread = new Thread(){
        @Override
        public void run() {
            try{
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {
                                // response
                                if(response != null){
                                    String successs = "";
                                    String message = "";
                                    String confirmed = "";
                                    String userid = "";
                                    try{
                                        // Keys are read in the order success, message, confirmed,
                                        // userid, and getString throws at the first missing key,
                                        // which leaves that key and every later one at the empty
                                        // string and replaces message with the exception text. For
                                        // example, a reply without success keeps successs empty
                                        // and lands in the failure branch.
                                        JSONObject jsonObj = new JSONObject(response);
                                        successs = jsonObj.getString("success");
                                        message = jsonObj.getString("message");
                                        confirmed = jsonObj.getString("confirmed");
                                        userid = jsonObj.getString("userid");
                                    }catch(JSONException e){
                                        message = e.getMessage().toString();
                                    }

                                    System.out.println("Pumasok sa " + response);

                                    // Only a success value of "1", ignoring case and surrounding
                                    // spaces, counts as confirmed; anything else, including an
                                    // empty value left by a failed parse, shows the message
                                    // instead.
                                    if(successs.trim().equalsIgnoreCase("1")){
                                        // Copied to a final local so the nested Runnables can
                                        // capture it.
                                        final String finalUserid = userid;
                                        Confirm_Email.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                p.dismiss();
                                                all_functions.myDialog("CONFIRMED!", Confirm_Email.this);
                                                // The pause runs on another new thread, so the
                                                // CONFIRMED dialog stays visible for 1.5 seconds
                                                // without blocking the UI thread.
                                                Thread thread = new Thread(){
                                                    @Override
                                                    public void run() {

                                                        try{
                                                            sleep(1500);

                                                            // Connectivity is checked again after the pause; if
                                                            // the network has dropped, NoInternet is opened and
                                                            // this screen is not finished.
                                                            if(isNetworkConnected()){
                                                                Confirm_Email.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        p.dismiss();
                                                                        // The trimmed user id is saved first, then
                                                                        // clearSession runs and login opens, and finish
                                                                        // removes this screen so Back does not return to it.
                                                                        all_functions.SaveSharedPreference.setID(Confirm_Email.this, finalUserid.trim());
                                                                        Intent in = new Intent(getApplicationContext(), login.class);
                                                                        all_functions.SaveSharedPreference.clearSession(Confirm_Email.this);
                                                                        startActivity(in);
                                                                        finish();
                                                                    }
                                                                });
                                                            }else{
                                                                startActivity(new Intent(getApplicationContext(), NoInternet.class));
                                                            }
                                                        }catch(final InterruptedException e){
                                                            Confirm_Email.this.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    p.dismiss();
                                                                    all_functions.myDialog("Error 001: \n" + e.getMessage(), Confirm_Email.this);
                                                                }
                                                            });
                                                        }
                                                    }
                                                };
                                                thread.start();
                                            }
                                        });

                                    }else{
                                        // Covers a server-side failure and a parse failure alike;
                                        // the text shown is either the server's message or the
                                        // JSON exception text.
                                        final String finalMessage = message;
                                        Confirm_Email.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                p.dismiss();
                                                all_functions.myDialog("MESSAGE\n" + finalMessage, Confirm_Email.this);
                                            }
                                        });
                                    }

                                }else{
                                    Confirm_Email.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            p.dismiss();
                                            all_functions.myDialog("ERROR 003" + response, Confirm_Email.this);
                                        }
                                    });
                                }
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Confirm_Email.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        p.dismiss();
                                        all_functions.myDialog("ERROR 004 \n" + error.getMessage(), Confirm_Email.this);
                                    }
                                });
                            }
                        }
                ) {

                    // The POST body holds the code currently in the input box, not the one from
                    // the Intent, plus the email from the Intent.
                    @Override
                    protected Map<String, String> getParams()
                    {
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("confirmation_code", txt_code.getText().toString().trim());
                        params.put("email", str_email);
                        return params;
                    }

                };

                all_functions.requestQueue(Confirm_Email.this).add(postRequest);
            }catch(Exception e){
                Confirm_Email.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        p.dismiss();
                        all_functions.myDialog("Can not connect to the Server!", Confirm_Email.this);
                    }
                });
            }
        }
    };


    /**
     * Same pattern as thread but for the resend endpoint; the reply carries only success and
     * message, and both outcomes just show text.
     */
    Thread thread2 = new Thread(){
        @Override
        public void run() {
            try{
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url2,
                        new Response.Listener<String>()
                        {
                            String respons;
                            @Override
                            public void onResponse(String response)
                            {
                                // response
                                if(response != null){
                                    String successs = "";
                                    String message = "";
                                    try{
                                        // A missing key replaces message with "0001", the raw
                                        // reply and the exception text, while successs keeps
                                        // whatever was read before the throw.
                                        JSONObject jsonObj = new JSONObject(response);
                                        successs = jsonObj.getString("success");
                                        message = jsonObj.getString("message");
                                    }catch(JSONException e){
                                        message = "0001" + response + e.getMessage().toString();
                                    }

                                    // On success the server's message is shown as it is; any other
                                    // value shows it with a "MESSAGE" prefix.
                                    if(successs.trim().equalsIgnoreCase("1")){
                                        final String finalMessage1 = message;
                                        Confirm_Email.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                p.dismiss();
                                                all_functions.myDialog(finalMessage1, Confirm_Email.this);
                                            }
                                        });
                                    }else{
                                        final String finalMessage = message;
                                        Confirm_Email.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                p.dismiss();
                                                all_functions.myDialog("MESSAGE \n" + finalMessage, Confirm_Email.this);
                                            }
                                        });
                                    }

                                }else{
                                    Confirm_Email.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            p.dismiss();
                                            all_functions.myDialog("ERROR 003" + respons, Confirm_Email.this);
                                        }
                                    });
                                }
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Confirm_Email.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        p.dismiss();
                                        all_functions.myDialog("ERROR 004 \n" + error.getMessage(), Confirm_Email.this);
                                    }
                                });
                            }
                        }
                ) {

                    @Override
                    protected Map<String, String> getParams()
                    {
                        // The resend body uses the code passed in the Intent, together with the
                        // email, rather than anything the user typed.
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("confirmation_code", str_confirmation_code);
                        params.put("email", str_email);
                        return params;
                    }

                };

                all_functions.requestQueue(Confirm_Email.this).add(postRequest);
            }catch(Exception e){
                Confirm_Email.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        p.dismiss();
                        all_functions.myDialog("Can not connect to the Server!", Confirm_Email.this);
                    }
                });
            }
        }
    };

    /**
     * Returns false when there is no active network at all, otherwise whether the active network
     * is connected; both buttons and the post-confirmation step call it before going on.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        }
        return ni.isConnected();
    }

    /**
     * Returns true without checking anything below Android M, or when context or permissions is
     * null; otherwise it returns false at the first permission not granted. An empty array skips
     * the loop and returns true.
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
