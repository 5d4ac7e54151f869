/*
 * Decides at launch between the main screen and a sign-in form. When a saved user id exists it
 * forwards to Main and stops before any layout is set. Otherwise the login button validates email
 * and password, then runs the reusable thread Runnable, which queues a Volley POST built from the
 * str_email and str_password fields. A success reply stores six account values in shared
 * preferences before Main opens. The register and reset links only start other screens; the reset
 * link passes along whatever email is typed.
 */
package com.myapp.ray.CFinder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The launcher. With a saved id it opens Main at once; otherwise the email and password are sent
 * to login.php and, on success, the account details are kept in shared preferences.
 */
public class login extends Activity
{
    /**
     * Built once, when the class loads, from the shared base URL.
     */
    private static String php_url = Phpconfig.url + "login.php";
    /**
     * Set by the login click and read by getParams when Volley builds the body.
     */
    String str_email = "", str_password = "";
    TextView txt_email, txt_password;
    Button btn_login;
    ProgressDialog p;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A non-empty saved id skips the form entirely. The early return matters because none of
        // the views or the dialog below exist on this path.
        if (!all_functions.SaveSharedPreference.getID(this).equals("")) {
            startActivity(new Intent(getApplicationContext(), Main.class));
            finish();
            return;
        }

        setContentView(R.layout.a_login);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Not cancellable by the user, so the response, error and catch paths are what close it.
        p = new ProgressDialog(this);
        p.setMessage("Please wait...");
        p.setCancelable(false);

        txt_email = (TextView) findViewById(R.id.login_email);
        txt_password = (TextView) findViewById(R.id.login_password);
        btn_login = (Button) findViewById(R.id.btnLogin);
        TextView registerScreen = (TextView) findViewById(R.id.link_to_register);
        TextView resetScreen = (TextView) findViewById(R.id.link_to_reset_password);

        btn_login.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View arg0) {
                str_email = txt_email.getText().toString().trim();
                str_password = txt_password.getText().toString().trim();

                // Checks run in order: email, then password, then network, so an empty email is
                // reported even when the password is empty too.
                if(str_email.equals("")) { all_functions.myDialog("Enter Email", login.this); }
                else if(str_password.equals("")) { all_functions.myDialog("Enter Password", login.this); }
                else if (isNetworkConnected()) { p.show(); Thread threa = new Thread(thread); threa.start(); }
                else { all_functions.myDialog("No Internet Connection!", login.this); }
            }
        });

        // Registration opens on top of this screen, which stays in the back stack.
        registerScreen.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View arg0) {
                Intent i = new Intent(getApplicationContext(), register.class);
                startActivity(i);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });

        // The typed email, possibly "", goes to Reset_password as its "email" extra.
        resetScreen.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View arg0) {
                Intent i = new Intent(getApplicationContext(), Reset_password.class);
                i.putExtra("email", txt_email.getText().toString().trim());
                startActivity(i);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
    }

    /**
     * Used only as a Runnable; each valid click runs it on a new Thread, so this field itself is
     * never started.
     */
    Thread thread = new Thread()
    {
        @Override
        public void run() {
            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>()
                        {
                            @Override public void onResponse(String response)
                            {
                                // The guard keeps a second close from happening when the dialog is
                                // already gone.
                                if (p.isShowing()) { p.dismiss(); }
                                try
                                {
                                    JSONObject jsonObj = new JSONObject(response);
                                    String successs = jsonObj.getString("success");
                                    String message = jsonObj.getString("message");

                                    // The flag must be exactly "1"; unlike the other screens it is
                                    // not trimmed or compared without case, so " 1" falls to the
                                    // else branch.
                                    if (successs.equals("1"))
                                    {
                                        // The values are saved one by one; if a later key such as
                                        // "coin_value" is missing, getString throws after the
                                        // earlier ones are stored, and Main is not opened.
                                        all_functions.SaveSharedPreference.setID(login.this, jsonObj.getString("userid"));
                                        all_functions.SaveSharedPreference.setEmail(login.this, jsonObj.getString("email"));
                                        all_functions.SaveSharedPreference.setWalletAddress(login.this, jsonObj.getString("wallet_address"));
                                        all_functions.SaveSharedPreference.setReferralCode(login.this, jsonObj.getString("referral_code"));
                                        all_functions.SaveSharedPreference.setGameBalance(login.this, jsonObj.getString("balance"));
                                        all_functions.SaveSharedPreference.setCoinValue(login.this, jsonObj.getString("coin_value"));

                                        Intent in = new Intent(getApplicationContext(), Main.class);
                                        startActivity(in);
                                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                                        finish();
                                    }
                                    else
                                    {
                                        all_functions.myDialog(message, login.this);
                                    }
                                }
                                catch(Exception es)
                                {
                                    // Parse failures and missing keys show "Error 01" plus the
                                    // exception message.
                                    all_functions.myDialog("Error 01" + es.getMessage(), login.this);
                                    es.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                if (p.isShowing()) { p.dismiss(); }
                                // Volley failures show the error's message under a connection
                                // notice.
                                all_functions.myDialog("Intermitent Connection!\n" + error.getMessage(), login.this);
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        // The POST body holds the trimmed email and password.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("email", str_email);
                        params.put("password", str_password);
                        return params;
                    }
                };
                all_functions.requestQueue(login.this).add(postRequest);
            } catch (final Exception e)
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (p.isShowing()) { p.dismiss(); }
                        all_functions.myDialog("Slow Internet connection!", login.this);
                    }
                });
            }
        }
    };

    /**
     * Counts any active network as available, whether or not it reports itself connected.
     */
    private boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null;
    }
}
