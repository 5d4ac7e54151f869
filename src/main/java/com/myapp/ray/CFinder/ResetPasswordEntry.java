/*
 * Takes a new password twice, checks the two entries locally, and posts it with the user id from
 * the launching intent to the reset script. The button handler validates and then runs the
 * reusable thread Runnable on a new Thread; that Runnable queues a Volley POST whose body is
 * filled from the str_userid and str_password fields. On a success flag the login screen opens and
 * this one finishes; every other outcome dismisses the wait dialog and shows a message.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by Reset_password after the emailed code is verified. The new password is sent with the
 * "userid" extra to resetPassword.php; on success the login screen opens.
 */
public class ResetPasswordEntry extends AppCompatActivity {
    /**
     * Built once, when the class loads, from the shared base URL.
     */
    private static String php_url = Phpconfig.url + "resetPassword.php";

    EditText txt_new_password, txt_confirm_password;
    Button btn_save_password;
    ProgressDialog p;

    /**
     * Set from the "userid" extra in onCreate; getStringExtra gives null when the extra is absent.
     */
    String str_userid = "";
    /**
     * Written by the click handler and read later by getParams, so the request sends the value
     * held when Volley builds the body.
     */
    String str_password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_reset_password_entry);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The title is shown upper-cased, as "RESET PASSWORD".
        setTitle("Reset Password".toUpperCase());

        txt_new_password = (EditText) findViewById(R.id.txt_new_password);
        txt_confirm_password = (EditText) findViewById(R.id.txt_confirm_password);
        btn_save_password = (Button) findViewById(R.id.btn_save_password);

        p = new ProgressDialog(this);
        p.setMessage("Please wait...");
        p.setCancelable(false);

        str_userid = getIntent().getStringExtra("userid");

        btn_save_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so "  abc " and "abc" match and "abc" is what gets
                // sent.
                str_password = txt_new_password.getText().toString().trim();
                String str_confirm_password = txt_confirm_password.getText().toString().trim();

                // The checks run in order: emptiness first, then match, then network. Two empty
                // fields therefore give "Enter New Password", never "Password not matched".
                if (str_password.equals("")) {
                    all_functions.myDialog("Enter New Password", ResetPasswordEntry.this);
                } else if (!str_password.equals(str_confirm_password)) {
                    all_functions.myDialog("Password not matched", ResetPasswordEntry.this);
                } else if (isNetworkConnected()) {
                    p.show();
                    // The thread field is only used as a Runnable; each valid click wraps it in a
                    // fresh Thread, so repeated clicks can each send a request.
                    Thread threa = new Thread(thread);
                    threa.start();
                } else {
                    all_functions.myDialog("No Internet Connection!", ResetPasswordEntry.this);
                }
            }
        });
    }

    /**
     * Runs off the UI thread only to create and queue the request; the listeners below handle the
     * reply.
     */
    Thread thread = new Thread() {
        public void run() {
            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Both default to "", so if parsing fails the success test below
                                // is false and the else branch shows the error text.
                                String success = "", message = "";
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    success = jsonObj.getString("success");
                                    message = jsonObj.getString("message");
                                } catch (JSONException e) {
                                    // The dialog then shows "0001", the raw response and the
                                    // parser's message run together.
                                    message = "0001" + response + e.getMessage();
                                }
                                // The dialog is closed before branching, so both outcomes leave it
                                // dismissed.
                                p.dismiss();
                                if (success.trim().equalsIgnoreCase("1")) {
                                    // Success returns the user to sign in with the new password
                                    // and removes this screen from the back stack.
                                    Intent in = new Intent(getApplicationContext(), login.class);
                                    startActivity(in);
                                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                                    finish();
                                } else {
                                    all_functions.myDialog("MESSAGE\n" + message, ResetPasswordEntry.this);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        p.dismiss();
                        // Volley failures show "ERROR 004" followed by the error's message.
                        all_functions.myDialog("ERROR 004 \n" + error.getMessage(), ResetPasswordEntry.this);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // The body sends the user id and the trimmed new password.
                        params.put("userid", str_userid);
                        params.put("password", str_password);
                        return params;
                    }
                };
                RequestQueue requestQueue = all_functions.requestQueue(ResetPasswordEntry.this);
                requestQueue.add(postRequest);
            } catch (Exception e1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        p.dismiss();
                        all_functions.myDialog("Can not connect to the Server!", ResetPasswordEntry.this);
                    }
                });
            }
        }
    };

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }
}
