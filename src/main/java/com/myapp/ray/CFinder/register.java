/*
 * Registration screen. onCreate requests network, phone-state and SMS permissions, reads the line
 * number and device id, and wires three click handlers. The register button copies the trimmed
 * form fields into the shared str_* fields and validates them in a fixed order. If a network is
 * present, it shows the progress dialog and starts a worker that queues a Volley POST, whose
 * getParams reads those same fields plus number, imei and versionCode. A JSON reply with success
 * "1" opens the confirmation screen; every other outcome dismisses the dialog and shows a message.
 */
package com.myapp.ray.CFinder;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class register extends Activity
{
    /**
     * Built once at class load by appending the script name to Phpconfig.url.
     */
    private static String php_url = Phpconfig.url + "register.php";
    /**
     * Shared state: the click handler fills the str_* values and getParams reads them when the
     * request body is built. After onCreate, number and imei are never null.
     */
    String str_firstname = "", str_middlename = "", str_lastname = "",
            str_email = "", str_password = "", str_confirm_password = "",
            str_referral_code = "", versionCode = "", number = "", imei = "";
    TextView txt_firstname, txt_middlename, txt_lastname, txt_email,
            txt_passowrd, txt_confirm_password, txt_referral_code, txt_terms;
    Button btn_register;
    ProgressDialog p;
    CheckBox chk_terms;

    /**
     * Suppresses the MissingPermission lint on the TelephonyManager calls below, which sit behind
     * a compound permission condition.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The SDK is initialised with the id from Phpconfig before super.onCreate and
        // setContentView run.
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_register);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        versionCode = Phpconfig.versionCode;

        int PERMISSION_ALL = 1;
        String[] PERMISSIONS = {android.Manifest.permission.ACCESS_NETWORK_STATE,
                                android.Manifest.permission.INTERNET,
                                android.Manifest.permission.READ_PHONE_STATE,
                                android.Manifest.permission.READ_SMS
        };

        // The permission request is asynchronous and the code below runs immediately. On a first
        // launch, the telephony reads can therefore find nothing granted and be skipped.
        if (!hasPermissions(this, PERMISSIONS))
        {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
        // Any exception from the lookup, such as a SecurityException, switches imei to ANDROID_ID
        // and sets number to the literal CATCH.
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Only read the phone details when at least one of the permissions has been granted
            if (!(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS)
                    != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_NUMBERS)
                            != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this,
                                                          android.Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED)) {
                // The block is entered if any one of the three permissions is granted. For
                // example, with only READ_SMS granted it still runs, and getDeviceId may then
                // throw into the catch.
                number = tm.getLine1Number();
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            imei = android.provider.Settings.Secure.getString(getApplicationContext()
                    .getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            number = "CATCH";
        }
        // Both telephony getters can return null. imei becomes NO and number becomes empty, so the
        // request parameters never carry a null from here.
        if(imei==null) { imei = "NO"; } if(number==null) { number = ""; }
        p = new ProgressDialog(this);
        p.setMessage("Please wait...");
        // Not cancelable, so the dialog closes only through the dismiss calls in the response,
        // error and exception paths.
        p.setCancelable(false);

        TextView loginScreen = (TextView) findViewById(R.id.link_to_login);
        txt_firstname = (TextView) findViewById(R.id.reg_firstname);
        txt_middlename= (TextView) findViewById(R.id.reg_middlename);
        txt_lastname = (TextView) findViewById(R.id.reg_lastname);
        txt_email = (TextView) findViewById(R.id.reg_email);
        txt_passowrd = (TextView) findViewById(R.id.reg_password);
        txt_confirm_password = (TextView) findViewById(R.id.reg_confirm_password);
        btn_register = (Button) findViewById(R.id.btnRegister);
        txt_referral_code = (TextView) findViewById(R.id.reg_referrel_code);
        txt_terms = (TextView) findViewById(R.id.txt_terms);
        chk_terms = (CheckBox) findViewById(R.id.chk_terms);


        btn_register.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View arg0) {
                // The fields are re-read on every click, so the shared values match what the
                // worker will send.
                str_firstname = txt_firstname.getText().toString().trim();
                str_middlename= txt_middlename.getText().toString().trim();
                str_lastname = txt_lastname.getText().toString().trim();
                str_password = txt_passowrd.getText().toString().trim();
                str_confirm_password = txt_confirm_password.getText().toString().trim();
                str_email = txt_email.getText().toString().trim();
                str_referral_code = txt_referral_code.getText().toString().trim();
                boolean isChecked = chk_terms.isChecked();

                // Checks stop at the first failure and show a single dialog. Each name must be 2
                // to 15 characters after trimming: "Al" passes, "A" hits the <=1 branch, and a
                // 16-character name hits the >=16 branch. The referral code may be empty. When
                // every check passes and a network exists, the thread field is wrapped as the
                // Runnable of a new Thread, so each valid click starts a fresh thread.
                if(str_firstname.equals("")) { all_functions.myDialog("Enter First name",register.this); }
                else if(str_firstname.length()>=16) { all_functions.myDialog("First Name 15 Max Characters",register.this); }
                else if(str_firstname.length()<=1) { all_functions.myDialog("First Name 2 Min Characters",register.this); }
                else if(str_middlename.equals("")) { all_functions.myDialog("Enter Middle Name",register.this); }
                else if(str_middlename.length()>=16) { all_functions.myDialog("Middle Name 15 Max Characters",register.this); }
                else if(str_middlename.length()<=1) { all_functions.myDialog("Middle Name 2 Min Characters",register.this); }
                else if(str_lastname.equals("")) { all_functions.myDialog("Enter Last Name",register.this); }
                else if(str_lastname.length()>=16) { all_functions.myDialog("Last Name 15 Max Characters",register.this); }
                else if(str_lastname.length()<=1) { all_functions.myDialog("Last Name 2 Min Characters",register.this); }
                else if(!all_functions.isValidEmail(str_email)) { all_functions.myDialog("Enter Valid Email",register.this); }
                else if(str_password.equals("")) { all_functions.myDialog("Enter Password", register.this); }
                else if(!str_password.equals(str_confirm_password)) { all_functions.myDialog("Password Not Matched", register.this); }
                else if(str_email.equals("")) { all_functions.myDialog("Enter Email",register.this); }
                else if(isChecked==false) { all_functions.myDialog("You must read and accept the terms and conditions.",register.this); }
                else if (isNetworkConnected()) { p.show(); Thread threa = new Thread(thread); threa.start(); }
                else
                {
                    // The dialog was not shown on this path, so the isShowing guard skips the
                    // dismiss.
                    if (p.isShowing()) { p.dismiss(); }
                    all_functions.myDialog("No Internet Connection!", register.this);
                }
            }
        });

        txt_terms.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v) {
                Intent myIntent = new Intent(register.this, Terms_and_Conditions.class);
                startActivity(myIntent);
            }
        });

        loginScreen.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View arg0) {
                // finish removes this screen, so Back from login does not return here.
                Intent i = new Intent(getApplicationContext(), login.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Used only as a Runnable. run builds and enqueues the request and then returns, and Volley
     * delivers the listener callbacks later.
     */
    Thread thread = new Thread()
    {
        @Override
        public void run() {
            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>()
                        {
                            String respons;
                            @Override public void onResponse(String response)
                            {
                                if (response != null) {
                                    try
                                    {
                                        JSONObject jsonObj = new JSONObject(response);
                                        // getString throws when success, message or confirmation
                                        // is missing. For example, {"success":"0","message":"x"}
                                        // with no confirmation key ends in the Error 01 dialog
                                        // instead of showing x.
                                        String successs = jsonObj.getString("success");
                                        String message = jsonObj.getString("message");
                                        String confirmation_code = jsonObj.getString("confirmation");

                                        if (successs.equals("1"))
                                        {
                                            // Copied into a final local so the anonymous Runnable
                                            // can capture it.
                                            final String finalConfirmation_code = confirmation_code;
                                            runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run() {
                                                    if (p.isShowing()) { p.dismiss(); }
                                                    Intent in = new Intent(getApplicationContext(), confirmation.class);
                                                    // The confirmation screen receives the server's code
                                                    // and the trimmed email. This activity is not
                                                    // finished, so Back returns to the filled form.
                                                    in.putExtra("confirmation",finalConfirmation_code );
                                                    in.putExtra("email",str_email );
                                                    startActivity(in);
                                                }
                                            });
                                        }
                                        else
                                        {
                                            // This branch touches the dialog directly rather than
                                            // through runOnUiThread. Volley invokes onResponse on
                                            // the main thread.
                                            if (p.isShowing()) { p.dismiss(); }
                                            all_functions.myDialog(message,register.this);
                                        }
                                    }
                                    catch(final Exception es)
                                    {
                                        runOnUiThread(new Runnable()
                                        {
                                            public void run()
                                            {
                                                if (p.isShowing()) { p.dismiss(); }
                                                // The exception message is appended straight after
                                                // Error 01 with no separator.
                                                all_functions.myDialog("Error 01" + es.getMessage(), register.this);
                                            }
                                        });
                                        es.printStackTrace();
                                    }
                                }
                                else
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            if (p.isShowing()) { p.dismiss(); }
                                            all_functions.myDialog("Try Again", register.this);
                                        }
                                    });
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                // error.getMessage can be null, in which case string concatenation
                                // shows the word null in the dialog.
                                error.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (p.isShowing()) { p.dismiss(); }
                                        all_functions.myDialog("Intermitent Connection!\n" + error.getMessage(), register.this);
                                    }
                                });
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls this while encoding the body, so the shared fields are read
                        // at that moment, not when the worker thread started.
                        Map<String, String> params = new HashMap<String, String>();
                        // Null or empty device values go out as empty strings. Because onCreate
                        // already replaced nulls, this mainly affects an empty number.
                        if(imei == null || imei.isEmpty()) { imei = ""; }
                        if(number == null || number.isEmpty()) { number = ""; }
                        params.put("firstname", str_firstname);
                        params.put("middlename", str_middlename);
                        params.put("lastname", str_lastname);
                        params.put("email", str_email);
                        params.put("password", str_password);
                        params.put("referral_code", str_referral_code);
                        params.put("number", number);
                        params.put("versionCode", versionCode);
                        params.put("imei", imei);
                        return params;
                    }
                };
                // add only enqueues the request and returns. The network call and the listener
                // callbacks happen afterwards.
                all_functions.requestQueue(register.this).add(postRequest);
            } catch (final Exception e)
            {
                // Reached only if building or enqueuing the request throws. Network failures go to
                // the error listener instead.
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (p.isShowing()) { p.dismiss(); }
                        all_functions.myDialog("Slow Internet connection!", register.this);
                    }
                });
            }
        }
    };

    /**
     * The result depends only on whether getActiveNetworkInfo returns a network; its connection
     * state is not inspected.
     */
    private boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null;
    }

    /**
     * Returns false at the first permission that is not granted. Below API 23, permissions are
     * granted at install, so it returns true without checking. It also returns true for a null
     * context, a null array or an empty list.
     */
    public static boolean hasPermissions(Context context, String... permissions)
    {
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
