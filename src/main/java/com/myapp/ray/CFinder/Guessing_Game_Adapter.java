/*
 * Lists guessing-game rounds as rows of three hidden boxes and plays a round when the user taps a
 * box. Ten parallel lists, all read at the same index, supply each row; getView binds the text and
 * gives each box its own click listener. A tap checks the saved game balance against the round's
 * price and sends the round's creator to FinishGuessingGame. For anyone else it runs the shared
 * thread field, which posts the user id, the round id and the tapped box's flag to guess.php
 * through Volley. A "success" of "1" runs the stored reveal runnable, which shows the result,
 * disables the row and removes the round through refresh. The fields guessing_game_id, winner and
 * reveal are shared by all rows and hold only the latest tap.
 */
package com.myapp.ray.CFinder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Guessing_Game_Adapter extends BaseAdapter {

    /**
     * Endpoint that every play is posted to, built once from Phpconfig.url when the class loads.
     */
    private static String php_url = Phpconfig.url + "guess.php";
    /**
     * The lists from here to creator_userid are parallel: index i of each belongs to the same
     * round, so any removal must be done on all of them at once, as refresh does.
     */
    private ArrayList<String> str_name = new ArrayList<String>();
    private ArrayList<String> str_price = new ArrayList<String>();
    private ArrayList<String> str_win = new ArrayList<String>();
    private ArrayList<String> str_total_play = new ArrayList<String>();
    private ArrayList<String> str_date = new ArrayList<String>();
    private ArrayList<String> str_box1 = new ArrayList<String>();
    private ArrayList<String> str_box2 = new ArrayList<String>();
    private ArrayList<String> str_box3 = new ArrayList<String>();
    private ArrayList<String> str_id = new ArrayList<String>();
    /**
     * User id of each round's creator, compared without regard to case against userid to decide
     * whether a tap ends the round or plays it.
     */
    private ArrayList<String> creator_userid = new ArrayList<String>();
    Context mContext;
    /**
     * Replaced with a new instance on every getView call, so a reveal runnable changes and starts
     * whichever instance the field holds when it runs.
     */
    Animation animation;
    /**
     * playSound declares its own local players, so this field stays untouched by the code here.
     */
    MediaPlayer mp;
    /**
     * Loaded in the constructor and loaded again in getParams just before each request body is
     * built.
     */
    String userid = "";
    /**
     * Round id of the latest tap, shared by all rows; read by getParams and by the reveal
     * runnables when they call refresh.
     */
    String guessing_game_id = "";
    /**
     * Flag string of the box tapped last ("Y" marks the gold box in the reveal code), sent to the
     * server as "winner".
     */
    String winner = "N";
    /**
     * Stays 0 when the saved balance is missing or is not an integer, so any round priced above 0
     * is then refused to a non-creator.
     */
    int total_balance = 0;
    /**
     * Cleared at the start of every tap and on every failure path, and set to true only after the
     * server reports success.
     */
    boolean okToPlay = false;
    /**
     * Built by the click handler that ran last, and run from the success branch of the response
     * listener; a later tap replaces it.
     */
    Runnable reveal;
    /**
     * One modal dialog for the whole adapter; it is not cancelable, so only the response, error
     * and exception paths close it.
     */
    private ProgressDialog progressDialog;
    private LayoutInflater mInflater;

    /**
     * Keeps references to the caller's lists rather than copies, so the removals made in refresh
     * also change the lists the caller holds.
     */
    public Guessing_Game_Adapter(Context context, ArrayList<String> str_name, ArrayList<String> str_price, ArrayList<String> str_win, ArrayList<String> str_total_play,
                                 ArrayList<String> str_date, ArrayList<String> str_box1, ArrayList<String> str_box2, ArrayList<String> str_box3, ArrayList<String> str_id,
                                 ArrayList<String> creator_userid) {
        this.str_name = str_name;
        this.str_price = str_price;
        this.str_win = str_win;
        this.str_total_play = str_total_play;
        this.str_date = str_date;
        this.str_box1 = str_box1;
        this.str_box2 = str_box2;
        this.str_box3 = str_box3;
        this.str_id = str_id;
        this.creator_userid = creator_userid;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Built once here and reused for every play, so calling show again while it is already
        // visible opens no second dialog.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        // Read once when the adapter is built; a user change after that reaches only getParams,
        // which reloads the id.
        userid = all_functions.SaveSharedPreference.getID(mContext);
        try {
            // The saved balance is a string; for example "120" becomes 120, while null or "12.5"
            // throws and leaves total_balance at 0.
            total_balance = Integer.parseInt(all_functions.SaveSharedPreference.getGameBalance(mContext));
        } catch (Exception E) {
            //Do Nothing
        }
    }

    @Override
    public int getCount() {
        // Row count comes from str_win alone, so every other list must be at least this long or
        // getView throws for the last rows.
        return str_win.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not round data; callers that need a round must read the
        // lists by index themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // Standard holder pattern: a recycled row carries its holder as its tag, so findViewById
        // runs only when a row is first inflated.
        final ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.guessinggameformat, parent, false);
            holder = new ViewHolder();
            holder.linearLayoutContainer = (LinearLayout) convertView.findViewById(R.id.main_layout);
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
            holder.txt_win = (TextView) convertView.findViewById(R.id.txt_win);
            holder.txt_total_play = (TextView) convertView.findViewById(R.id.txt_total_play);
            holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
            holder.txt_guessing_game_id = (TextView) convertView.findViewById(R.id.txt_guessing_game_id);
            holder.btn_box1 = (ImageButton) convertView.findViewById(R.id.btn_box1);
            holder.btn_box2 = (ImageButton) convertView.findViewById(R.id.btn_box2);
            holder.btn_box3 = (ImageButton) convertView.findViewById(R.id.btn_box3);
            // Tag records the position at inflation time only; a recycled row keeps its first
            // value, so the code here takes positions from the getView argument, not from this
            // tag.
            holder.linearLayoutContainer.setTag(position);
            convertView.setTag(holder);
        }
        // Every bind sets all six text views, so nothing from a recycled row's previous round
        // remains visible.
        holder.txt_name.setText(str_name.get(position));
        // Price is shown with a leading minus and the win amount with a plus, e.g. "-50" and
        // "+100" for a price of "50" and a win of "100".
        holder.txt_price.setText("-" + str_price.get(position));
        holder.txt_win.setText("+" + str_win.get(position));
        holder.txt_total_play.setText("Total Play: " + str_total_play.get(position));
        holder.txt_date.setText(str_date.get(position));
        // The round id is also kept in a text view because the click handlers read it back from
        // there, trimmed, instead of from str_id.
        holder.txt_guessing_game_id.setText(str_id.get(position));

        // Used by the reveal as set here: fade from opaque to clear over 100 ms, then reset by the
        // reveal to 400 ms with three repeats.
        animation = new AlphaAnimation(1.0f, 0); // Change alpha from fully visible to invisible
        // With REVERSE mode and a repeat count of 2 this runs three 100 ms passes (out, in, out),
        // 300 ms in all, before the view returns to full opacity.
        animation.setDuration(100);
        animation.setInterpolator(new LinearInterpolator()); // do not alter
        // animation
        // rate
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the
        // end so the button
        // will fade back in

        final String box1 = str_box1.get(position);
        // The row's three box flags are captured as finals so the listeners and their reveal
        // runnables see this row's values even after the row is recycled.
        final String box2 = str_box2.get(position);
        final String box3 = str_box3.get(position);
        // Box 1 handler; the box 2 and box 3 handlers repeat it step for step and differ only in
        // which flag they send as winner and pass to playSound.
        holder.btn_box1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Resets the success marker before any check, so a refused or failed tap leaves it
                // false.
                okToPlay = false;

                // A price that does not parse counts as 0; e.g. "free" gives price 0, so the
                // balance check always passes.
                int price = 0;
                try {
                    price = Integer.parseInt(str_price.get(position));
                } catch (Exception E) {
                    //Do Nothing
                }
                // Creators skip the balance check. Example: balance 30, price "50", creator id
                // differs from userid, so the dialog opens and nothing is sent.
                if (total_balance < price && !creator_userid.get(position).equalsIgnoreCase(userid)) {
                    all_functions.myDialog("Not enough balance!", mContext);
                    return;
                }
                // A creator's tap never plays; it opens FinishGuessingGame with this row's id
                // under the extra "guessing_game_id" and returns.
                if (creator_userid.get(position).equalsIgnoreCase(userid)) {
                    guessing_game_id = holder.txt_guessing_game_id
                            .getText().toString().trim();
                    Intent int_finish_game = new Intent(
                            mContext,
                            FinishGuessingGame.class);
                    int_finish_game.putExtra("guessing_game_id",
                            guessing_game_id);
                    mContext.startActivity(int_finish_game);
                    return;
                }

                parent.removeViewInLayout(v);
                // Without a connection the play is dropped and only a dialog is shown; the reveal
                // runnable below is still assigned but nothing runs it on this path.
                if (isNetworkConnected()) {
                    // Stores this row's box 1 flag in the shared field so getParams sends it; a
                    // second tap before the body is built would replace it.
                    winner = box1;
                    guessing_game_id = holder.txt_guessing_game_id
                            .getText().toString().trim();
                    progressDialog.show();
                    // Wraps the shared thread field as a Runnable, so its run method builds and
                    // queues the request on a fresh thread each time; the field thread itself is
                    // never started.
                    Thread threa = new Thread(thread);
                    threa.start();
                } else {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    all_functions.myDialog("No Internet Connection!", mContext);
                }

                // Shown only once the server has taken the play; the success branch runs it.
                reveal = new Runnable() {
                    @Override
                    public void run() {
                        // Plays the gold sound if the tapped box's own flag is "Y", and the stone
                        // sound otherwise.
                        playSound(box1, holder.btn_box1);

                        // Reconfigures the shared animation: 400 ms per pass with a repeat count
                        // of 3 gives four passes (out, in, out, in), 1.6 s in all.
                        animation.setDuration(400);
                        animation.setRepeatCount(3);

                        // Gold goes to the first flagged box in the order box3, box2, box1.
                        // Example: flags "N","Y","N" give box2 gold and boxes 1 and 3 stone; if no
                        // flag is "Y", box1 is shown gold.
                        if (box3.equalsIgnoreCase("Y")) {
                            holder.btn_box3.startAnimation(animation);
                            // getIdentifier looks the drawable up by name at run time and returns
                            // 0 if no drawable of that name exists in the package.
                            holder.btn_box3.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_gold", "drawable",
                                            mContext.getPackageName()));
                            holder.btn_box2.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_stone", "drawable",
                                            mContext.getPackageName()));
                            holder.btn_box1.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_stone", "drawable",
                                            mContext.getPackageName()));
                        } else if (box2.equalsIgnoreCase("Y")) {
                            holder.btn_box2.startAnimation(animation);
                            holder.btn_box3.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_stone", "drawable",
                                            mContext.getPackageName()));
                            holder.btn_box2.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_gold", "drawable",
                                            mContext.getPackageName()));
                            holder.btn_box1.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_stone", "drawable",
                                            mContext.getPackageName()));
                        } else {
                            holder.btn_box1.startAnimation(animation);
                            holder.btn_box3.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_stone", "drawable",
                                            mContext.getPackageName()));
                            holder.btn_box2.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_stone", "drawable",
                                            mContext.getPackageName()));
                            holder.btn_box1.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_gold", "drawable",
                                            mContext.getPackageName()));
                        }

                        // Clearing all three listeners stops a second play on this row; getView
                        // sets them again when the row is next bound.
                        holder.btn_box1.setOnClickListener(null);
                        holder.btn_box2.setOnClickListener(null);
                        holder.btn_box3.setOnClickListener(null);

                        // Queues the removal of this round from all lists after a pause, so the
                        // revealed result stays on screen for about 2 seconds.
                        refresh(guessing_game_id);

                        // A second pause of about 2 seconds runs next to refresh's; it turns all
                        // three boxes back to question marks so a recycled row does not keep the
                        // revealed images.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    synchronized (this) {
                                        // Waits on the thread's own monitor, which nothing here
                                        // notifies, so this acts as a pause of up to 2 seconds
                                        // unless the thread is interrupted.
                                        wait(2000);
                                        // Views may only be changed on the UI thread, so the image
                                        // reset is posted there instead of being done on this
                                        // worker thread.
                                        AppLovinSdkUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Update the UI in this block of code
                                                holder.btn_box3.setImageResource(mContext.getResources()
                                                        .getIdentifier("question_mark_icon", "drawable",
                                                                mContext.getPackageName()));
                                                holder.btn_box2.setImageResource(mContext.getResources()
                                                        .getIdentifier("question_mark_icon", "drawable",
                                                                mContext.getPackageName()));
                                                holder.btn_box1.setImageResource(mContext.getResources()
                                                        .getIdentifier("question_mark_icon", "drawable",
                                                                mContext.getPackageName()));
                                                // Rebinds the list so rows reflect the lists as they
                                                // stand, including any removal that refresh has
                                                // already made.
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        thread.start();
                    }
                };

            }
        });

        // Same flow as the box 1 handler; here box2's flag is sent as winner and picks the sound.
        holder.btn_box2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                okToPlay = false;

                int price = 0;
                try {
                    price = Integer.parseInt(str_price.get(position));
                } catch (Exception E) {
                    //Do Nothing
                }
                if (total_balance < price && !creator_userid.get(position).equalsIgnoreCase(userid)) {
                    all_functions.myDialog("Not enough balance!", mContext);
                    return;
                }
                if (creator_userid.get(position).equalsIgnoreCase(userid)) {
                    guessing_game_id = holder.txt_guessing_game_id
                            .getText().toString().trim();
                    Intent int_finish_game = new Intent(
                            mContext,
                            FinishGuessingGame.class);
                    int_finish_game.putExtra("guessing_game_id",
                            guessing_game_id);
                    mContext.startActivity(int_finish_game);
                    return;
                }

                parent.removeViewInLayout(v);
                if (isNetworkConnected()) {
                    // Sends box2's flag; the server receives only this flag, the user id and the
                    // round id from the row's text view.
                    winner = box2;
                    guessing_game_id = holder.txt_guessing_game_id
                            .getText().toString().trim();
                    progressDialog.show();
                    Thread threa = new Thread(thread);
                    threa.start();
                } else {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    all_functions.myDialog("No Internet Connection!", mContext);
                }

                // Shown only once the server has taken the play; the success branch runs it.
                reveal = new Runnable() {
                    @Override
                    public void run() {
                        // The sound depends on the tapped box2 flag, while the gold image below is
                        // chosen from all three flags as in the other handlers.
                        playSound(box2, holder.btn_box2);

                        animation.setDuration(400);
                        animation.setRepeatCount(3);

                        if (box3.equalsIgnoreCase("Y")) {
                            holder.btn_box3.startAnimation(animation);
                            holder.btn_box3.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_gold", "drawable",
                                            mContext.getPackageName()));
                            holder.btn_box2.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_stone", "drawable",
                                            mContext.getPackageName()));
                            holder.btn_box1.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_stone", "drawable",
                                            mContext.getPackageName()));
                        } else if (box2.equalsIgnoreCase("Y")) {
                            holder.btn_box2.startAnimation(animation);
                            holder.btn_box3.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_stone", "drawable",
                                            mContext.getPackageName()));
                            holder.btn_box2.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_gold", "drawable",
                                            mContext.getPackageName()));
                            holder.btn_box1.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_stone", "drawable",
                                            mContext.getPackageName()));
                        } else {
                            holder.btn_box1.startAnimation(animation);
                            holder.btn_box3.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_stone", "drawable",
                                            mContext.getPackageName()));
                            holder.btn_box2.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_stone", "drawable",
                                            mContext.getPackageName()));
                            holder.btn_box1.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_gold", "drawable",
                                            mContext.getPackageName()));
                        }

                        holder.btn_box1.setOnClickListener(null);
                        holder.btn_box2.setOnClickListener(null);
                        holder.btn_box3.setOnClickListener(null);

                        refresh(guessing_game_id);

                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    synchronized (this) {
                                        wait(2000);
                                        AppLovinSdkUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Update the UI in this block of code
                                                holder.btn_box3.setImageResource(mContext.getResources()
                                                        .getIdentifier("question_mark_icon", "drawable",
                                                                mContext.getPackageName()));
                                                holder.btn_box2.setImageResource(mContext.getResources()
                                                        .getIdentifier("question_mark_icon", "drawable",
                                                                mContext.getPackageName()));
                                                holder.btn_box1.setImageResource(mContext.getResources()
                                                        .getIdentifier("question_mark_icon", "drawable",
                                                                mContext.getPackageName()));
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        thread.start();
                    }
                };
            }
        });

        // Same flow as the box 1 handler; here box3's flag is sent as winner and picks the sound.
        holder.btn_box3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                okToPlay = false;
                int price = 0;
                try {
                    price = Integer.parseInt(str_price.get(position));
                } catch (Exception E) {
                    //Do Nothing
                }
                if (total_balance < price && !creator_userid.get(position).equalsIgnoreCase(userid)) {

                    all_functions.myDialog("Not enough balance!", mContext);
                    return;
                }


                if (creator_userid.get(position).equalsIgnoreCase(userid)) {
                    guessing_game_id = holder.txt_guessing_game_id
                            .getText().toString().trim();
                    Intent int_finish_game = new Intent(
                            mContext,
                            FinishGuessingGame.class);
                    int_finish_game.putExtra("guessing_game_id",
                            guessing_game_id);
                    mContext.startActivity(int_finish_game);
                    return;
                }

                parent.removeViewInLayout(v);
                if (isNetworkConnected()) {
                    // Sends box3's flag, the last of the three handlers that write the shared
                    // winner field.
                    winner = box3;
                    guessing_game_id = holder.txt_guessing_game_id
                            .getText().toString().trim();
                    progressDialog.show();
                    Thread threa = new Thread(thread);
                    threa.start();
                } else {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    all_functions.myDialog("No Internet Connection!", mContext);
                }

                // Shown only once the server has taken the play; the success branch runs it.
                reveal = new Runnable() {
                    @Override
                    public void run() {
                        // Plays the gold sound only when box3 itself is flagged "Y".
                        playSound(box3, holder.btn_box3);

                        animation.setDuration(400);
                        animation.setRepeatCount(3);

                        // Same precedence as the other handlers: box3 is checked first, so a tap
                        // on any box shows the same gold box for a given row.
                        if (box3.equalsIgnoreCase("Y")) {
                            holder.btn_box3.startAnimation(animation);
                            holder.btn_box3.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_gold", "drawable",
                                            mContext.getPackageName()));
                            holder.btn_box2.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_stone", "drawable",
                                            mContext.getPackageName()));
                            holder.btn_box1.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_stone", "drawable",
                                            mContext.getPackageName()));
                        } else if (box2.equalsIgnoreCase("Y")) {
                            holder.btn_box2.startAnimation(animation);
                            holder.btn_box3.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_stone", "drawable",
                                            mContext.getPackageName()));
                            holder.btn_box2.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_gold", "drawable",
                                            mContext.getPackageName()));
                            holder.btn_box1.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_stone", "drawable",
                                            mContext.getPackageName()));
                        } else {
                            holder.btn_box1.startAnimation(animation);
                            holder.btn_box3.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_stone", "drawable",
                                            mContext.getPackageName()));
                            holder.btn_box2.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_stone", "drawable",
                                            mContext.getPackageName()));
                            holder.btn_box1.setImageResource(mContext.getResources()
                                    .getIdentifier("bitcoin_gold", "drawable",
                                            mContext.getPackageName()));
                        }

                        holder.btn_box1.setOnClickListener(null);
                        holder.btn_box2.setOnClickListener(null);
                        holder.btn_box3.setOnClickListener(null);

                        refresh(guessing_game_id);

                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    synchronized (this) {
                                        wait(2000);
                                        AppLovinSdkUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Update the UI in this block of code
                                                holder.btn_box3.setImageResource(mContext.getResources()
                                                        .getIdentifier("question_mark_icon", "drawable",
                                                                mContext.getPackageName()));
                                                holder.btn_box2.setImageResource(mContext.getResources()
                                                        .getIdentifier("question_mark_icon", "drawable",
                                                                mContext.getPackageName()));
                                                holder.btn_box1.setImageResource(mContext.getResources()
                                                        .getIdentifier("question_mark_icon", "drawable",
                                                                mContext.getPackageName()));
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        thread.start();
                    }
                };
            }
        });

        return convertView;
    }

    /**
     * Shared play request: its run method builds a Volley POST and queues it; the click handlers
     * run it through new Thread(thread), so all plays share this one body.
     */
    Thread thread = new Thread() {
        @Override
        public void run() {
            try {
                // Volley sends the request on its own network thread; this run only builds it and
                // adds it to the queue.
                StringRequest postRequest = new StringRequest(
                        Request.Method.POST, php_url,
                        new Response.Listener<String>() {
                            String respons;

                            @Override
                            public void onResponse(String response) {
                                // A null body counts as a failure; a non-null one must be JSON
                                // with string fields "success" and "message", or the catch below
                                // reports "Error 01".
                                if (response != null) {
                                    try {
                                        JSONObject jsonObj = new JSONObject(
                                                response);
                                        // getString throws if either key is missing, so a reply
                                        // without "message" goes to the catch branch even when
                                        // "success" is "1".
                                        final String successs = jsonObj.getString("success");
                                        final String message = jsonObj.getString("message");
                                        // Only the exact string "1" counts as success; "true" or "
                                        // 1" take the else branch and show the server's message.
                                        if (successs.equals("1")) {
                                            AppLovinSdkUtils.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    // Runs the reveal built by the most recent tap, so
                                                    // the images shown are those of the row tapped last.
                                                    reveal.run();
                                                    all_functions.myDialog(message,
                                                            mContext);
                                                    // Set only after the reveal and dialog, making this
                                                    // the only path on which okToPlay ends up true.
                                                    okToPlay = true;
                                                }
                                            });
                                        } else {
                                            // Closes the dialog and shows the server's message
                                            // without revealing anything, so the row stays
                                            // playable.
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            all_functions.myDialog(message,
                                                    mContext);
                                            okToPlay = false;
                                        }

                                    } catch (final Exception es) {
                                        // Parse failures are reported on the UI thread with the
                                        // exception text after "Error 01"; the row is not
                                        // revealed.
                                        AppLovinSdkUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                                okToPlay = false;
                                                all_functions.myDialog(
                                                        "Error 01" + es.getMessage(), mContext);
                                            }
                                        });
                                        // The stack trace goes to the log after the dialog has
                                        // been posted.
                                        es.printStackTrace();
                                    }
                                } else {
                                    // An empty reply from Volley ends the play with a "Try Again"
                                    // dialog.
                                    AppLovinSdkUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressDialog.isShowing())
                                                progressDialog.dismiss();

                                            okToPlay = false;

                                            all_functions.myDialog("Try Again", mContext);
                                        }
                                    });

                                }

                            }
                        }, new Response.ErrorListener() {
                    // Called for network failures and error HTTP statuses; the dialog shows the
                    // VolleyError message, which may be null.
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        error.printStackTrace();
                        AppLovinSdkUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();

                                okToPlay = false;
                                all_functions.myDialog("Intermitent Connection!\n" + error.getMessage(), mContext);
                            }
                        });
                    }
                }) {
                    // Volley calls this when it builds the form body, so the values sent are those
                    // in the shared fields at that moment, not at the time of the tap.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();

                        // Reloads the stored id so a user change after the adapter was built is
                        // still sent.
                        userid = all_functions.SaveSharedPreference.getID(mContext);
                        params.put("userid", userid);
                        params.put("guessing_game_id", guessing_game_id);
                        params.put("winner", winner);

                        return params;
                    }

                };
                // The queue comes from all_functions.requestQueue; adding the request returns at
                // once and the listeners above receive the outcome later.
                RequestQueue requestQueue = all_functions.requestQueue(mContext);
                requestQueue.add(postRequest);
            } catch (final Exception e) {
                // Any exception while building or queueing the request closes the dialog and shows
                // the "Slow Internet connection!" message.
                AppLovinSdkUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        okToPlay = false;
                        all_functions.myDialog("Slow Internet connection!", mContext);
                    }
                });
            }
        }
    };

    /**
     * Holds a row's views so getView can rebind recycled rows without repeating the lookups.
     */
    private class ViewHolder {
        ImageButton btn_box1, btn_box2, btn_box3;
        LinearLayout linearLayoutContainer;
        TextView txt_name, txt_price, txt_win, txt_total_play, txt_date, txt_guessing_game_id;
    }

    /**
     * Reports whether Android has an active network that is connected; it does not check that the
     * server can be reached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no network (airplane mode, for example), which
        // counts here as not connected.
        return ni != null && ni.isConnected();
    }

    /**
     * Removes one round from every parallel list after a pause of up to 2 seconds, finding its
     * index by id so removals already made do not shift it.
     */
    public void refresh(final String id) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        // The pause lets the revealed images stay visible before the row
                        // disappears from the list.
                        wait(2000);
                        AppLovinSdkUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Update the UI in this block of code
                                int position = str_id.indexOf(id);
                                // Expects id to still be in str_id. Example: str_id ["7","9","12"]
                                // and id "9" give position 1, so index 1 is removed from each list
                                // and str_id becomes ["7","12"].
                                str_name.remove(position);
                                str_price.remove(position);
                                str_win.remove(position);
                                str_total_play.remove(position);
                                str_date.remove(position);
                                str_box1.remove(position);
                                str_box2.remove(position);
                                str_box3.remove(position);
                                str_id.remove(position);
                                creator_userid.remove(position);
                                // Called after all ten removals so the list view never binds a row
                                // while the lists have different lengths.
                                notifyDataSetChanged();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }


    /**
     * Creates a new player on each call, plays the gold clip for a "Y" flag and the stone clip for
     * anything else, and frees the player once the clip ends.
     */
    public void playSound(String box, ImageButton btn) {
        if (box.equalsIgnoreCase("Y")) {
            // This local player shadows the mp field; one player is created per reveal.
            MediaPlayer mp = MediaPlayer.create(mContext, R.raw.bitcoin_gold);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final MediaPlayer mp) {
                    // Reset and release in the completion callback free the native player, so a
                    // clip that never finishes keeps its player until the process ends.
                    mp.reset();
                    mp.release();
                }
            });
            mp.start();
        } else {
            // Any flag other than "Y", including an empty string, plays the stone clip.
            MediaPlayer mp = MediaPlayer.create(mContext, R.raw.bitcoin_stone);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final MediaPlayer mp) {
                    mp.reset();
                    mp.release();
                }
            });
            mp.start();
        }
    }
}
