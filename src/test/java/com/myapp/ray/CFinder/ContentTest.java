/*
 * Checks the news, notification, referral, notice and referral-code screens against the test
 * backend. The tests read that backend's data and call its endpoints directly to build what they
 * expect. Private helpers read row text and background, register referral accounts through
 * register.php and confirmation.php, and open a referral's detail screen once it has loaded.
 * Dialog checks take the latest dialog before an action and pass it to dialogAfter, so only a
 * dialog shown after that action counts. emptyListsShowAMessage puts back the arrays it empties.
 */
package com.myapp.ray.CFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContentTest extends Screens {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Unread notification rows carry a light grey ColorDrawable background; any other background,
     * including none, yields false.
     */
    private static boolean grey(View row) {
        return row.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) row.getBackground()).getColor() == Color.LTGRAY;
    }

    /**
     * Signs in through login.php with the fixed test password and returns that account's referral
     * code, so it works only for accounts created with "secret1".
     */
    private static String code(String email) throws Exception {
        return backend.call("login.php", "email", email, "password", "secret1").getString("referral_code");
    }

    /**
     * Registers "Bea Diaz" under the given referral code with a fresh address from the shared
     * counter. It confirms the account with the mailed code only when confirm is true, so an
     * unconfirmed call leaves a pending referral.
     */
    private static String register(String referralCode, boolean confirm) throws Exception {
        String email = "ref" + (++users) + "@mail.test";
        backend.call("register.php", "firstname", "Bea", "middlename", "", "lastname", "Diaz",
                "email", email, "password", "secret1", "referral_code", referralCode);
        if (confirm) {
            backend.call("confirmation.php", "confirmation_code", backend.mailedCode(email), "email", email);
        }
        return email;
    }

    /** Signs in a referrer whose one referral has these confirmed and pending referrals and watched videos. */
    private static String referral(int confirmed, int pending, int videos) throws Exception {
        signIn(0);
        // The referrer's direct referral is registered with the signed-in account's code and
        // confirmed; the loop then hangs the further accounts under that referral's own code.
        String email = register(code(all_functions.SaveSharedPreference.getEmail(context())), true);
        String theirs = code(email);
        // The first `confirmed` accounts are confirmed. For example, referral(5, 1, 100) registers
        // six accounts, confirms indexes 0 to 4 and leaves index 5 pending.
        for (int i = 0; i < confirmed + pending; i++) {
            register(theirs, i < confirmed);
        }
        String id = backend.userid(email);
        // Each saveRewards.php call records one watched video for the referral.
        for (int i = 0; i < videos; i++) {
            backend.call("saveRewards.php", "userid", id);
        }
        return id;
    }

    private static ReferralView referralView(String referral) {
        Intent in = new Intent(context(), ReferralView.class).putExtra("name", "Bea Diaz").putExtra("userid", referral);
        ReferralView v = open(ReferralView.class, in);
        // The confirm button becoming visible shows that the details have loaded; returning sooner
        // would let assertions read empty fields.
        waitFor(() -> v.btn_confirm.getVisibility() == View.VISIBLE);
        return v;
    }

    private static String confirm(ReferralView v) {
        // Taking the latest dialog before the click lets dialogAfter skip dialogs left by earlier
        // steps and return only the text of the one the confirm click opens.
        Dialog before = ShadowDialog.getLatestDialog();
        click(v, R.id.btn_confirm);
        return dialogAfter(before);
    }

    @Test
    public void newsListOpensAnItem() throws Exception {
        signIn(0);
        News screen = open(News.class);
        ListView lv = list(screen, R.id.listviewdailyforms);
        JSONArray news = backend.data().getJSONArray("news");
        // The last item is checked, so the adapter's row for the final index is matched against
        // the backend's title, body and time.
        JSONObject last = news.getJSONObject(news.length() - 1);
        assertEquals(news.length(), lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(news.length() - 1, null, lv);
        assertEquals(last.getString("title"), text(row, R.id.news_title));
        assertEquals(last.getString("body"), text(row, R.id.news_body));
        assertEquals(last.getString("datetime"), text(row, R.id.news_datetime));

        // The click starts NewsView; the started intent is then opened by hand, so the detail
        // screen runs with exactly the extras the list passed.
        lv.performItemClick(row, news.length() - 1, 0);
        Intent in = started(screen);
        assertEquals(NewsView.class.getName(), in.getComponent().getClassName());
        assertEquals(last.getString("img"), in.getStringExtra("image"));
        NewsView view = open(NewsView.class, in);
        assertEquals(last.getString("title"), text(view, R.id.news_view_title));
        assertEquals(last.getString("body"), text(view, R.id.news_view_body));
        assertEquals(last.getString("datetime"), text(view, R.id.news_view_date));
    }

    @Test
    public void openingAnUnreadNotificationMarksItRead() throws Exception {
        String id = signIn(0);
        JSONArray all = backend.data().getJSONArray("notifications");
        int n = all.length();
        // Marking the first notification viewed before opening the list leaves a mix: row 0 is
        // read and plain, and row n - 1 is unread and grey.
        backend.call("viewNotification.php", "userid", id, "id", all.getJSONObject(0).getString("id"));

        Notifications screen = open(Notifications.class);
        ListView lv = list(screen, R.id.listviewdailyforms);
        assertEquals(n, lv.getAdapter().getCount());
        assertFalse(grey(lv.getAdapter().getView(0, null, lv)));
        View row = lv.getAdapter().getView(n - 1, null, lv);
        assertTrue(grey(row));
        assertEquals(all.getJSONObject(n - 1).getString("title"), text(row, R.id.notification_title));
        // The balance row's notification field counts unread items; with only the first one
        // viewed, n notifications leave n - 1 unread.
        assertEquals(String.valueOf(n - 1), balanceRow(id).getString("notification"));

        lv.performItemClick(row, n - 1, 0);
        Intent in = started(screen);
        assertEquals(all.getJSONObject(n - 1).getString("id"), in.getStringExtra("id"));
        assertEquals("N", in.getStringExtra("view"));
        NotificationView view = open(NotificationView.class, in);
        assertEquals(all.getJSONObject(n - 1).getString("body"), text(view, R.id.notification_view_body));
        // Waits for the progress dialog to close, so the view request has been handled before the
        // count is read.
        waitFor(() -> !view.p.isShowing());
        // Opening the last notification drops the unread count by one more. When that reaches zero
        // the field is expected to hold an empty string, so with n == 2 the expected value is ""
        // rather than "0".
        assertEquals(n == 2 ? "" : String.valueOf(n - 2), balanceRow(id).getString("notification"));
    }

    @Test
    public void emptyListsShowAMessage() throws Exception {
        signIn(0);
        JSONObject data = backend.data();
        // The originals are kept so the finally block can restore them; without that, later tests
        // reading the same backend data would see empty lists.
        Object news = data.get("news");
        Object notifications = data.get("notifications");
        try {
            data.put("news", new JSONArray()).put("notifications", new JSONArray());
            open(News.class);
            // Passing null accepts any dialog, since none has been shown yet in this test; note
            // that the expected messages end with a space.
            assertEquals("No News ", dialogAfter(null));
            Dialog before = ShadowDialog.getLatestDialog();
            open(Notifications.class);
            assertEquals("No Notification ", dialogAfter(before));
        } finally {
            data.put("news", news).put("notifications", notifications);
        }
        // Referrals is opened after the restore because a freshly signed-in account with no
        // referrals already gives an empty list without touching shared data.
        Dialog before = ShadowDialog.getLatestDialog();
        open(Referrals.class);
        assertEquals("No Referrals ", dialogAfter(before));
    }

    @Test
    public void referralsDetailsAndConfirm() throws Exception {
        // referral(5, 1, 100) meets both thresholds the refusal test probes: five confirmed
        // referrals and 100 watched videos.
        String referral = referral(5, 1, 100);
        String me = all_functions.SaveSharedPreference.getID(context());
        Referrals screen = open(Referrals.class);
        ListView lv = list(screen, R.id.listreferrals);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Bea Diaz", lv.getAdapter().getItem(0));
        // performItemClick with a null view still fires the item listener, which uses the
        // position.
        lv.performItemClick(null, 0, 0);
        Intent in = started(screen);
        assertEquals("Bea Diaz", in.getStringExtra("name"));
        assertEquals(referral, in.getStringExtra("userid"));

        ReferralView v = referralView(referral);
        assertEquals("Bea Diaz", text(v, R.id.txt_name));
        // The total of 6 is the 5 confirmed plus the 1 pending.
        assertEquals("6", text(v, R.id.txt_total_referral));
        assertEquals("5", text(v, R.id.txt_confirm_referral));
        assertEquals("1", text(v, R.id.txt_pending_referral));
        assertEquals("100", text(v, R.id.txt_total_video_played));
        // The expected email comes from the backend's own referral_details.php answer for this
        // pair, not from a fixed string.
        assertEquals(backend.call("referral_details.php", "userid", me, "referral_userid", referral)
                .getString("email"), text(v, R.id.txt_email));

        int coins = balanceRow(me).getInt("balance");
        int reward = backend.data().getInt("referral_reward");
        // The reward is read from backend data, so the message and the balance check follow
        // whatever referral_reward holds.
        assertEquals("Referral confirmed. " + reward + " coins were added to your balance.", confirm(v));
        assertEquals(View.GONE, v.btn_confirm.getVisibility());
        assertEquals(coins + reward, balanceRow(me).getInt("balance"));
    }

    @Test
    public void referralConfirmIsRefused() throws Exception {
        // Each refusal misses one threshold by one: first four confirmed referrals, then 99
        // videos.
        assertEquals("Bea Diaz must have minimum of 5 confirmed referrals", confirm(referralView(referral(4, 1, 100))));
        assertEquals("Bea Diaz must have minimum of 100 watched videos", confirm(referralView(referral(5, 0, 99))));

        String referral = referral(5, 0, 100);
        String me = all_functions.SaveSharedPreference.getID(context());
        // Confirming through the backend first makes the screen's later confirm a duplicate;
        // success "1" shows that the direct call went through.
        assertEquals("1", backend.call("confirmReferrals.php", "userid", me, "referral_userid", referral)
                .getString("success"));
        int coins = balanceRow(me).getInt("balance");
        assertEquals("This referral is already confirmed", confirm(referralView(referral)));
        // The refused duplicate must leave the balance unchanged.
        assertEquals(coins, balanceRow(me).getInt("balance"));
    }

    @Test
    public void noticePageThatNoAppOpensIsReported() {
        // The hostname has no scheme. With checkActivities on, Robolectric throws
        // ActivityNotFoundException when no activity resolves the started intent, and the test
        // expects the screen to report that in a dialog naming the host.
        all_functions.SaveSharedPreference.setHostname(context(), "example.test/page");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("example.test/page Invalid URL", clickForDialog(open(Notice.class), R.id.btn_go_to_page));
    }

    @Test
    public void referralCodeFromLoginIsCopied() throws Exception {
        signIn(0);
        String email = all_functions.SaveSharedPreference.getEmail(context());
        // Clearing the session forces a real sign-in through the login screen, so the code the
        // next screen shows comes from that sign-in.
        all_functions.SaveSharedPreference.clearSession(context());
        Activity login = open(login.class);
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, "secret1");
        click(login, R.id.btnLogin);
        // Taking the started intent confirms that the login went through before the code screen is
        // opened.
        started(login);

        String code = code(email);
        Referral_Code screen = open(Referral_Code.class);
        assertEquals(code, text(screen, R.id.txt_referal_code));
        click(screen, R.id.btn_referral_code);
        ClipboardManager clipboard = screen.getSystemService(ClipboardManager.class);
        // The copied code must be the clipboard's first item, and a toast must name it.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(code + " Copied", ShadowToast.getTextOfLatestToast());
    }
}
