/*
 * Lets the user move coins one at a time from a balance into a bet, then posts that bet with the
 * user id to a server script and shows the search result it returns. The plus and minus handlers
 * read both numbers back from their TextViews, move one coin, play a sound and blink the coin, so
 * the on-screen text holds the running bet and balance between presses. Pressing start checks the
 * network, reads the bet on the UI thread and, if it is not "0", runs GetContacts. That task locks
 * the controls and queues a Volley POST whose listeners fill four result lists and the stored
 * balance and set answered. It then polls until answered is set, shows the returned image, balance
 * and status, and unlocks the controls.
 */
package com.myapp.ray.CFinder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Portrait-only screen whose per-search state (answered, bets, the four result lists and the
 * looping player mp) sits in fields shared by the click handlers, the Volley callbacks and
 * GetContacts.
 */
public class search_match extends AppCompatActivity {
    RippleBackground rippleBackground;
    private ImageView foundDevice;
    ImageView btn_finding_back;
    private static final int PERMISSION_ALL = 1;
    ImageView btn_minus, btn_plus;
    TextView txt_bet;
    TextView txt_total_balance;
    Button btn_start_finding;
    Button btn_view_found;
    /**
     * Starting value is replaced with the parsed text of txt_total_balance at the top of plus_bet
     * and minus_bet, before it is ever used or shown.
     */
    int total_balance = 200;
    /**
     * Like total_balance, it is reparsed from txt_bet at the start of each plus or minus step, so
     * the TextView is what carries the value between presses.
     */
    int bet = 0;
    /**
     * Read from shared preferences in onCreate and sent as the "userid" POST parameter.
     */
    String userid = "";
    Thread mThread;
    MediaPlayer mp;
    ImageView center_image;
    /**
     * Parallel result lists filled from the server's "game" array: al1 gets id, al2 earn, al3
     * image_name and al4 balance. They are cleared on every loop iteration, so a full parse leaves
     * at most one entry in each.
     */
    ArrayList<String> al1 = new ArrayList<String>();
    ArrayList<String> al2 = new ArrayList<String>();
    ArrayList<String> al3 = new ArrayList<String>();
    ArrayList<String> al4 = new ArrayList<String>();
    /**
     * Bet as text, copied from txt_bet when a search starts and read by getParams when Volley
     * builds the request body.
     */
    String bets="0";
    /**
     * Compared with "OFF" before every sound is created, started or stopped.
     */
    String sound="";
    private InterstitialAd mInterstitialAd;
    /**
     * Counts start presses made while online; plus_bet sets it back to 0 once it reaches 2.
     */
    int count_find=0;
    // Set once the server has answered this search, so its result is not read before it arrives.
    boolean answered=false;
    /**
     * Endpoint built by appending the script name to the base URL held in Phpconfig.
     */
    private static String php_url= Phpconfig.url+"findMatch.php";

    TextView txt_game_status;
    ImageView img_coin;
    /**
     * A single AlphaAnimation shared by img_coin and center_image. Its duration and repeat count
     * stay as the last caller set them, so each caller sets both before starting it.
     */
    Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_match);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rippleBackground=(RippleBackground)findViewById(R.id.content);
        foundDevice=(ImageView)findViewById(R.id.foundDevice);
        btn_start_finding=(Button)findViewById(R.id.btn_start_finding);
        center_image=(ImageView) findViewById(R.id.centerImage);
        img_coin=(ImageView) findViewById(R.id.img_coin);


        // Fades from opaque to transparent. With REVERSE and a repeat count of 2 it makes three
        // 100 ms passes (out, back, out), which reads as a quick blink of about 300 ms.
        animation = new AlphaAnimation(1, 0);
        animation.setDuration(100);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE);




        // Loads the banner ad as soon as the layout is set.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest6 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest6);



        userid= all_functions.SaveSharedPreference.getID(search_match.this);
        btn_plus=(ImageView) findViewById(R.id.btn_plus);
        btn_minus=(ImageView) findViewById(R.id.btn_minus);
        btn_finding_back=(ImageView) findViewById(R.id.btn_finding_back);
        txt_bet=(TextView) findViewById(R.id.txt_bet);
        txt_total_balance=(TextView) findViewById(R.id.txt_total_balance);
        txt_game_status=(TextView) findViewById(R.id.txt_game_status);

        // An empty stored balance is shown as "0" and anything else is shown trimmed. plus_bet and
        // minus_bet later parse this text with Integer.parseInt, so it has to be integer text or
        // they throw NumberFormatException.
        String total_balance_str = all_functions.SaveSharedPreference.getGameBalance(this);
        // Sound is written as "ON" to preferences right before it is read back, so sound holds
        // "ON" for this screen.
        all_functions.SaveSharedPreference.setGameSound(this,"ON");
        sound = all_functions.SaveSharedPreference.getGameSound(this);
        if(total_balance_str.equals("")){
            txt_total_balance.setText("0");

        }else{

            txt_total_balance.setText(total_balance_str.trim());
        }


        // A single tap moves exactly one coin.
        btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plus_bet();
            }
        });
        btn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minus_bet();
            }
        });






        // Holding the button repeats the step every 100 ms.
        btn_plus.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                // Each long press makes its own Handler on the main thread and a runnable that
                // reposts itself every 100 ms while the button stays pressed. Releasing the button
                // ends the chain at the next check. Returning true consumes the long press, so no
                // extra click fires when the finger lifts.
                final android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_plus.isPressed()) {
                            plus_bet();
                            handler.postDelayed(this, 100);

                        }
                    }
                }, 1);
                return true;
            }

        });



        // Same self-reposting repeat as the plus button, calling minus_bet instead.
        btn_minus.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                final android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (btn_minus.isPressed()) {
                            minus_bet();
                            handler.postDelayed(this, 100);

                        }
                    }
                }, 1);
                return true;
            }

        });




        btn_finding_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Goes back to Main with a fade and finishes this activity, so it does not stay on
                // the back stack.
                Intent intent = new Intent(search_match.this, Main.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();


            }
        });



        btn_start_finding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // The searching image is shown before the network check, so it appears even when
                // the search is refused.
                center_image.setImageResource(getResources().getIdentifier("searching", "drawable", getPackageName()));


                // Without a network only a dialog appears. The bet is not read and no request is
                // made.
                if (isNetworkConnected()) {
                    count_find++;


                    // The worker thread hands straight back to the UI thread, where the bet check
                    // and GetContacts.execute both run; AsyncTask must be started on the UI
                    // thread. The try covers only the log call and the posting, not the posted
                    // runnable.
                    Thread th = new Thread() {
                        public void run() {
                            super.run();
                            try {
                                Log.d(all_functions.LOG_ID(),"Sucess");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {



                                        // Text "0" blocks the search with a dialog. Any other
                                        // text, for example "5", starts the ripple and
                                        // GetContacts, and bets then carries "5" into the POST.
                                        String str_bet = txt_bet.getText().toString().trim();
                                        bets = str_bet;

                                        if(bets.equals("0")){
                                            all_functions.myDialog("Buy Energy! ",search_match.this);
                                        }else {
                                            // The ripple is started here and again in
                                            // onPreExecute.
                                            rippleBackground.startRippleAnimation();
                                            new GetContacts().execute();
                                        }
                                    }
                                });
                            }catch(Exception e){
                                e.printStackTrace();
                                Log.e(all_functions.LOG_ID(),"fail"+e.toString());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        all_functions.myDialog("Try Again ",search_match.this);
                                    }
                                });
                            }
                        }

                    };
                    th.start();
                }else{
                    all_functions.myDialog("No Internet Connection! ",search_match.this);
                }
            }
        });


    }




    /**
     * Shows the interstitial only if it has already finished loading; otherwise the call does
     * nothing.
     */
    public void requestNewInterstitial() {



        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    /**
     * Moves one coin from the bet back to the balance. Example: bet 3 and balance 7 become bet 2
     * and balance 8. At bet 0 nothing moves, and only the status text and blink depend on whether
     * the balance is also 0.
     */
    public void minus_bet(){
        String str_bet = txt_bet.getText().toString().trim();
        bet = Integer.parseInt(str_bet);
        center_image.setImageResource(getResources().getIdentifier("searching", "drawable", getPackageName()));




        String str_txt_total_balance = txt_total_balance.getText().toString().trim();
        total_balance = Integer.parseInt(str_txt_total_balance);


        // Sets one reverse repeat, two 100 ms passes, unless a branch below makes it infinite.
        animation.setDuration(100);
        animation.setRepeatCount(1);










        // Each call creates a fresh MediaPlayer for the coin effect and releases it on completion.
        // Players from fast long-press repeats are independent and can overlap.
        if(!sound.equals("OFF")) {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.found_coin_effect);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    mp.release();
                }
            });
            mp.start();
        }




        // Bet 0 with a nonzero balance reaches the last branch, which changes only the status
        // text.
        if (bet > 0) {
            bet = bet - 1;
            total_balance = total_balance + 1;
            txt_game_status.setText("Click Start Finding Coins.");
        }else if (bet == 0 && total_balance == 0) {
            // An infinite repeat count keeps the coin blinking when there is
            // nothing left to move either way.
            animation.setRepeatCount(Animation.INFINITE);
            txt_game_status.setText("You do not have coins to buy energy.");
        }else {
            txt_game_status.setText("Buy Energy.");
        }



        // Restarting the shared animation also replaces any infinite blink left by an earlier
        // call.
        img_coin.startAnimation(animation);


        // Writing both values back makes the TextViews the source for the next step and for the
        // bet read at start.
        txt_bet.setText(Integer.toString(bet));
        txt_total_balance.setText(Integer.toString(total_balance));

    }
    /**
     * Moves one coin from the balance into the bet. Example: bet 0 and balance 5 become bet 1 and
     * balance 4. At balance 0 nothing moves and the coin blinks until the next press.
     */
    public void plus_bet(){

        // Sets count_find back to 0 once it reaches 2.
        if(count_find>=2){
            count_find=0;
        }
        center_image.setImageResource(getResources().getIdentifier("searching", "drawable", getPackageName()));
        String str_bet = txt_bet.getText().toString().trim();
        bet = Integer.parseInt(str_bet);
        String str_txt_total_balance = txt_total_balance.getText().toString().trim();
        total_balance = Integer.parseInt(str_txt_total_balance);

        animation.setDuration(100);
        animation.setRepeatCount(1);











        if(!sound.equals("OFF")) {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.found_coin_effect);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    mp.release();
                }
            });
            mp.start();
        }


        if (total_balance > 0) {
            bet = bet + 1;
            total_balance = total_balance - 1;
            txt_game_status.setText("Click Start Finding Coins.");
        } else {
            // The infinite blink lasts until the next plus or minus call resets the repeat count
            // and restarts the animation.
            animation.setRepeatCount(Animation.INFINITE);
            txt_game_status.setText("You do not have coins to buy energy.");
        }



        img_coin.startAnimation(animation);


        txt_bet.setText(Integer.toString(bet));
        txt_total_balance.setText(Integer.toString(total_balance));

    }





    @Override
    protected void onPause()
    {
        super.onPause();
    }




    /**
     * Only an active network that is connected counts; a null result or one still connecting counts
     * as offline.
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
     * Key of the JSON array in the server reply that holds the result rows.
     */
    private static final String TAG_TABLE = "game";
    /**
     * Runs one search. onPreExecute locks the controls, doInBackground only queues a Volley POST,
     * and onPostExecute waits 4 s and for the answer, then shows whatever al3/al4 hold and
     * unlocks the controls.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request. The looping searching sound is kept in the
            // mp field so onPostExecute can stop and release it.
            super.onPreExecute();


            if(!sound.equals("OFF")) {
                mp = MediaPlayer.create(search_match.this, R.raw.searching);
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setLooping(true);
                mp.start();
            }

            // A result left from the last search must not be shown for this one.
            answered=false;
            al1.clear();
            al2.clear();
            al3.clear();
            al4.clear();
            rippleBackground.startRippleAnimation();
            txt_game_status.setText("Searching.......");

            // Locking and hiding the controls keeps the bet and balance fixed and blocks a second
            // search while this one is pending. The back button is disabled but stays visible.
            btn_minus.setEnabled(false);
            btn_plus.setEnabled(false);
            btn_start_finding.setEnabled(false);
            btn_finding_back.setEnabled(false);
            btn_plus.setVisibility(View.INVISIBLE);
            btn_minus.setVisibility(View.INVISIBLE);
            btn_start_finding.setVisibility(View.INVISIBLE);



        }

        @Override
        protected Void doInBackground(Void... arg0) {



            try {


                StringRequest postRequest = new StringRequest(Request.Method.POST, php_url,
                        new Response.Listener<String>()
                        {
                            String respons;
                            @Override
                            public void onResponse(String response) {

                                respons = response;
                                // answered is set before the body is examined, so any reply,
                                // usable or not, lets the poll in onPostExecute go ahead.
                                answered = true;
                                JSONArray contacts = null;

                                if (response != null) {
                                    // A reply containing this refusal text gets a "Database is
                                    // Offline." dialog. The lists stay empty, so onPostExecute
                                    // also takes its failure branch.
                                    if (response.contains("No connection could be made because the target machine actively refused it")) {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                all_functions.myDialog("Database is Offline.", search_match.this);

                                            }
                                        });

                                    } else {


                                        try {
                                            // A body that is not a JSON object, or has no "game"
                                            // array, leaves contacts null. The exception is
                                            // ignored here and the null check below handles the
                                            // case.
                                            JSONObject jsonObj = new JSONObject(response);
                                            contacts = jsonObj.getJSONArray(TAG_TABLE);

                                        } catch (final JSONException e) {


                                        }

                                        // The response was not the expected JSON.
                                        if (contacts == null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    all_functions.myDialog("Try Again!", search_match.this);

                                                }
                                            });
                                            // Returning leaves the lists empty, so onPostExecute
                                            // shows its failure dialog as well.
                                            return;
                                        }


                                        JSONObject c = null;
                                        try {

                                            // Clearing at the top of each iteration leaves only
                                            // the last row in the lists, and the stored balance
                                            // ends as the last row's balance. An empty array
                                            // leaves everything empty. A row missing a key throws
                                            // partway through the adds, so the lists can end up
                                            // with unequal sizes.
                                            for (int i = 0; i < contacts.length(); i++) {
                                                c = contacts.getJSONObject(i);
                                                System.out.print(contacts.length());
                                                Log.e(all_functions.LOG_ID(), "USERID > " + c.getString("id"));

                                                al1.clear();
                                                al2.clear();
                                                al3.clear();
                                                al4.clear();

                                                al1.add(c.getString("id"));
                                                al2.add(c.getString("earn"));
                                                al3.add(c.getString("image_name"));
                                                al4.add(c.getString("balance"));
                                                all_functions.SaveSharedPreference.setGameBalance(search_match.this, c.getString("balance"));
                                            }
                                            if (c != null) {
                                                Log.d(all_functions.LOG_ID(),"search_match.java: pumasok sa looping: "+c.getString("image_name"));
                                            }
                                        }catch (JSONException e) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    all_functions.myDialog("Try Again!", search_match.this);

                                                }
                                            });

                                        }
                                    }

                                }else{
                                    // A null reply gets the same "Try Again!" dialog as an
                                    // unparsable one.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            all_functions.myDialog("Try Again!", search_match.this);

                                        }
                                    });

                                }

                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                // Volley errors also set answered, so the poll ends. The lists
                                // stay empty from onPreExecute, so onPostExecute shows its failure
                                // branch too.
                                answered = true;


                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        all_functions.myDialog("Can not connect to the server", search_match.this);

                                    }
                                });
                            }
                        }


                ) {
                    @Override
                    protected Map<String, String> getParams()
                    {
                        // Volley calls this when it builds the form body, so userid and bets are
                        // read at send time rather than when the request is created.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userid", userid);
                        params.put("bet", bets);

                        return params;
                    }
                };
                // Each search adds its request to the shared request queue.
                all_functions.requestQueue(search_match.this).add(postRequest);

            } catch (Exception ex) {
                // If building or queuing the request throws, answered is still set on the UI
                // thread, so the poll in onPostExecute does not wait forever.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        answered = true;
                        all_functions.myDialog("Can not connect to the Server!", search_match.this);

                    }
                });


            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread right after the request is queued, long before a reply in most
            // cases.
            super.onPostExecute(result);


            // The request only gets queued above; the result is read after a fixed delay, or
            // once the server has answered if that takes longer.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {

                                if(!answered){
                                    new android.os.Handler().postDelayed(this, 500);
                                    return;
                                }


                                // Stops and releases the looping searching sound from
                                // onPreExecute, under the same sound check that created it.
                                if(!sound.equals("OFF")) {
                                    mp.stop();
                                    mp.release();
                                }
                                String dummy_picture="searching";

                                // The lists are cleared when each search starts. An empty al3
                                // means this search's answer held no result, and it leads to the
                                // "Can not connect" branch.
                                if(!al3.isEmpty())
                                {
                                    // Only the first image name is used. Empty, blank or "null"
                                    // names fall back to "searching". The balance shown comes from
                                    // preferences, which the listener updated, and the bet text
                                    // resets to "0".
                                    dummy_picture=al3.get(0).toString();
                                    txt_total_balance.setText(all_functions.SaveSharedPreference.getGameBalance(search_match.this));
                                    txt_bet.setText("0");



                                    if(dummy_picture.equals(null)|| dummy_picture.trim().equals("")|| dummy_picture.equalsIgnoreCase("null") )
                                    {
                                        dummy_picture="searching";
                                    }

                                    Log.e(all_functions.LOG_ID(),"search_match.java:what image --"+dummy_picture);

                                    // bitcoin_gold and bitcoin_stone each get their own sound and
                                    // status text. Any other name keeps the returned image but
                                    // shows "Try Again!".
                                    if(dummy_picture.equals("bitcoin_gold")){
                                        txt_game_status.setText("You found it!");
                                        if(!sound.equals("OFF")) {
                                            MediaPlayer mp = MediaPlayer.create(search_match.this, R.raw.bitcoin_gold);
                                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    mp.reset();
                                                    mp.release();
                                                }
                                            });
                                            mp.start();
                                    }

                                    }
                                    else if(dummy_picture.equals("bitcoin_stone")){
                                        if(!sound.equals("OFF")) {
                                            MediaPlayer mp = MediaPlayer.create(search_match.this, R.raw.bitcoin_stone);
                                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    mp.reset();
                                                    mp.release();
                                                }
                                            });
                                            mp.start();
                                        }
                                        txt_game_status.setText("Better luck next time.");

                                    }
                                    else {
                                        txt_game_status.setText("Try Again!");


                                    }
                                    // getIdentifier finds the drawable by name at run time and
                                    // returns 0 when no drawable has that name.
                                    center_image.setImageResource(getResources().getIdentifier(dummy_picture, "drawable", getPackageName()));
                                    rippleBackground.stopRippleAnimation();

                                    // Undoes the lock set in onPreExecute so the next bet can be
                                    // placed.
                                    btn_minus.setEnabled(true);
                                    btn_plus.setEnabled(true);
                                    btn_start_finding.setEnabled(true);
                                    btn_finding_back.setEnabled(true);
                                    btn_plus.setVisibility(View.VISIBLE);
                                    btn_minus.setVisibility(View.VISIBLE);
                                    btn_start_finding.setVisibility(View.VISIBLE);

                                    // center_image blinks in 400 ms passes (one reverse repeat). A
                                    // second later the coin blinks in 100 ms passes, with the
                                    // shared animation set up again before that start.
                                    animation.setDuration(400);
                                    animation.setRepeatCount(1);
                                    center_image.startAnimation(animation);



                                    new android.os.Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {

                                                    animation.setDuration(100);
                                                    animation.setRepeatCount(3);

                                                    // Keep blinking the coin while the balance is empty.
                                                    if(!al4.isEmpty()) {
                                                    // A returned balance of "0" keeps the coin blinking
                                                    // until the next plus or minus press resets it.
                                                    if(al4.get(0).toString().equals("0")){
                                                        animation.setRepeatCount(Animation.INFINITE);
                                                    }
                                                    }

                                                    img_coin.startAnimation(animation);
                                                }
                                            }, 1000);


                                }
                                else
                                {
                                    // Reached whenever al3 is empty: Volley error, refusal text,
                                    // null or unparsable reply, empty array, or a row missing a
                                    // key before image_name. The bet and balance texts are left as
                                    // they were, and the image stays "searching".
                                    all_functions.myDialog("Can not connect to the Server! ",search_match.this);
                                    txt_game_status.setText("Try Again!");
                                    center_image.setImageResource(getResources().getIdentifier(dummy_picture, "drawable", getPackageName()));
                                    rippleBackground.stopRippleAnimation();
                                    btn_minus.setEnabled(true);
                                    btn_plus.setEnabled(true);
                                    btn_start_finding.setEnabled(true);
                                    btn_finding_back.setEnabled(true);
                                    btn_plus.setVisibility(View.VISIBLE);
                                    btn_minus.setVisibility(View.VISIBLE);
                                    btn_start_finding.setVisibility(View.VISIBLE);





                                    animation.setDuration(400);
                                    animation.setRepeatCount(1);
                                    center_image.startAnimation(animation);



                                    // Same delayed coin blink as the success branch, without the
                                    // zero-balance check.
                                    new android.os.Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {

                                                    animation.setDuration(100);
                                                    animation.setRepeatCount(3);
                                                    img_coin.startAnimation(animation);
                                                }
                                            }, 1000);
                                }



                        }
                    }, 4000);

        }


    }

}
