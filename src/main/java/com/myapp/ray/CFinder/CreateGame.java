/*
 * Lets a user post a guessing game paid from a stored game balance. Picking a prize radio button
 * subtracts a fixed posting fee from the saved balance and shows three figures: how many players
 * that prize can pay for, the resulting deal total and a per-prize fee. The post button reads
 * those displayed figures back as strings and uses a helper thread to execute GetContacts on the
 * UI thread, which queues a Volley POST. On success the new balance from the server replaces both
 * the saved preference and the in-memory balance that the next calculation uses.
 */
package com.myapp.ray.CFinder;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateGame extends AppCompatActivity {

    RadioGroup radioGroup;
    RadioButton radioButton;
    Button btn_post;
    Dialog dialog;
    TextView txt_game_pay, txt_total_players, txt_total_deal;
    /**
     * Balance as stored in preferences; it is parsed again on each radio change and sent unchanged
     * as total_balance.
     */
    String total_balance_str = "0";
    int total_balance = 0;
    /**
     * Subtracted from the balance before dividing by the prize, so only what remains after posting
     * funds the players.
     */
    int post_fee = 200;
    int prize = 0;
    int fee = 0;
    int number_of_players = 0;
    String userid = "";
    /**
     * Snapshots of the chosen prize and the three displayed figures, taken on each post click and
     * read later by getParams.
     */
    String str_prize = "",
            str_number_of_player = "",
            str_deal = "",
            str_game_fee = "";
    private ProgressDialog p;

    private static String php_url = Phpconfig.url + "saveGuessingGame.php";
    private static final String TAG_TABLE = "guessing_game";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_create_game);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Guessing Game (Free Trial)");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        btn_post = (Button)findViewById(R.id.btn_post);
        txt_game_pay = (TextView)findViewById(R.id.txt_game_pay);
        txt_total_players = (TextView)findViewById(R.id.txt_total_players);
        txt_total_deal = (TextView)findViewById(R.id.txt_total_deal);

        // Both values are read once at creation; after a successful post only total_balance_str is
        // refreshed, from the server reply.
        total_balance_str = all_functions.SaveSharedPreference.getGameBalance(CreateGame.this);
        userid = all_functions.SaveSharedPreference.getID(CreateGame.this);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest6 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest6);

        p = new ProgressDialog(CreateGame.this);
        p.setMessage("Please wait...");
        p.setCancelable(false);

        btn_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog is shown before any check, so every early exit below has to dismiss
                // it.
                p.show();

                int selectedId = radioGroup.getCheckedRadioButtonId();
                // With nothing checked the id is -1 and findViewById returns null, so the user is
                // asked to choose a prize and nothing is sent.
                radioButton = (RadioButton) findViewById(selectedId);
                if (radioButton == null) {
                    p.dismiss();
                    all_functions.myDialog("Choose a prize", CreateGame.this);
                    return;
                }

                str_prize = radioButton.getText().toString().trim();
                // The posted values are whatever the text views show, so when the balance cannot
                // cover the prize the request carries "0" players, deal and fee.
                str_number_of_player = txt_total_players.getText().toString().trim();
                str_deal = txt_total_deal.getText().toString().trim();
                str_game_fee = txt_game_pay.getText().toString().trim();

                if(isNetworkConnected()){
                    // This thread only posts back to the UI thread to execute GetContacts, because
                    // an AsyncTask has to be started from the UI thread; the catch covers
                    // exceptions thrown while posting the Runnable, not those thrown inside it.
                    Thread threa = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try{
                                Log.d(all_functions.LOG_ID(), "Sucess");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new GetContacts().execute();
                                    }
                                });

                            }catch(Exception e){
                                e.printStackTrace();
                                Log.e(all_functions.LOG_ID(), "fail" + e.toString());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(p.isShowing()){
                                            p.dismiss();
                                        }
                                        all_functions.myDialog("Try Again ", CreateGame.this);
                                    }
                                });
                            }
                        }
                    };
                    threa.start();
                }else{
                    if(p.isShowing()){
                        p.dismiss();
                    }
                    all_functions.myDialog("No Internet Connection! ", CreateGame.this);
                }
            }
        });


        // Recomputes the preview from scratch on each change, so the posting fee is subtracted
        // from a freshly parsed balance rather than from the previous result.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                try{
                    total_balance = Integer.parseInt(total_balance_str);
                    radioButton = (RadioButton) findViewById(checkedId);
                    // The prize is the radio button's label parsed as an integer; a non-numeric
                    // label, a non-numeric balance or a label of 0 throws, and the error is shown
                    // as a toast.
                    prize = Integer.parseInt((String) radioButton.getText());
                    // The fee depends only on which of the four buttons is checked; an id outside
                    // these cases keeps the previous fee.
                    switch(checkedId) {
                        case R.id.radioButton20 :
                            fee = 10;
                            break;
                        case R.id.radioButton50 :
                            fee = 30;
                            break;
                        case R.id.radioButton100:
                            fee = 70;
                            break;
                        case R.id.radioButton150:
                            fee = 110;
                            break;
                    }

                    // Example: a balance of 1000 with prize 100 leaves 800 after the fee, giving 8
                    // players and a deal of 800. A balance of 250 with prize 100 leaves 50, giving
                    // 0 players, so all three views show 0. A balance under 200 goes negative, and
                    // integer division then yields zero or fewer players, which is also shown as
                    // 0.
                    total_balance = total_balance - post_fee;
                    int remainder = total_balance % prize;
                    String Remainder = Integer.toString(remainder);
                    number_of_players = total_balance / prize;
                    // The deal is the remaining balance rounded down to a multiple of the prize.
                    int deal = number_of_players * prize;

                    if(number_of_players > 0){
                        txt_total_players.setText(Integer.toString(number_of_players));
                        txt_game_pay.setText(Integer.toString(fee));
                        txt_total_deal.setText(Integer.toString(deal));
                    }else{
                        txt_total_players.setText("0");
                        txt_game_pay.setText("0");
                        txt_total_deal.setText("0");
                    }
                }catch(Exception e){
                    Toast.makeText(CreateGame.this, radioButton.getText() + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Any menu item, including the Up arrow enabled in onCreate, opens Main and closes this
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        Intent aboutIntent = new Intent(CreateGame.this, Main.class);
        startActivity(aboutIntent);
        CreateGame.this.finish();
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns false when there is no active network, otherwise whether the active network is
     * connected; the post button calls it before starting any request.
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
     * doInBackground only builds and queues the request, so the reply is handled by the Volley
     * listeners rather than by onPostExecute.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try{
                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>()
                        {
                            String respons;
                            @Override
                            public void onResponse(String response)
                            {
                                if(response != null){
                                    String successs = "";
                                    String message = "";
                                    String game_balance = "";

                                    // jsonObj stays null if parsing fails, and successs is then
                                    // forced to "0" so the null object is never read below.
                                    JSONObject jsonObj = null;
                                    try{
                                        jsonObj = new JSONObject(response);
                                        successs = jsonObj.getString("success");
                                        message = jsonObj.getString("message");
                                    }catch(Exception e){
                                        successs = "0";
                                        message = "Something Wrong!\nContact the Developer!"+response;
                                        if(p.isShowing()){
                                            p.dismiss();
                                        }
                                    }

                                    try{
                                        // On success the reply must also hold game_balance; if it
                                        // is missing, getString throws and its message is shown
                                        // instead of the success dialog, and neither copy of the
                                        // balance changes.
                                        if(successs.equals("1")){

                                            game_balance = jsonObj.getString("game_balance");
                                            all_functions.SaveSharedPreference.setGameBalance(CreateGame.this, game_balance);
                                            // Updating the in-memory copy lets the next radio
                                            // change compute from the new balance; the three views
                                            // are reset to 0 because the old preview no longer
                                            // applies, while the radio selection stays as it was.
                                            total_balance_str = game_balance;

                                            txt_total_players.setText("0");
                                            txt_game_pay.setText("0");
                                            txt_total_deal.setText("0");

                                            all_functions.myDialog("Successfully Posted!", CreateGame.this);

                                        }else{
                                            all_functions.myDialog(message, CreateGame.this);
                                        }
                                    }catch(Exception e){
                                        all_functions.myDialog(e.getMessage(), CreateGame.this);
                                    }

                                }else{
                                    all_functions.myDialog("Emplty Result", CreateGame.this);
                                }

                                // Dismissed once at the end of every response path, which covers
                                // the branches above that do not dismiss the dialog themselves.
                                if(p.isShowing()){
                                    p.dismiss();
                                }

                            }
                        },
                        new Response.ErrorListener()
                        {
                            // Reached for network and HTTP failures; the dialog is dismissed
                            // before the message is shown.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if(p.isShowing()){
                                    p.dismiss();
                                }
                                all_functions.myDialog("Intermitent Connection!", CreateGame.this);
                                error.printStackTrace();
                            }
                        }
                ) {

                    @Override
                    protected Map<String, String> getParams()
                    {
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("userid", userid);
                        params.put("prize", str_prize);
                        params.put("number_of_player", str_number_of_player);
                        params.put("deal", str_deal);
                        // total_balance is the stored balance string, not the amount left after
                        // the posting fee.
                        params.put("total_balance", total_balance_str);
                        params.put("game_fee", str_game_fee);
                        return params;
                    }

                };

                all_functions.requestQueue(CreateGame.this).add(postRequest);
            }catch(Exception e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        all_functions.myDialog("Can not connect to the Server!", CreateGame.this);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

}
