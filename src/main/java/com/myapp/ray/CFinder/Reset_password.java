/*
 * Walks a user through email verification for a password reset using two panels: an email form
 * first, then a code form that appears once the server accepts the email. Each button checks its
 * input and the connection, shows the shared progress dialog, and runs one of three Thread fields
 * as a Runnable on a new thread; that run only builds a Volley POST and queues it. Replies are
 * JSON with a "success" flag, and each outcome dismisses the dialog on the UI thread and shows a
 * message. The code returned by the send step is kept for resends, str_email is shared by all
 * three requests, and a confirmed code leads to ResetPasswordEntry with the user id.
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Reset_password extends AppCompatActivity {
    /**
     * Endpoints for checking an entered code, resending the code and sending the first code, each
     * appended to Phpconfig.url once when the class loads.
     */
    private static String php_url = Phpconfig.url + "email_confirmation.php";
    private static String php_url2 = Phpconfig.url + "resendResetPasswordConfirmationCode.php";
    private static String php_url3 = Phpconfig.url + "sendconfirmation.php";

    EditText txt_code, txt_email;
    Button btn_confirm, btn_resend_email, btn_send_email;
    TextView view_code, view_check_email, view_email;
    ProgressDialog p;




    /**
     * Code returned by a successful send step and posted back by the resend request; it stays
     * empty until a send succeeds.
     */
    String str_confirmation_code = "";
    /**
     * Email shared by all three requests: it starts from the launching intent and is then replaced
     * by the email field's text each time Send is pressed.
     */
    String str_email = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_reset_password);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        view_code = (TextView) findViewById(R.id.view_confirmation);
        view_check_email = (TextView) findViewById(R.id.view_check_email);
        view_email = (TextView) findViewById(R.id.view_email);
        txt_code = (EditText) findViewById(R.id.txt_confirmation);
        txt_email = (EditText) findViewById(R.id.txt_email);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_resend_email = (Button) findViewById(R.id.btn_resend_email);
        btn_send_email = (Button) findViewById(R.id.btn_send_email);



        // The request is made only when hasPermissions reports that at least one of these is not
        // granted; request code 1 is what the system hands back with the result.
        int PERMISSION_ALL = 1;
        String[] PERMISSIONS = {android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.INTERNET};
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }


        //Setting Progress Dialog
        p = new ProgressDialog(this);
        // The dialog can't be cancelled, so it stays up until a callback dismisses it; every
        // response, error and exception path below calls p.dismiss().
        p.setMessage("Please wait...");
        p.setCancelable(false);



        // The activity starts on the email panel, with all code-entry views hidden until the send
        // step succeeds.
        view_code.setVisibility(View.GONE);
        txt_code.setVisibility(View.GONE);
        btn_confirm.setVisibility(View.GONE);
        btn_resend_email.setVisibility(View.GONE);
        view_check_email.setVisibility(View.GONE);




        // Prefills the email field from the "email" extra, so the user can usually just press
        // Send.
        str_email = getIntent().getStringExtra("email");
        view_code.setText("Verification Code : ");
        setTitle("Verification".toUpperCase());
        txt_code.setText("");
        txt_email.setText(str_email);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The code is read here only to check it is not blank; getParams reads the field
                // again when the request is built.
                String txt_confirmation_code = txt_code.getText().toString().trim();

                // Whitespace counts as empty after trim, e.g. "   " becomes "" and shows the
                // invalid-code dialog without any request.
                if (txt_confirmation_code.isEmpty()) {
                    all_functions.myDialog("Invalid Verification Code!", Reset_password.this);
                } else {
                    if (isNetworkConnected()) {
                        p.show();
                        // Wrapping the field in a new Thread runs the field's run() on a fresh
                        // thread for each press. The field itself is never started, so it can be
                        // reused on every click.
                        Thread threa = new Thread(thread);
                        threa.start();
                    } else {
                        all_functions.myDialog("No Internet Connection!", Reset_password.this);
                    }
                }
            }
        });

        // Resend needs no input, because it posts the stored code and str_email from the earlier
        // send.
        btn_resend_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkConnected()) {
                    p.show();
                    Thread threa2 = new Thread(thread2);
                    threa2.start();
                } else {
                    all_functions.myDialog("No Internet Connection!", Reset_password.this);
                }
            }
        });


        btn_send_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = txt_email.getText().toString().trim();
                // str_email is assigned before the empty check, so even a rejected blank entry
                // replaces the email later requests would send.
                str_email = email;
                // Because the text was trimmed, this matches blank or whitespace-only input.
                if (email.equalsIgnoreCase("")) {
                    all_functions.myDialog("Enter Your Email", Reset_password.this);
                } else {
                    if (isNetworkConnected()) {
                        p.show();
                        Thread threa3 = new Thread(thread3);
                        threa3.start();
                    } else {
                        all_functions.myDialog("No Internet Connection!", Reset_password.this);
                    }
                }
            }
        });




    }



    //Thread for checking an email
    Thread thread = new Thread() {
        // Posts the typed code and str_email to the confirmation endpoint. On a success reply it
        // opens the password entry screen after a short pause; otherwise it shows the server or
        // error message.
        public void run() {
            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (response != null) {
                                    String success = "", message = "", getuserid = "";
                                    try {

                                        // The keys are read in order and success is assigned
                                        // first. A reply with "success":"1" but no "confirmed" or
                                        // "userid" still takes the success path, with message set
                                        // to the exception text and getuserid left as "".
                                        JSONObject jsonObj = new JSONObject(response);
                                        success = jsonObj.getString("success");
                                        message = jsonObj.getString("message");
                                        // The value is discarded, so this call only makes parsing
                                        // fail when the key is absent.
                                        jsonObj.getString("confirmed");
                                        getuserid = jsonObj.getString("userid");

                                    } catch (JSONException e) {
                                        // If the body isn't JSON at all, success stays "" and the
                                        // failure branch shows this exception message.
                                        message = e.getMessage().toString();

                                    }
                                    System.out.println("Pumasok sa " + response);
                                    // The check accepts only "1" after trimming, so " 1 " passes
                                    // and "true" or "0" show the server message instead.
                                    if (success.trim().equalsIgnoreCase("1")) {



                                        final String finalUserid = getuserid;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                p.dismiss();
                                                all_functions.myDialog("VERIFIED!", Reset_password.this);

                                                // This local thread shadows the field of the same
                                                // name. It waits off the UI thread so the VERIFIED
                                                // dialog stays visible before the screen changes.
                                                final Thread thread = new Thread(){
                                                    @Override
                                                    public void run() {
                                                        try{
                                                            sleep(1500);
                                                            // Connectivity is checked again after the pause; if
                                                            // it has dropped, NoInternet opens on top without
                                                            // finishing this activity.
                                                            if (isNetworkConnected()){
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        p.dismiss();
                                                                        // The saved session is cleared before the user is
                                                                        // moved on to set a new password.
                                                                        all_functions.SaveSharedPreference.clearSession(Reset_password.this);

                                                                        Intent in = new Intent(getApplicationContext(),ResetPasswordEntry.class);
                                                                        // The user id from the reply is passed trimmed, and
                                                                        // finish() below keeps Back from returning to this
                                                                        // verification screen.
                                                                        in.putExtra("userid",finalUserid.trim());
                                                                        startActivity(in);
                                                                        finish();
                                                                    }
                                                                });
                                                            }else{
                                                                startActivity(new Intent(getApplicationContext(),NoInternet.class));
                                                            }


                                                        }catch (InterruptedException e){
                                                            // An interrupted sleep shows error 001 and the
                                                            // redirect is skipped.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    p.dismiss();
                                                                    all_functions.myDialog("Error 001: \n"+ e.getMessage(), Reset_password.this);
                                                                }
                                                            });
                                                        }
                                                    }
                                                };
                                                thread.start();

                                            }
                                        });

                                    } else {

                                        final String finalMessage = message;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                p.dismiss();
                                                all_functions.myDialog("MESSAGE\n" + finalMessage, Reset_password.this);
                                            }
                                        });
                                    }

                                } else {

                                    // This runs only when the response is null, so the dialog text
                                    // reads "ERROR 003null".
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            p.dismiss();
                                            all_functions.myDialog("ERROR 003" + response, Reset_password.this);
                                        }
                                    });

                                }

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures arrive here rather than in the catch below; a
                        // null Volley message is shown as "null".
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                p.dismiss();
                                all_functions.myDialog("ERROR 004 \n" + error.getMessage(), Reset_password.this);
                            }
                        });

                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls getParams when it encodes the body, so the code field and
                        // str_email are read at send time, not at click time.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("confirmation_code", txt_code.getText().toString().trim());
                        params.put("email", str_email);



                        return params;
                    }

                };
                // The request goes on the queue returned by all_functions.requestQueue.
                RequestQueue requestQueue = all_functions.requestQueue(Reset_password.this);
                requestQueue.add(postRequest);
            } catch (Exception e1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        p.dismiss();
                        all_functions.myDialog("Can not connect to the Server!", Reset_password.this);
                    }
                });


            }

        }
    };
    Thread thread2 = new Thread() {
        // Asks the server to resend the code, posting the stored str_confirmation_code with
        // str_email. The server's message is shown plainly on success and prefixed with "MESSAGE"
        // otherwise.
        public void run() {
            try {
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url2,
                        new Response.Listener<String>() {
                            String respons;

                            @Override
                            public void onResponse(String response) {
                                if (response != null) {
                                    String success = "", message = "";
                                    try {

                                        JSONObject jsonObj = new JSONObject(response);
                                        success = jsonObj.getString("success");
                                        message = jsonObj.getString("message");

                                    } catch (JSONException e) {
                                        // On a parse failure success keeps whatever was set before
                                        // the error. The message becomes "0001" followed by the
                                        // raw body and the parser's text, e.g. "0001<html>..." for
                                        // an HTML error page.
                                        message = "0001" + response + e.getMessage().toString();

                                    }
                                    if (success.trim().equalsIgnoreCase("1")) {

                                        final String finalMessage1 = message;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                p.dismiss();
                                                all_functions.myDialog(finalMessage1, Reset_password.this);
                                            }
                                        });


                                    } else {

                                        final String finalMessage = message;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                p.dismiss();
                                                all_functions.myDialog("MESSAGE \n" + finalMessage, Reset_password.this);
                                            }
                                        });
                                    }

                                } else {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            p.dismiss();
                                            all_functions.myDialog("ERROR 003" + respons, Reset_password.this);
                                        }
                                    });

                                }

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                p.dismiss();
                                all_functions.myDialog("ERROR 004 \n" + error.getMessage(), Reset_password.this);
                            }
                        });

                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // The resend button becomes visible only after a successful send, which is
                        // also where this field gets its value.
                        params.put("confirmation_code", str_confirmation_code);
                        params.put("email", str_email);



                        return params;
                    }

                };
                RequestQueue requestQueue = all_functions.requestQueue(Reset_password.this);
                requestQueue.add(postRequest);
            } catch (Exception e1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        p.dismiss();
                        all_functions.myDialog("Can not connect to the Server!", Reset_password.this);
                    }
                });


            }

        }
    };
    Thread thread3 = new Thread() {
        // Posts only the email to the send endpoint. On success it keeps the returned code and
        // swaps the email panel for the code panel.
        public void run() {
            try {

                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url3,
                        new Response.Listener<String>() {
                            String respons;

                            @Override
                            public void onResponse(String response) {
                                if (response != null) {
                                    String success = "", message = "", confirmation_code = "";
                                    try {

                                        JSONObject jsonObj = new JSONObject(response);
                                        success = jsonObj.getString("success");
                                        message = jsonObj.getString("message");
                                        // "confirmation" holds the code kept for resends. "userid"
                                        // is only checked for presence: if it is missing, success
                                        // and the code are already set, so the panel still
                                        // switches.
                                        confirmation_code = jsonObj.getString("confirmation");
                                        jsonObj.getString("userid");

                                    } catch (JSONException e) {
                                        message = "0001" + response + e.getMessage().toString();

                                    }
                                    if (success.trim().equalsIgnoreCase("1")) {

                                        // The field is written from the response callback and read
                                        // later by thread2's getParams when a resend is built.
                                        str_confirmation_code = confirmation_code;
                                        final String finalMessage1 = message;

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                p.dismiss();

                                                // The email views are hidden and the code views
                                                // shown, which also makes Confirm and Resend
                                                // reachable for the first time.
                                                view_email.setVisibility(View.GONE);
                                                txt_email.setVisibility(View.GONE);
                                                btn_send_email.setVisibility(View.GONE);

                                                view_code.setVisibility(View.VISIBLE);
                                                txt_code.setVisibility(View.VISIBLE);
                                                btn_confirm.setVisibility(View.VISIBLE);
                                                btn_resend_email.setVisibility(View.VISIBLE);
                                                view_check_email.setVisibility(View.VISIBLE);



                                                all_functions.myDialog(finalMessage1, Reset_password.this);
                                            }
                                        });


                                    } else {

                                        final String finalMessage = message;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                p.dismiss();
                                                all_functions.myDialog("MESSAGE \n" + finalMessage, Reset_password.this);
                                            }
                                        });
                                    }

                                } else {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            p.dismiss();
                                            all_functions.myDialog("ERROR 003" + respons, Reset_password.this);
                                        }
                                    });

                                }

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                p.dismiss();
                                all_functions.myDialog("ERROR 004 \n" + error.getMessage(), Reset_password.this);
                            }
                        });

                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // Only the email is sent, because no code exists yet at this step.
                        params.put("email", str_email);



                        return params;
                    }

                };
                RequestQueue requestQueue = all_functions.requestQueue(Reset_password.this);
                requestQueue.add(postRequest);
            } catch (Exception e1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        p.dismiss();
                        all_functions.myDialog("Can not connect to the Server!", Reset_password.this);
                    }
                });


            }

        }
    };

    /**
     * Returns false when there is no active network at all; otherwise it returns whether that
     * network reports connected.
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
     * Returns true below API 23 or when context or permissions is null, because the check is
     * skipped then. Otherwise it returns false at the first permission not granted, e.g. INTERNET
     * granted with ACCESS_NETWORK_STATE denied gives false.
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
