/*
 * Drives the account screens end to end against the test backend that Screens exposes, checking
 * both what each screen shows and what the backend stores. Helpers either register straight
 * through register.php, skipping the form, or fill the registration form field by field. The tests
 * cover registration with email confirmation, the forward from Main for an unconfirmed email, a
 * full password reset followed by sign-in, and the refusal messages of each form. Each test makes
 * its own email through a shared counter, so tests never reuse an account.
 */
package com.myapp.ray.CFinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends Screens {
    static int accounts;
    /**
     * The four permissions granted before every test and expected as the register screen's
     * permission request.
     */
    static final String[] PHONE = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS};

    /**
     * Runs before each test, so a test that denies a permission starts from all four granted.
     */
    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
    }

    private static String newEmail() {
        return "acct" + (++accounts) + "@mail.test";
    }

    /**
     * Reads the stored confirmation field for the account: "sent" while confirmation is pending,
     * "" once confirmed.
     */
    private static String pendingCode(String email) throws Exception {
        return balanceRow(backend.userid(email)).getString("email_confirmation_code");
    }

    /**
     * Creates the account through register.php with password "secret1" and no referral code,
     * bypassing the form's checks, and returns the code mailed to it.
     */
    private static String registerOnly(String email) throws Exception {
        backend.call("register.php", "firstname", "Ann", "middlename", "B", "lastname", "Cruz",
                "email", email, "password", "secret1", "referral_code", "");
        return backend.mailedCode(email);
    }

    /**
     * Types every registration field and sets the terms box, so each call fully overwrites the
     * previous row's entries.
     */
    private static void fill(Activity screen, String first, String middle, String last, String email,
                             String password, String confirm, String referral, boolean terms) {
        type(screen, R.id.reg_firstname, first);
        type(screen, R.id.reg_middlename, middle);
        type(screen, R.id.reg_lastname, last);
        type(screen, R.id.reg_email, email);
        type(screen, R.id.reg_password, password);
        type(screen, R.id.reg_confirm_password, confirm);
        type(screen, R.id.reg_referrel_code, referral);
        ((CheckBox) screen.findViewById(R.id.chk_terms)).setChecked(terms);
    }

    @Test
    public void registersAndConfirmsTheEmail() throws Exception {
        all_functions.SaveSharedPreference.clearSession(context());
        String email = newEmail();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_SMS);
        Activity screen = open(register.class);
        assertArrayEquals(PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        shadowOf(screen).getNextStartedActivity();
        grant();

        click(screen, R.id.txt_terms);
        Intent terms = started(screen);
        assertEquals(Terms_and_Conditions.class.getName(), terms.getComponent().getClassName());
        Activity termsScreen = open(Terms_and_Conditions.class, terms);
        assertEquals(Html.fromHtml(termsScreen.getString(R.string.my_terms)).toString(),
                text(termsScreen, R.id.txt_contect));

        fill(screen, "Ann", "Bea", "Cruz", email, "secret1", "secret1", "", true);
        click(screen, R.id.btnRegister);
        Intent next = started(screen);
        assertEquals(confirmation.class.getName(), next.getComponent().getClassName());
        assertEquals(email, next.getStringExtra("email"));
        String code = backend.mailedCode(email);
        assertEquals(6, code.length());
        // The confirmation extra is "" after a fresh registration, whereas Main passes "sent" in
        // the next test.
        assertEquals("", next.getStringExtra("confirmation"));

        Activity confirm = open(confirmation.class, next);
        type(confirm, R.id.txt_confirmation, code);
        assertEquals("CONFIRMED!", clickForDialog(confirm, R.id.btn_confirm));
        assertEquals(login.class.getName(), started(confirm).getComponent().getClassName());
        assertTrue(confirm.isFinishing());
        // Confirming clears the pending field but signs nobody in: the saved id stays "".
        assertEquals("", pendingCode(email));
        assertEquals("", all_functions.SaveSharedPreference.getID(context()));
    }

    @Test
    public void mainSendsAPendingEmailToConfirmation() throws Exception {
        String email = newEmail();
        String code = registerOnly(email);
        all_functions.SaveSharedPreference.setID(context(), backend.userid(email));

        Activity main = open(Main.class);
        Intent next = started(main);
        assertEquals(Confirm_Email.class.getName(), next.getComponent().getClassName());
        assertEquals("sent", next.getStringExtra("confirmation"));
        assertEquals(email, next.getStringExtra("email"));
        assertTrue(main.isFinishing());

        Activity confirm = open(Confirm_Email.class, next);
        type(confirm, R.id.txt_confirmation, code);
        assertEquals("CONFIRMED!", clickForDialog(confirm, R.id.btn_confirm));
        assertEquals(login.class.getName(), started(confirm).getComponent().getClassName());
        assertEquals("", pendingCode(email));
    }

    @Test
    public void resetsThePasswordAndSignsInWithTheNewOne() throws Exception {
        String id = signIn(0);
        String email = all_functions.SaveSharedPreference.getEmail(context());
        all_functions.SaveSharedPreference.clearSession(context());

        Reset_password reset = open(Reset_password.class,
                new Intent(context(), Reset_password.class).putExtra("email", email));
        // The code field stays hidden until the email is sent; afterwards the email field hides
        // and the code field shows.
        assertEquals(View.GONE, reset.findViewById(R.id.txt_confirmation).getVisibility());
        assertEquals("The verification code was sent to " + email, clickForDialog(reset, R.id.btn_send_email));
        assertEquals(View.VISIBLE, reset.findViewById(R.id.txt_confirmation).getVisibility());
        assertEquals(View.GONE, reset.findViewById(R.id.txt_email).getVisibility());

        type(reset, R.id.txt_confirmation, backend.mailedCode(email));
        assertEquals("VERIFIED!", clickForDialog(reset, R.id.btn_confirm));
        Intent next = started(reset);
        assertEquals(ResetPasswordEntry.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("userid"));

        Activity entry = open(ResetPasswordEntry.class, next);
        type(entry, R.id.txt_new_password, "newpass9");
        type(entry, R.id.txt_confirm_password, "newpass9");
        click(entry, R.id.btn_save_password);
        assertEquals(login.class.getName(), started(entry).getComponent().getClassName());

        // The old password "secret1" is now refused by the backend, and the new one signs in
        // through the form and saves the same id.
        assertEquals("Wrong password",
                backend.call("login.php", "email", email, "password", "secret1").getString("message"));
        Activity login = open(login.class);
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, "newpass9");
        click(login, R.id.btnLogin);
        assertEquals(Main.class.getName(), started(login).getComponent().getClassName());
        assertEquals(id, all_functions.SaveSharedPreference.getID(context()));
    }

    @Test
    public void registerRefusesBadForms() throws Exception {
        String taken = newEmail();
        registerOnly(taken);
        String email = newEmail();
        // n15 has 15 characters and n16 has 16, just either side of the 15-character limit.
        String n15 = "Abcdefghijklmno", n16 = n15 + "p";
        String[][] rows = {
            {"", "Bea", "Cruz", email, "pw1", "pw1", "", "y", "Enter First name"},
            {n16, "Bea", "Cruz", email, "pw1", "pw1", "", "y", "First Name 15 Max Characters"},
            {"A", "Bea", "Cruz", email, "pw1", "pw1", "", "y", "First Name 2 Min Characters"},
            {"Ann", "", "Cruz", email, "pw1", "pw1", "", "y", "Enter Middle Name"},
            {"Ann", n16, "Cruz", email, "pw1", "pw1", "", "y", "Middle Name 15 Max Characters"},
            {"Ann", "B", "Cruz", email, "pw1", "pw1", "", "y", "Middle Name 2 Min Characters"},
            {"Ann", "Bea", "", email, "pw1", "pw1", "", "y", "Enter Last Name"},
            {"Ann", "Bea", n16, email, "pw1", "pw1", "", "y", "Last Name 15 Max Characters"},
            {"Ann", "Bea", "C", email, "pw1", "pw1", "", "y", "Last Name 2 Min Characters"},
            {n15, "Be", n15, "", "pw1", "pw1", "", "y", "Enter Valid Email"},
            {"Ann", "Bea", "Cruz", "ann@mail", "pw1", "pw1", "", "y", "Enter Valid Email"},
            {"Ann", "Bea", "Cruz", email, "", "", "", "y", "Enter Password"},
            {"Ann", "Bea", "Cruz", email, "pw1", "pw2", "", "y", "Password Not Matched"},
            {"Ann", "Bea", "Cruz", email, "pw1", "pw1", "", "n", "You must read and accept the terms and conditions."},
            {"Ann", "Bea", "Cruz", taken, "pw1", "pw1", "", "y", "Email already used"},
            {"Ann", "Bea", "Cruz", email, "pw1", "pw1", "NOSUCHCODE", "y", "Invalid referral code"},
        };
        Activity screen = open(register.class);
        for (String[] r : rows) {
            fill(screen, r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7].equals("y"));
            assertEquals(r[8], clickForDialog(screen, R.id.btnRegister));
        }
        // No row may start another screen or create the unused email's account.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertEquals(null, backend.userid(email));
    }

    @Test
    public void confirmationRefusesAWrongCode() throws Exception {
        String email = newEmail();
        String code = registerOnly(email);
        Activity confirm = open(confirmation.class, new Intent(context(), confirmation.class)
                .putExtra("confirmation", "").putExtra("email", email));
        assertEquals("Invalid Confirmation Code!", clickForDialog(confirm, R.id.btn_confirm));
        // The wrong code is picked to differ from the real one: "111111" when the real code is
        // "000000", else "000000".
        type(confirm, R.id.txt_confirmation, code.equals("000000") ? "111111" : "000000");
        assertEquals("MESSAGE\nWrong confirmation code", clickForDialog(confirm, R.id.btn_confirm));
        assertEquals(null, shadowOf(confirm).getNextStartedActivity());
        // A refused code leaves the account pending.
        assertEquals("sent", pendingCode(email));
    }

    @Test
    public void passwordResetRefusals() throws Exception {
        String id = signIn(0);
        String email = all_functions.SaveSharedPreference.getEmail(context());

        // An empty "email" extra leaves the field blank, giving the local "Enter Your Email"
        // refusal.
        Reset_password reset = open(Reset_password.class,
                new Intent(context(), Reset_password.class).putExtra("email", ""));
        assertEquals("Enter Your Email", clickForDialog(reset, R.id.btn_send_email));
        type(reset, R.id.txt_email, "nobody@mail.test");
        // The backend's unknown-email refusal is shown as "MESSAGE \n" with a space before the
        // line break.
        assertEquals("MESSAGE \nUnknown email", clickForDialog(reset, R.id.btn_send_email));
        type(reset, R.id.txt_email, email);
        clickForDialog(reset, R.id.btn_send_email);
        assertEquals("Invalid Verification Code!", clickForDialog(reset, R.id.btn_confirm));
        type(reset, R.id.txt_confirmation, backend.mailedCode(email).equals("000000") ? "111111" : "000000");
        assertEquals("MESSAGE\nWrong confirmation code", clickForDialog(reset, R.id.btn_confirm));

        // Opened directly with the id, skipping code verification, so the backend must refuse the
        // reset itself.
        Activity entry = open(ResetPasswordEntry.class,
                new Intent(context(), ResetPasswordEntry.class).putExtra("userid", id));
        assertEquals("Enter New Password", clickForDialog(entry, R.id.btn_save_password));
        type(entry, R.id.txt_new_password, "newpass9");
        type(entry, R.id.txt_confirm_password, "newpass8");
        assertEquals("Password not matched", clickForDialog(entry, R.id.btn_save_password));
        type(entry, R.id.txt_confirm_password, "newpass9");
        // Both local checks pass, so this message comes from the backend, which refuses a reset
        // whose code was never verified.
        assertEquals("MESSAGE\nVerify your email first", clickForDialog(entry, R.id.btn_save_password));
        assertEquals(null, shadowOf(entry).getNextStartedActivity());
        // After all the refusals the original password "secret1" still signs in.
        assertEquals("1", backend.call("login.php", "email", email, "password", "secret1").getString("success"));
    }
}
