/*
 * Exercises buying coins and cashing out through the app screens and the backend. Orders are
 * placed or requested on screen, then read back from getBuyHistory.php or getCashHistory.php and
 * compared with the extras the screens pass on. balancePrefs fills the preferences those screens
 * read, so every test that types an amount calls it right after signIn. The amount fields
 * recompute fee, coin count and amount due as soon as text is set. The limit tests check those
 * fields, the inline error and the dialog shown on tap, and end by confirming the backend holds no
 * order.
 */
package com.myapp.ray.CFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MoneyTest extends Screens {

    /**
     * The wallet address saved as the user's own; cash-out extras and screens must echo it back
     * unchanged.
     */
    static final String WALLET = "ann-coins-wallet-77";

    /** Stores what Main stores from getBalance, and the wallet address login stores. */
    private static void balancePrefs(String id) throws Exception {
        // Reads the balance row straight from the backend, so the preferences match what the
        // server holds for this user.
        JSONObject row = balanceRow(id);
        all_functions.SaveSharedPreference.setGameBalance(context(), row.getString("balance"));
        all_functions.SaveSharedPreference.setCoinValue(context(), row.getString("coin_value"));
        all_functions.SaveSharedPreference.setAppWalletAddress(context(), row.getString("app_wallet_address"));
        all_functions.SaveSharedPreference.setWalletAddress(context(), WALLET);
    }

    /**
     * Builds the row's view from the adapter and reads one TextView from it, so the row does not
     * have to be laid out on screen.
     */
    private static String cell(ListView lv, int row, int id) {
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
    }

    private static Intent clickRow(Activity screen, ListView lv, int row) {
        // performItemClick, given a view from the adapter, runs the list's item listener as a tap
        // would. The screen it starts is then returned.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        return started(screen);
    }

    @Test
    public void buysCoinsAndShowsTheOrder() throws Exception {
        String id = signIn(0);
        balancePrefs(id);
        Activity buy = open(BuyCoin.class);
        // Typing 500 pesos updates the fields at once: no fee, 500 × 100 = 50000 coins, and 500
        // due.
        type(buy, R.id.txt_php_value, "500");
        assertEquals("0", text(buy, R.id.txt_payment_fee));
        assertEquals("50000", text(buy, R.id.txt_coin_get));
        assertEquals("500", text(buy, R.id.txt_amount_due));

        // Placing the order stores it on the backend as PENDING. The newest order is row 0 of
        // getBuyHistory, and its id and orcode_reference must match the order_no and
        // reference_code extras.
        click(buy, R.id.btn_place_order);
        Intent next = started(buy);
        assertEquals(BuyCoinView.class.getName(), next.getComponent().getClassName());
        JSONObject order = backend.call("getBuyHistory.php", "userid", id).getJSONArray("buy_coin").getJSONObject(0);
        assertEquals(order.getString("id"), next.getStringExtra("order_no"));
        assertEquals(order.getString("orcode_reference"), next.getStringExtra("reference_code"));
        assertEquals("stand-in-app-wallet-0001", next.getStringExtra("our_wallet_address"));
        assertEquals("0", next.getStringExtra("payment_fee"));
        assertEquals("50000", next.getStringExtra("coin_get"));
        assertEquals("500", next.getStringExtra("amount_due"));
        assertEquals("PENDING", order.getString("status"));

        // BuyCoinView shows the intent's values: the amount due with and without the P prefix, the
        // app wallet, the reference and the order number, and the coin count inside the rule text.
        Activity view = open(BuyCoinView.class, next);
        assertEquals("P 500", text(view, R.id.txt_need_to_pay));
        assertEquals("500", text(view, R.id.txt_payment_due));
        assertEquals("stand-in-app-wallet-0001", text(view, R.id.txt_copy_wallet));
        assertEquals(order.getString("orcode_reference"), text(view, R.id.txt_whats_if_for));
        assertEquals("Order #" + order.getString("id"), text(view, R.id.txt_order_no));
        assertEquals("You will received your 50000 coins withiin 24 hours after completed this transaction",
                text(view, R.id.txt_payment_rule));
    }

    @Test
    public void historyOpensAPendingOrderWhichIsCancelled() throws Exception {
        String id = signIn(0);
        balancePrefs(id);
        // Two orders are placed, of 100 and 250 pesos. The list shows the later one first, so row
        // 0 is the 250 order at +25000 coins.
        backend.call("buyCoin.php", "userid", id, "php_value", "100");
        JSONObject second = backend.call("buyCoin.php", "userid", id, "php_value", "250");

        Activity history = open(BuyCoinHistory.class);
        ListView lv = list(history, R.id.listbuycoinhistory);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("+25000", cell(lv, 0, R.id.txt_buy_coin_amount));
        assertEquals("Amount due 250 Reference No #" + second.getString("reference_code"),
                cell(lv, 0, R.id.txt_buy_coin_body));
        assertEquals("PENDING", cell(lv, 1, R.id.txt_buycoin_status));

        // Tapping row 0 carries that order's number, coins and amount due over to BuyCoinView.
        Intent next = clickRow(history, lv, 0);
        assertEquals(BuyCoinView.class.getName(), next.getComponent().getClassName());
        assertEquals(second.getString("order_no"), next.getStringExtra("order_no"));
        assertEquals("25000", next.getStringExtra("coin_get"));
        assertEquals("250", next.getStringExtra("amount_due"));

        Activity view = open(BuyCoinView.class, next);
        // Cancelling from the view changes the status on the backend. The reopened history shows
        // row 0 as CANCELLED while the 100 order stays PENDING.
        assertEquals("Cancelled Successfully!", clickForDialog(view, R.id.btn_cancel_order));

        lv = list(open(BuyCoinHistory.class), R.id.listbuycoinhistory);
        assertEquals("CANCELLED", cell(lv, 0, R.id.txt_buycoin_status));
        assertEquals("PENDING", cell(lv, 1, R.id.txt_buycoin_status));
        JSONObject cancelled = backend.call("getBuyHistory.php", "userid", id).getJSONArray("buy_coin").getJSONObject(0);
        assertEquals(second.getString("order_no"), cancelled.getString("id"));
        assertEquals("CANCELLED", cancelled.getString("status"));
    }

    @Test
    public void buyHistoryReportsAServerErrorAndAReplyThatIsNotJson() throws Exception {
        signIn(0);
        // answerOnce replaces only the next getBuyHistory reply. A 500 status and a 200 reply with
        // an HTML body both end in the same connection message.
        backend.answerOnce("getBuyHistory.php", 500, "Internal Server Error");
        // The latest dialog is noted before opening, so dialogAfter waits for a new dialog instead
        // of reading one from earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        open(BuyCoinHistory.class);
        assertEquals("Can not connect to the server", dialogAfter(before));

        backend.answerOnce("getBuyHistory.php", 200, "<html><body>Service Unavailable</body></html>");
        before = ShadowDialog.getLatestDialog();
        open(BuyCoinHistory.class);
        assertEquals("Can not connect to the server", dialogAfter(before));
    }

    @Test
    public void cashHistoryRefusedByTheServerIsReported() throws Exception {
        // The id is set directly, without signIn, and the server's refusal is shown as No History.
        all_functions.SaveSharedPreference.setID(context(), "999999");
        Dialog before = ShadowDialog.getLatestDialog();
        open(CashHistory.class);
        assertEquals("No History", dialogAfter(before));
    }

    @Test
    public void cashOutIsLockedAndWatchedVideosAreCounted() throws Exception {
        signIn(0);
        Activity cash = open(CashOut.class);
        // With no watched videos recorded, a cash-out request starts WatchVideoBeforeCashOut and
        // finishes CashOut.
        click(cash, R.id.btn_request_cashout);
        assertEquals(WatchVideoBeforeCashOut.class.getName(), started(cash).getComponent().getClassName());
        assertTrue(cash.isFinishing());

        Activity watch = open(WatchVideoBeforeCashOut.class);
        Button admob = watch.findViewById(R.id.btn_reward_video);
        // The click waits until the button reads Watch Admob Videos.
        waitFor(() -> admob.getText().toString().equals("Watch Admob Videos"));
        click(watch, R.id.btn_reward_video);
        // Each watched video raises the saved unlocked count by one, and the screen shows that
        // count: 1 after the first provider, 2 after the second.
        waitFor(() -> all_functions.SaveSharedPreference.getNoOfUnlockedCashOut(context()).equals("1"));
        assertEquals("1", text(watch, R.id.txt_total_balance));

        click(watch, R.id.btn_reward_video_startapp);
        waitFor(() -> all_functions.SaveSharedPreference.getNoOfUnlockedCashOut(context()).equals("2"));
        assertEquals("2", text(watch, R.id.txt_total_balance));
    }

    @Test
    public void cashesOutAndListsItInHistory() throws Exception {
        String id = signIn(100000);
        balancePrefs(id);
        String unlocked = "";
        // Fifty calls to saveVideoUnlockedCashOut.php are made. The balance in the last reply is
        // saved as the unlocked count that CashOut reads.
        for (int i = 0; i < 50; i++) {
            unlocked = backend.call("saveVideoUnlockedCashOut.php", "userid", id).getString("balance");
        }
        all_functions.SaveSharedPreference.setNoOfUnlockedCashOut(context(), unlocked);

        Activity cash = open(CashOut.class);
        // 500 pesos falls in the 301 to 500 tier, so the fee is 55 and the amount due is 555.
        type(cash, R.id.txt_out_php, "500");
        assertEquals("55", text(cash, R.id.txt_out_fee_php));
        assertEquals("555", text(cash, R.id.txt_out_due_php));
        click(cash, R.id.btn_request_cashout);
        Intent next = started(cash);
        assertEquals(View_PendingCashOut.class.getName(), next.getComponent().getClassName());
        JSONObject row = backend.call("getCashHistory.php", "userid", id).getJSONArray("cash_out").getJSONObject(0);
        assertEquals(row.getString("reference_code"), next.getStringExtra("reference_code"));
        assertEquals(row.getString("datetime_requested"), next.getStringExtra("request_date"));
        assertEquals(WALLET, next.getStringExtra("wallet_address"));
        assertEquals("55", next.getStringExtra("payment_fee"));
        assertEquals("500", next.getStringExtra("payment_get"));
        assertEquals("555", next.getStringExtra("amount_due"));
        // The saved balance drops by the amount due, counted in coins: 100000 − 555 × 100 = 44500.
        assertEquals("44500", all_functions.SaveSharedPreference.getGameBalance(context()));

        Activity pending = open(View_PendingCashOut.class, next);
        assertEquals(WALLET, text(pending, R.id.view_out_wallet_address));
        assertEquals("55", text(pending, R.id.view_out_fee_php));
        assertEquals("500", text(pending, R.id.view_out_get_php));
        assertEquals("555", text(pending, R.id.view_out_due_php));
        assertEquals(row.getString("reference_code"), text(pending, R.id.view_out_reference_code));
        assertEquals(row.getString("datetime_requested"), text(pending, R.id.view_out_date_requested));

        Activity history = open(CashHistory.class);
        ListView lv = list(history, R.id.listcashnhistory);
        assertEquals(1, lv.getAdapter().getCount());
        // The history row shows the amount due as a negative amount, and the amount received in
        // its body text.
        assertEquals("-555", cell(lv, 0, R.id.txt_buy_coin_amount));
        assertEquals("Amount to get P 500 Reference Code " + row.getString("reference_code"),
                cell(lv, 0, R.id.txt_buy_coin_body));
        Intent again = clickRow(history, lv, 0);
        assertEquals(View_PendingCashOut.class.getName(), again.getComponent().getClassName());
        // Reopening from history must pass the same six extras that the request passed. Each key
        // is used as the message of its assertion.
        for (String key : new String[] {"reference_code", "wallet_address", "payment_fee", "payment_get",
                "amount_due", "request_date"}) {
            assertEquals(key, next.getStringExtra(key), again.getStringExtra(key));
        }
    }

    @Test
    public void cashOutFeeTiersAndLimits() throws Exception {
        // 1020000 coins is 10200 pesos, exactly enough for the largest request: 10000 plus its 200
        // fee.
        String id = signIn(1020000);
        balancePrefs(id);
        all_functions.SaveSharedPreference.setNoOfUnlockedCashOut(context(), "50");
        Activity cash = open(CashOut.class);
        // Each pair is an amount and its expected fee. The tier edges are 300 → 35, 301 to 500 →
        // 55, 501 to 1000 → 100, 1001 to 9999 → 150, and 10000 → 200. The amount due is their sum,
        // e.g. 1001 + 150 = 1151.
        String[][] tiers = {{"300", "35"}, {"301", "55"}, {"500", "55"}, {"501", "100"}, {"1000", "100"},
                {"1001", "150"}, {"9999", "150"}, {"10000", "200"}};
        for (String[] t : tiers) {
            type(cash, R.id.txt_out_php, t[0]);
            assertEquals(t[0], t[1], text(cash, R.id.txt_out_fee_php));
            assertEquals(t[0], String.valueOf(Integer.parseInt(t[0]) + Integer.parseInt(t[1])),
                    text(cash, R.id.txt_out_due_php));
            assertEquals(t[0], "", text(cash, R.id.txt_error));
        }

        // Below 300, the error shows while typing and shows again as a dialog on tap.
        type(cash, R.id.txt_out_php, "299");
        assertEquals("Minimum cash out P 300", text(cash, R.id.txt_error));
        assertEquals("Minimum cash out P 300", clickForDialog(cash, R.id.btn_request_cashout));

        // Above 10000 no fee is shown, and the tap refuses the request; 100000 gets the same
        // refusal.
        type(cash, R.id.txt_out_php, "10001");
        assertEquals("", text(cash, R.id.txt_out_fee_php));
        assertEquals("Maximum Cash out P 10000 ", clickForDialog(cash, R.id.btn_request_cashout));
        type(cash, R.id.txt_out_php, "100000");
        assertEquals("Maximum Cash out P 10000 ", clickForDialog(cash, R.id.btn_request_cashout));

        // One coin less makes the balance 10199 pesos (1019999 / 100, truncated), which is below
        // the 10200 due. The due field stays empty and the error quotes that balance.
        all_functions.SaveSharedPreference.setGameBalance(context(), "1019999");
        type(cash, R.id.txt_out_php, "10000");
        assertEquals("", text(cash, R.id.txt_out_due_php));
        assertEquals("Your cash out must not grather than your account balance (10199) + payment fee.",
                text(cash, R.id.txt_error));
        assertEquals("Please Check your Balance", clickForDialog(cash, R.id.btn_request_cashout));

        // The wallet abcde is refused with a prompt to update settings. After all these refusals,
        // the backend holds no cash out.
        all_functions.SaveSharedPreference.setWalletAddress(context(), "abcde");
        type(cash, R.id.txt_out_php, "300");
        assertEquals("Please Update your Settings.", clickForDialog(cash, R.id.btn_request_cashout));
        assertEquals(0, backend.call("getCashHistory.php", "userid", id).getJSONArray("cash_out").length());
    }

    @Test
    public void clearedCashOutAmountIsNotRequested() throws Exception {
        String id = signIn(100000);
        balancePrefs(id);
        all_functions.SaveSharedPreference.setNoOfUnlockedCashOut(context(), "50");
        Activity cash = open(CashOut.class);
        // Clearing the field after a valid amount must not leave the earlier 500 in use, so the
        // tap asks for an amount.
        type(cash, R.id.txt_out_php, "500");
        type(cash, R.id.txt_out_php, "");
        assertEquals("Enter Amount", clickForDialog(cash, R.id.btn_request_cashout));
    }

    @Test
    public void buyCoinLimits() throws Exception {
        String id = signIn(0);
        balancePrefs(id);
        Activity buy = open(BuyCoin.class);
        // 19 is under the 20-peso minimum. The error text appears, no coin count is shown, and the
        // tap's dialog repeats the same text.
        type(buy, R.id.txt_php_value, "19");
        assertEquals("P 20 Minimum Coin to buy ", text(buy, R.id.txt_error));
        assertEquals("", text(buy, R.id.txt_coin_get));
        assertEquals("P 20 Minimum Coin to buy ", clickForDialog(buy, R.id.btn_place_order));

        // Both ends of the range are accepted at 100 coins per peso: 20 → 2000 and 10000 →
        // 1000000.
        type(buy, R.id.txt_php_value, "20");
        assertEquals("2000", text(buy, R.id.txt_coin_get));
        type(buy, R.id.txt_php_value, "10000");
        assertEquals("1000000", text(buy, R.id.txt_coin_get));

        // 10001 clears the amount due and is refused on tap, as is 100000.
        type(buy, R.id.txt_php_value, "10001");
        assertEquals("", text(buy, R.id.txt_amount_due));
        assertEquals("P 10000 Maximum Coin to buy ", clickForDialog(buy, R.id.btn_place_order));
        type(buy, R.id.txt_php_value, "100000");
        assertEquals("P 10000 Maximum Coin to buy ", clickForDialog(buy, R.id.btn_place_order));

        // An empty field is refused, and no order has reached the backend.
        type(buy, R.id.txt_php_value, "");
        assertEquals("Enter Amount", clickForDialog(buy, R.id.btn_place_order));
        assertEquals(0, backend.call("getBuyHistory.php", "userid", id).getJSONArray("buy_coin").length());
    }
}
