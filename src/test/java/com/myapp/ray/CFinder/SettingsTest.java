/*
 * Covers the Settings screen, the email, password and wallet update screens it opens, and logout.
 * Each change is checked three ways: the dialog text after tapping save, the saved preference, and
 * the backend through login.php or the userid lookup. refusesBadInput walks each form's checks in
 * the order the screens apply them. offlineSaveFreesTheScreen removes the active network so that
 * saves lead to NoInternet.
 */
package com.myapp.ray.CFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Test;

public class SettingsTest extends Screens {

    /** Opens Settings, taps the row and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T from(int row, Class<T> screen) {
        // Opens Settings and taps the row, checks which screen it started, and opens that screen
        // with the same intent, typed as the caller's class.
        Settings settings = open(Settings.class);
        click(settings, row);
        Intent next = started(settings);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /**
     * Logs in on the backend directly; the tests read success, which is 1 for a good password, and
     * the stored wallet_address.
     */
    private static JSONObject login(String email, String password) throws Exception {
        return backend.call("login.php", "email", email, "password", password);
    }

    @Test
    public void updatesEmail() throws Exception {
        String id = signIn(0);
        String email = "new" + System.nanoTime() + "@mail.test";
        UpdateEmail screen = from(R.id.lay_email, UpdateEmail.class);
        // UpdateEmail starts filled with the saved email.
        assertEquals(all_functions.SaveSharedPreference.getEmail(context()), text(screen, R.id.txt_set_email));
        // The surrounding spaces are part of the input, and both the saved email and the backend
        // email must be the trimmed address.
        type(screen, R.id.txt_set_email, " " + email + " ");
        type(screen, R.id.txt_password, "secret1");
        assertEquals("Email updated. The confirmation code was sent to " + email, clickForDialog(screen, R.id.btn_save_email));
        assertEquals(email, all_functions.SaveSharedPreference.getEmail(context()));
        // The backend now finds the same user id under the new address.
        assertEquals(id, backend.userid(email));
    }

    @Test
    public void updatesPassword() throws Exception {
        signIn(0);
        String email = all_functions.SaveSharedPreference.getEmail(context());
        UpdatePassword screen = from(R.id.lay_password, UpdatePassword.class);
        type(screen, R.id.txt_old_password, "secret1");
        type(screen, R.id.txt_new_password, "secret2");
        type(screen, R.id.txt_confirm_password, "secret2");
        assertEquals("Password updated", clickForDialog(screen, R.id.btn_save_password));
        // The new password must work against the backend, not just produce the dialog.
        assertEquals("1", login(email, "secret2").getString("success"));
    }

    @Test
    public void updatesWalletAndLinksToCoinPh() throws Exception {
        signIn(0);
        String email = all_functions.SaveSharedPreference.getEmail(context());
        UpdateWalletAddress screen = from(R.id.lay_wallet, UpdateWalletAddress.class);
        // The trailing space is trimmed both in the preference and in what login returns.
        type(screen, R.id.txt_set_wallet_address, "wallet-42 ");
        type(screen, R.id.txt_password, "secret1");
        assertEquals("Wallet address updated", clickForDialog(screen, R.id.btn_save_wallet));
        assertEquals("wallet-42", all_functions.SaveSharedPreference.getWalletAddress(context()));
        assertEquals("wallet-42", login(email, "secret1").getString("wallet_address"));

        // A reopened screen shows the saved wallet. Its link starts CoinPh and finishes the
        // screen.
        UpdateWalletAddress again = open(UpdateWalletAddress.class);
        assertEquals("wallet-42", text(again, R.id.txt_set_wallet_address));
        click(again, R.id.link_to_register_coin);
        assertEquals(CoinPh.class.getName(), started(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void offlineSaveFreesTheScreen() throws Exception {
        signIn(0);
        // With the active network cleared, each save starts NoInternet, and the progress dialog
        // must already be dismissed by then.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        UpdatePassword pass = open(UpdatePassword.class);
        type(pass, R.id.txt_old_password, "secret1");
        type(pass, R.id.txt_new_password, "secret2");
        type(pass, R.id.txt_confirm_password, "secret2");
        click(pass, R.id.btn_save_password);
        assertEquals(NoInternet.class.getName(), started(pass).getComponent().getClassName());
        assertFalse(pass.progressDialog.isShowing());

        UpdateWalletAddress wallet = open(UpdateWalletAddress.class);
        type(wallet, R.id.txt_set_wallet_address, "wallet-2");
        type(wallet, R.id.txt_password, "secret1");
        click(wallet, R.id.btn_save_wallet);
        assertEquals(NoInternet.class.getName(), started(wallet).getComponent().getClassName());
        assertFalse(wallet.progressDialog.isShowing());
    }

    @Test
    public void logsOut() throws Exception {
        signIn(0);
        Settings settings = open(Settings.class);
        click(settings, R.id.lay_logout);
        // Logout starts login and clears the saved id and email to empty strings.
        assertEquals(login.class.getName(), started(settings).getComponent().getClassName());
        assertEquals("", all_functions.SaveSharedPreference.getID(context()));
        assertEquals("", all_functions.SaveSharedPreference.getEmail(context()));
    }

    @Test
    public void refusesBadInput() throws Exception {
        String id = signIn(0);
        String email = all_functions.SaveSharedPreference.getEmail(context());

        UpdateEmail mail = open(UpdateEmail.class);
        // A lone space counts as no email, so the input is trimmed before the empty check.
        type(mail, R.id.txt_set_email, " ");
        assertEquals("Enter Email", clickForDialog(mail, R.id.btn_save_email));
        type(mail, R.id.txt_set_email, "other" + System.nanoTime() + "@mail.test");
        assertEquals("Enter Password", clickForDialog(mail, R.id.btn_save_email));
        type(mail, R.id.txt_password, "wrong");
        // A wrong password leaves both the saved email and the backend record unchanged.
        assertEquals("Wrong password", clickForDialog(mail, R.id.btn_save_email));
        assertEquals(email, all_functions.SaveSharedPreference.getEmail(context()));
        assertEquals(id, backend.userid(email));

        UpdatePassword pass = open(UpdatePassword.class);
        // The checks run in this order: old password, new password, new equal to old after
        // trimming, confirmation match, then the old password against the server.
        assertEquals("Enter Old Password", clickForDialog(pass, R.id.btn_save_password));
        type(pass, R.id.txt_old_password, "secret1");
        assertEquals("Enter New Password", clickForDialog(pass, R.id.btn_save_password));
        // " secret1 " matches the old password once it is trimmed.
        type(pass, R.id.txt_new_password, " secret1 ");
        assertEquals("Old Password and new password are the same", clickForDialog(pass, R.id.btn_save_password));
        type(pass, R.id.txt_new_password, "secret2");
        type(pass, R.id.txt_confirm_password, "secret3");
        assertEquals("Password not matched", clickForDialog(pass, R.id.btn_save_password));
        type(pass, R.id.txt_old_password, "wrong");
        type(pass, R.id.txt_confirm_password, "secret2");
        // A wrong old password is reported once the local checks pass, and the original password
        // still logs in afterwards.
        assertEquals("Wrong old password", clickForDialog(pass, R.id.btn_save_password));
        assertEquals("1", login(email, "secret1").getString("success"));

        // The saved wallet-1 must survive each refused save, and the backend wallet stays empty.
        all_functions.SaveSharedPreference.setWalletAddress(context(), "wallet-1");
        UpdateWalletAddress wallet = open(UpdateWalletAddress.class);
        type(wallet, R.id.txt_set_wallet_address, "");
        assertEquals("Enter PHP Wallet Address", clickForDialog(wallet, R.id.btn_save_wallet));
        type(wallet, R.id.txt_set_wallet_address, "wallet-2");
        assertEquals("Enter Password", clickForDialog(wallet, R.id.btn_save_wallet));
        type(wallet, R.id.txt_password, "wrong");
        assertEquals("Wrong password", clickForDialog(wallet, R.id.btn_save_wallet));
        assertEquals("wallet-1", all_functions.SaveSharedPreference.getWalletAddress(context()));
        assertEquals("", login(email, "secret1").getString("wallet_address"));
    }
}
