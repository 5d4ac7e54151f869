/*
 * Drives the home screen and the screens reached from it through Robolectric, using the helpers
 * inherited from Screens against the shared backend. Each test signs a user in, opens a screen,
 * then either taps a view or changes backend data, and reads back the shown text or the intent the
 * screen starts. next and view wrap the tap-then-read-intent step. Server replies arrive on the
 * main looper, so every check that depends on a reply first goes through waitFor or started.
 */
package com.myapp.ray.CFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;

public class MainTest extends Screens {

    /**
     * Taps the button and returns the class name of the screen started next, waiting through
     * started until the intent appears.
     */
    private static String next(Activity screen, int button) {
        click(screen, button);
        return started(screen).getComponent().getClassName();
    }

    /**
     * Like next, but for taps that leave the app: the started intent must be ACTION_VIEW, and the
     * caller reads its data URI.
     */
    private static Intent view(Activity screen, int button) {
        click(screen, button);
        Intent i = started(screen);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i;
    }

    @Test
    public void showsBalancePesoValueAndUnreadCount() throws Exception {
        // Signs in with 123456 coins, and calls viewNotification.php for this user before Main
        // opens; Main then shows an unread count of 1.
        String id = signIn(123456);
        backend.call("viewNotification.php", "userid", id, "id", "1");

        Main first = open(Main.class);
        // The count view stays hidden until the reply arrives, so the test waits for VISIBLE
        // before reading it. The next check confirms that Main has also saved the game balance.
        waitFor(() -> first.findViewById(R.id.txt_notification_count).getVisibility() == View.VISIBLE);
        assertEquals("1", text(first, R.id.txt_notification_count));
        assertEquals("123456", all_functions.SaveSharedPreference.getGameBalance(context()));

        // A second Main shows the coin total and its peso value: 123456 coins become 1,234.56, the
        // count divided by 100 and written with a thousands separator.
        Main again = open(Main.class);
        assertEquals("123456", text(again, R.id.txt_total_coin));
        assertEquals("1,234.56", text(again, R.id.txt_total_php));
    }

    @Test
    public void gatesOnVersionNoticeAndUnconfirmedEmail() throws Exception {
        // Version, notice and package name are changed in the backend's shared data below. Their
        // values are kept here and put back in finally, so a failing assertion does not leave them
        // changed.
        JSONObject data = backend.data();
        String version = data.getString("version"), notice = data.getString("notice"),
                pkg = data.getString("package_name");
        try {
            signIn(0);
            // With backend version 16, Main sends the user to UpdateApp and clears the saved ID
            // and email. The update button then opens the market URI built from package_name.
            data.put("version", "16").put("package_name", "com.example.store");
            assertEquals(UpdateApp.class.getName(), started(open(Main.class)).getComponent().getClassName());
            assertEquals("", all_functions.SaveSharedPreference.getID(context()));
            assertEquals("", all_functions.SaveSharedPreference.getEmail(context()));
            assertEquals("market://details?id=com.example.store",
                    view(open(UpdateApp.class), R.id.btn_update_version).getDataString());

            // The update gate cleared the sign-in, so a new user is signed in before the notice
            // check.
            signIn(0);
            // With the version restored and a non-empty notice, Main opens Notice. Notice shows
            // the text, and its button opens the backend hostname.
            data.put("version", version).put("notice", "Closed for maintenance");
            assertEquals(Notice.class.getName(), started(open(Main.class)).getComponent().getClassName());
            Notice page = open(Notice.class);
            assertEquals("Closed for maintenance", text(page, R.id.notice));
            assertEquals(data.getString("hostname"), view(page, R.id.btn_go_to_page).getDataString());

            // An empty notice lets Main go on. The user registered here never calls
            // confirmation.php, so Main starts Confirm_Email with confirmation set to sent and the
            // email passed as extras.
            data.put("notice", "");
            // nanoTime keeps this address apart from the user<n> addresses that signIn makes.
            String email = "pending" + System.nanoTime() + "@mail.test";
            backend.call("register.php", "firstname", "Ann", "middlename", "B", "lastname", "Cruz",
                    "email", email, "password", "secret1", "referral_code", "");
            all_functions.SaveSharedPreference.setID(context(), backend.userid(email));
            Intent confirm = started(open(Main.class));
            assertEquals(Confirm_Email.class.getName(), confirm.getComponent().getClassName());
            assertEquals("sent", confirm.getStringExtra("confirmation"));
            assertEquals(email, confirm.getStringExtra("email"));
        } finally {
            data.put("version", version).put("notice", notice).put("package_name", pkg);
        }
    }

    @Test
    public void menusOpenTheirScreens() throws Exception {
        signIn(0);
        // buttons and screens are parallel arrays: the tap on buttons[i] must start screens[i].
        int[] buttons = {R.id.btn_history, R.id.btn_start_finding, R.id.btn_setting, R.id.btn_news,
                R.id.btn_buy_coin, R.id.btn_cash_out, R.id.btn_about_us, R.id.btn_rewards, R.id.btn_notification,
                R.id.btn_referrals};
        Class<?>[] screens = {HistoryMenu.class, search_match.class, Settings.class, News.class, BuyCoin.class,
                CashOut.class, CreateGame.class, RewardsMenu.class, Notifications.class, Referrals.class};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(screens[i].getName(), next(open(Main.class), buttons[i]));
        }
        assertEquals(BuyCoinHistory.class.getName(), next(open(HistoryMenu.class), R.id.btn_coin_history));
        assertEquals(CashHistory.class.getName(), next(open(HistoryMenu.class), R.id.btn_cash_history));

        // The rewards menu uses the same pairing, with each tap made on a newly opened
        // RewardsMenu.
        int[] rewards = {R.id.top_player_menu, R.id.btn_referral_code_menu, R.id.btn_watch_video_menu,
                R.id.btn_guessing_game, R.id.btn_startapp_videos};
        Class<?>[] rewardScreens = {TopPlayer.class, Referral_Code.class, RewardVideo_Admob.class,
                Guessing_Game_List.class, RewardVideo_StartApp.class};
        for (int i = 0; i < rewards.length; i++) {
            assertEquals(rewardScreens[i].getName(), next(open(RewardsMenu.class), rewards[i]));
        }
    }

    @Test
    public void homeFragmentAboutUsFoundMatchedAndReload() throws Exception {
        signIn(0);
        Main main = open(Main.class);
        home fragment = new home();
        // commitNow attaches the fragment synchronously, so its view exists when the next line
        // looks it up.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ImageView search = fragment.getView().findViewById(R.id.btn_search);
        assertTrue(search.getDrawable() instanceof RoundImage);
        // The search icon is drawn as a RoundImage. Its tap starts search_match, read from the
        // hosting Main.
        assertTrue(search.performClick());
        assertEquals(search_match.class.getName(), started(main).getComponent().getClassName());

        // AboutUs links to the saved hostname, so the test waits until that preference is
        // non-empty before opening it.
        waitFor(() -> !all_functions.SaveSharedPreference.getHostname(context()).isEmpty());
        AboutUs about = open(AboutUs.class);
        assertEquals("Version 19", text(about, R.id.txt_version));
        assertEquals(backend.data().getString("hostname"), view(about, R.id.btn_like).getDataString());

        // The name extra is in mixed case. found_matched capitalises only the first letter of each
        // word, so ann maria CRUZ becomes Ann Maria Cruz.
        Intent found = new Intent(context(), found_matched.class)
                .putExtra("profile_picture", "profile.png").putExtra("profile_name", "ann maria CRUZ");
        found_matched match = open(found_matched.class, found);
        assertEquals("Ann Maria Cruz", text(match, R.id.txt_found_name));
        Drawable picture = ((ImageView) match.findViewById(R.id.found_profile_picture)).getDrawable();
        assertTrue(picture instanceof RoundImage);
        // A picture that is found is drawn as a RoundImage 32 wide. A missing file or an empty
        // name gives a drawable 96 wide instead.
        assertEquals(32, picture.getIntrinsicWidth());
        for (String missing : new String[] {"missing.png", ""}) {
            // putExtra replaces profile_picture on the same intent, so each pass opens
            // found_matched with only the picture changed.
            match = open(found_matched.class, found.putExtra("profile_picture", missing));
            assertEquals(96, ((ImageView) match.findViewById(R.id.found_profile_picture)).getDrawable()
                    .getIntrinsicWidth());
        }

        // Tapping reload on NoInternet leads back to Main.
        assertEquals(Main.class.getName(), next(open(NoInternet.class), R.id.btn_reload));
    }
}
