/*
 * Drives the coin-finding, guessing-game, top-player and game-creation screens against the test
 * backend. The backend's seed picks a gold or stone result, and its balance rows show what the
 * server holds. Each test signs in a new user with a starting coin count and usually sets the
 * stored game balance to match, because the screens show the stored value while the server keeps
 * its own. Helpers wait on screen text or stored balance instead of sleeping, and list rows are
 * tapped after a forced full layout.
 */
package com.myapp.ray.CFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

public class GamesTest extends Screens {
    /**
     * These seeds make findMatch.php answer gold or stone in these tests; topPlayerClaimsOnce
     * checks the gold one directly against the endpoint.
     */
    static final long GOLD_SEED = 2, STONE_SEED = 0;

    @Before
    public void soundsPlayAndRipplesStop() {
        // A zero duration scale makes animators end at once, so ripple and result animations do
        // not hold the main looper.
        ValueAnimator.setDurationScale(0);
        // Robolectric's media player rejects a data source it has no info for; giving every source
        // an empty MediaInfo lets the game sounds load and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Checks a radio button (its click handler reports no listener, so click() cannot be used). */
    static void choose(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static void setBalance(String coins) {
        // Sets the game balance the screens read from shared preferences; the server's balance is
        // separate and is set by signIn or by backend calls.
        all_functions.SaveSharedPreference.setGameBalance(context(), coins);
    }

    static int coins(String userid) throws Exception {
        // Reads the server-side balance, which tests compare with the stored one the screen shows.
        return balanceRow(userid).getInt("balance");
    }

    static int image(View screen, int id) {
        // Returns the resource id the image view's drawable was created from, so tests can compare
        // it with R.drawable values.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps Start, waits for the server's answer, then lets the screen's 4 s delay pass. */
    static void find(Activity screen, BooleanSupplier answered) {
        click(screen, R.id.btn_start_finding);
        // Waiting for the searching text first proves the tap was accepted before the caller's
        // answer condition is polled.
        waitFor(() -> text(screen, R.id.txt_game_status).equals("Searching......."));
        // The caller supplies the answer condition: a stored-balance change when a reply is saved,
        // or a wall-clock deadline when nothing is expected to change.
        waitFor(answered);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    static BooleanSupplier balanceSaved(String before) {
        // Becomes true once the stored game balance no longer equals the given value, which is how
        // tests tell that the server's answer has been saved.
        return () -> !all_functions.SaveSharedPreference.getGameBalance(context()).equals(before);
    }

    static JSONObject game(String creator) throws Exception {
        // The list can hold other users' games, so the creator's game is found by its userid; null
        // means the creator has no open game, which the finish test relies on.
        JSONArray all = backend.call("getGuessingGame.php", "userid", creator).getJSONArray("guessing_game");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("userid").equals(creator)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** The list row showing the game with this id, once the list has loaded. */
    static View row(Activity screen, String gameId) {
        ListView lv = screen.findViewById(R.id.listviewdailyforms);
        waitFor(() -> lv.getAdapter() != null);
        // A ListView creates child views only for rows inside its bounds, so measuring and laying
        // it out 20000 px tall makes every row a child the loop can scan.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 20000);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_guessing_game_id)).getText().toString().equals(gameId)) {
                return row;
            }
        }
        // Failing here instead of returning null makes a missing row the test failure.
        throw new AssertionError("no row for game " + gameId);
    }

    static String yBox(JSONObject game) throws Exception {
        // The box marked "Y" holds the gold; when neither box1 nor box2 is "Y", the third is
        // taken.
        return game.getString("box1").equals("Y") ? "1" : game.getString("box2").equals("Y") ? "2" : "3";
    }

    static int box(String n) {
        // Maps "1" and "2" to their buttons and any other string to the third box.
        return n.equals("1") ? R.id.btn_box1 : n.equals("2") ? R.id.btn_box2 : R.id.btn_box3;
    }

    @Test
    public void findsGoldWithTheBetAndShowsTheServerBalance() throws Exception {
        String id = signIn(100);
        setBalance("100");
        Activity screen = open(search_match.class);
        // Three pluses and a minus leave a bet of 2, and the shown total is the balance less the
        // bet: 100 - 2 = 98.
        click(screen, R.id.btn_plus);
        click(screen, R.id.btn_plus);
        click(screen, R.id.btn_plus);
        click(screen, R.id.btn_minus);
        assertEquals("2", text(screen, R.id.txt_bet));
        assertEquals("98", text(screen, R.id.txt_total_balance));

        backend.setSeed(GOLD_SEED);
        find(screen, balanceSaved("100"));

        assertEquals("You found it!", text(screen, R.id.txt_game_status));
        assertEquals(R.drawable.bitcoin_gold, image(screen.getWindow().getDecorView(), R.id.centerImage));
        assertEquals("0", text(screen, R.id.txt_bet));
        // A gold find adds the bet on the server, 100 + 2 = 102, and the screen then shows that
        // value with the bet reset to 0.
        assertEquals(102, coins(id));
        assertEquals("102", text(screen, R.id.txt_total_balance));
    }

    @Test
    public void findCoinsStoneZeroBetAndBetsAboveTheBalance() throws Exception {
        String id = signIn(10);
        setBalance("10");
        Activity screen = open(search_match.class);
        click(screen, R.id.btn_plus);
        backend.setSeed(STONE_SEED);
        find(screen, balanceSaved("10"));
        assertEquals("Better luck next time.", text(screen, R.id.txt_game_status));
        assertEquals(R.drawable.bitcoin_stone, image(screen.getWindow().getDecorView(), R.id.centerImage));
        // A stone find takes the bet away: 10 - 1 = 9.
        assertEquals(9, coins(id));
        assertEquals("9", text(screen, R.id.txt_total_balance));

        // After a result the bet is back to 0, and starting with no bet opens the buy-energy
        // dialog.
        click(screen, R.id.btn_start_finding);
        assertEquals("Buy Energy! ", dialogAfter(ShadowDialog.getLatestDialog()));

        setBalance("0");
        screen = open(search_match.class);
        click(screen, R.id.btn_plus);
        // With a stored balance of 0 the plus button refuses and the bet stays 0; minus gives the
        // same message.
        assertEquals("You do not have coins to buy energy.", text(screen, R.id.txt_game_status));
        assertEquals("0", text(screen, R.id.txt_bet));
        click(screen, R.id.btn_minus);
        assertEquals("You do not have coins to buy energy.", text(screen, R.id.txt_game_status));

        setBalance("20");
        screen = open(search_match.class);
        // Fifteen pluses set a bet of 15 against a stored balance of 20, while the server holds
        // only 9.
        for (int i = 0; i < 15; i++) {
            click(screen, R.id.btn_plus);
        }
        Dialog before = ShadowDialog.getLatestDialog();
        // No stored balance change is expected here, so the wait is a one-second wall-clock
        // deadline.
        long answered = System.currentTimeMillis() + 1000;
        find(screen, () -> System.currentTimeMillis() > answered);
        // The screen ends with the connection dialog and "Try Again!", keeps the bet of 15, and
        // the server balance stays 9.
        assertEquals("Can not connect to the Server! ", dialogAfter(before));
        assertEquals("Try Again!", text(screen, R.id.txt_game_status));
        assertEquals("15", text(screen, R.id.txt_bet));
        assertEquals(9, coins(id));
    }

    @Test
    public void findCoinsWaitsForALateAnswerAndShowsNoOldResult() throws Exception {
        String id = signIn(10);
        setBalance("10");
        Activity screen = open(search_match.class);
        click(screen, R.id.btn_plus);
        backend.setSeed(STONE_SEED);
        // The first findMatch.php answer is held back 1000 ms, while find stops waiting after 500
        // ms and runs the 4 s delay, so the screen reaches its delayed step before the answer
        // arrives.
        backend.delayOnce("findMatch.php", 1000);
        long late = System.currentTimeMillis() + 500;
        find(screen, () -> System.currentTimeMillis() > late);
        // The late answer must still be applied: the wait ends when it saves the stored balance,
        // and one more second of looper time lets the screen show it.
        waitFor(balanceSaved("10"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Better luck next time.", text(screen, R.id.txt_game_status));
        assertEquals("9", text(screen, R.id.txt_total_balance));

        // With the server balance at 0 the next find gives no result; the screen must show "Try
        // Again!" and keep the bet of 1, not repeat the earlier stone result.
        backend.setCoins(id, 0);
        click(screen, R.id.btn_plus);
        long answered = System.currentTimeMillis() + 1000;
        find(screen, () -> System.currentTimeMillis() > answered);
        assertEquals("Try Again!", text(screen, R.id.txt_game_status));
        assertEquals("1", text(screen, R.id.txt_bet));
    }

    @Test
    public void createsPlaysAndFinishesAGuessingGame() throws Exception {
        String creator = signIn(500);
        setBalance("500");
        Activity create = open(CreateGame.class);
        // At a stored balance of 500, prize 50 gives a pay of 30 and 6 players, and the deal is
        // prize times players: 50 × 6 = 300.
        choose(create, R.id.radioButton50);
        assertEquals("30", text(create, R.id.txt_game_pay));
        assertEquals("6", text(create, R.id.txt_total_players));
        assertEquals("300", text(create, R.id.txt_total_deal));
        click(create, R.id.btn_post);
        assertEquals("Successfully Posted!", dialogAfter(ShadowDialog.getLatestDialog()));
        // After posting, the form shows 0 players, and both the stored and server balances fall
        // from 500 to 170.
        assertEquals("0", text(create, R.id.txt_total_players));
        assertEquals("170", all_functions.SaveSharedPreference.getGameBalance(context()));
        assertEquals(170, coins(creator));

        JSONObject game = game(creator);
        String gameId = game.getString("id");
        // The gold box is read from the backend, so the player's guess below is a sure win.
        String y = yBox(game);

        // A second signIn switches the session to a new player with 100 coins.
        String player = signIn(100);
        setBalance("100");
        Activity list = open(Guessing_Game_List.class);
        View row = row(list, gameId);
        assertEquals("-30", ((TextView) row.findViewById(R.id.txt_price)).getText().toString());
        assertEquals("+50", ((TextView) row.findViewById(R.id.txt_win)).getText().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        row.findViewById(box(y)).performClick();
        assertEquals("You won 50 coins!", dialogAfter(before));
        assertEquals(R.drawable.bitcoin_gold, image(row, box(y)));
        // The player pays 30 and wins 50: 100 - 30 + 50 = 120.
        assertEquals(120, coins(player));

        // Setting the session id back to the creator makes the same row open FinishGuessingGame
        // instead of taking a guess.
        all_functions.SaveSharedPreference.setID(context(), creator);
        setBalance("170");
        list = open(Guessing_Game_List.class);
        row(list, gameId).findViewById(R.id.btn_box1).performClick();
        Intent next = started(list);
        assertEquals(FinishGuessingGame.class.getName(), next.getComponent().getClassName());
        assertEquals(gameId, next.getStringExtra("guessing_game_id"));

        Activity finish = open(FinishGuessingGame.class, next);
        waitFor(() -> finish.findViewById(R.id.btn_post).getVisibility() == View.VISIBLE);
        assertEquals("50", text(finish, R.id.txt_prize));
        assertEquals("6", text(finish, R.id.txt_total_players));
        assertEquals("30", text(finish, R.id.txt_game_pay));
        assertEquals("300", text(finish, R.id.txt_total_deal));
        assertEquals("1", text(finish, R.id.txt_total_played));
        assertEquals("1", text(finish, R.id.txt_total_win));
        // The ending balance is deal minus prize paid plus pay taken: 300 - 50 + 30 = 280.
        assertEquals("280", text(finish, R.id.txt_total_ending_balance));

        click(finish, R.id.btn_post);
        assertEquals("Game finished. 280 coins were added to your balance.", dialogAfter(ShadowDialog.getLatestDialog()));
        assertEquals(View.GONE, finish.findViewById(R.id.btn_post).getVisibility());
        // Finishing adds the ending balance, 170 + 280 = 450, and the creator's game leaves the
        // backend's list.
        assertEquals("450", all_functions.SaveSharedPreference.getGameBalance(context()));
        assertEquals(450, coins(creator));
        assertNull(game(creator));
    }

    @Test
    public void guessRefusedOrOfflineRevealsNothing() throws Exception {
        String creator = signIn(500);
        // The game is created directly through the backend with prize 50, without the CreateGame
        // screen.
        backend.call("saveGuessingGame.php", "userid", creator, "prize", "50");
        JSONObject game = game(creator);
        int y = box(yBox(game));
        String player = signIn(10);
        // The stored balance of 100 differs from the server's 10; the guess must be refused and
        // the box must keep its question mark.
        setBalance("100");
        Activity list = open(Guessing_Game_List.class);
        View row = row(list, game.getString("id"));
        Dialog before = ShadowDialog.getLatestDialog();
        row.findViewById(y).performClick();
        assertEquals("Not enough balance!", dialogAfter(before));
        assertEquals(R.drawable.question_mark_icon, image(row, y));

        // With no active network the guess shows the no-connection dialog, the box stays hidden
        // and the server balance stays 10.
        shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        before = ShadowDialog.getLatestDialog();
        row.findViewById(y).performClick();
        assertEquals("No Internet Connection!", dialogAfter(before));
        assertEquals(R.drawable.question_mark_icon, image(row, y));
        assertEquals(10, coins(player));
    }

    @Test
    public void guessesInQuickSuccessionRemoveTheirOwnRows() throws Exception {
        // Three creators each post one game, so the list has at least these three rows.
        String[] games = new String[3];
        for (int i = 0; i < 3; i++) {
            String creator = signIn(500);
            backend.call("saveGuessingGame.php", "userid", creator, "prize", "50");
            games[i] = game(creator).getString("id");
        }
        signIn(100);
        setBalance("100");
        Activity screen = open(Guessing_Game_List.class);
        ListView lv = list(screen, R.id.listviewdailyforms);
        int rows = lv.getAdapter().getCount();
        // Guessing games[2] and then games[1], each waiting only for its dialog, checks that each
        // guess removes its own row. The count must drop by two, and games[0]'s row must still be
        // found.
        for (String gameId : new String[] {games[2], games[1]}) {
            Dialog before = ShadowDialog.getLatestDialog();
            row(screen, gameId).findViewById(R.id.btn_box1).performClick();
            dialogAfter(before);
        }
        waitFor(() -> lv.getAdapter().getCount() == rows - 2);
        row(screen, games[0]);
    }

    @Test
    public void topPlayerClaimsOnce() throws Exception {
        // A bet of 1,000,000 found as gold brings the account to 2,000,000 coins.
        String top = signIn(1000000);
        backend.setSeed(GOLD_SEED);
        assertEquals("bitcoin_gold", backend.call("findMatch.php", "userid", top, "bet", "1000000")
                .getJSONArray("game").getJSONObject(0).getString("image_name"));

        Activity screen = open(TopPlayer.class);
        waitFor(() -> screen.findViewById(R.id.btn_claim).getVisibility() == View.VISIBLE);
        assertEquals("Congratulations!", text(screen, R.id.txt_label));
        assertEquals("Ann Cruz", text(screen, R.id.txt_name));
        assertEquals("You are eligible to claim 400 coins for being top player of the day!",
                text(screen, R.id.txt_description));

        click(screen, R.id.btn_claim);
        assertEquals("You have been claimed 400 coins for being top player of the day!",
                dialogAfter(ShadowDialog.getLatestDialog()));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn_claim).getVisibility());
        // The claim adds 400: 2,000,000 + 400 = 2,000,400.
        assertEquals(2000400, coins(top));

        Activity again = open(TopPlayer.class);
        // A reopened screen must show the claimed text with the button hidden, and a direct
        // claimRewards.php call for today must return success "0" and pay nothing.
        waitFor(() -> text(again, R.id.txt_description).startsWith("You have been claimed"));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btn_claim).getVisibility());
        JSONObject second = backend.call("claimRewards.php", "userid", top,
                "date_top", LocalDate.now().toString());
        assertEquals("0", second.getString("success"));
        assertEquals(2000400, coins(top));

        // A new account with no coins sees the general title and no claim button.
        signIn(0);
        Activity other = open(TopPlayer.class);
        waitFor(() -> text(other, R.id.txt_label).equals("Top Player of the Day!"));
        assertEquals(View.INVISIBLE, other.findViewById(R.id.btn_claim).getVisibility());
    }

    @Test
    public void createGameSumsForEachPrizeAndLowBalanceRefused() throws Exception {
        signIn(1000);
        setBalance("1000");
        Activity screen = open(CreateGame.class);
        // Each row holds a prize's radio button and the pay, players and deal expected at a
        // balance of 1000. The deal is prize times players: 20 × 40, 50 × 16 and 100 × 8 give 800,
        // and 150 × 5 gives 750.
        int[][] rows = {
                {R.id.radioButton20, 10, 40, 800},
                {R.id.radioButton50, 30, 16, 800},
                {R.id.radioButton100, 70, 8, 800},
                {R.id.radioButton150, 110, 5, 750}};
        for (int[] r : rows) {
            choose(screen, r[0]);
            assertEquals(String.valueOf(r[1]), text(screen, R.id.txt_game_pay));
            assertEquals(String.valueOf(r[2]), text(screen, R.id.txt_total_players));
            assertEquals(String.valueOf(r[3]), text(screen, R.id.txt_total_deal));
        }

        String poor = signIn(300);
        setBalance("300");
        screen = open(CreateGame.class);
        // At 300 coins the 150 prize yields 0 players, so every sum shows 0 and posting is refused
        // without charging.
        choose(screen, R.id.radioButton150);
        assertEquals("0", text(screen, R.id.txt_game_pay));
        assertEquals("0", text(screen, R.id.txt_total_players));
        assertEquals("0", text(screen, R.id.txt_total_deal));
        click(screen, R.id.btn_post);
        assertEquals("Not enough balance", dialogAfter(ShadowDialog.getLatestDialog()));
        assertEquals(300, coins(poor));
    }

    @Test
    public void createGameAsksForAPrizeAndSumsWithTheBalanceLeft() throws Exception {
        signIn(500);
        setBalance("500");
        Activity screen = open(CreateGame.class);
        // Posting with no prize chosen asks for one.
        assertEquals("Choose a prize", clickForDialog(screen, R.id.btn_post));
        choose(screen, R.id.radioButton50);
        click(screen, R.id.btn_post);
        assertEquals("Successfully Posted!", dialogAfter(ShadowDialog.getLatestDialog()));
        // After one post the balance left is 170, and at that balance the 20 prize shows 0
        // players.
        choose(screen, R.id.radioButton20);
        assertEquals("0", text(screen, R.id.txt_total_players));
    }
}
