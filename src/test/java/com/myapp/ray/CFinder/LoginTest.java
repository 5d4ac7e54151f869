/*
 * Checks the sign-in screen end to end. Each test creates an account with signIn, clears the
 * stored session, then types the email and a password into the login screen. A correct password
 * must start Main with the coin balance and store the account's id and email. A wrong one must
 * show a dialog and leave the stored id empty.
 */
package com.myapp.ray.CFinder;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class LoginTest extends Screens {

    @Test
    public void signsInAndKeepsTheAccount() throws Exception {
        String id = signIn(123456);
        String email = all_functions.SaveSharedPreference.getEmail(context());
        // Clearing the session means the stored id and email checked below can only come from this
        // sign-in.
        all_functions.SaveSharedPreference.clearSession(context());

        Activity screen = open(login.class);
        type(screen, R.id.login_email, email);
        type(screen, R.id.login_password, "secret1");
        click(screen, R.id.btnLogin);

        Intent next = started(screen);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        Main main = open(Main.class, next);
        assertEquals("123456", text(main, R.id.txt_total_coin));
        // The second figure is the coin count over 100 with grouping: 123456 becomes 1,234.56.
        assertEquals("1,234.56", text(main, R.id.txt_total_php));
        assertEquals(id, all_functions.SaveSharedPreference.getID(context()));
        assertEquals(email, all_functions.SaveSharedPreference.getEmail(context()));
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        signIn(0);
        String email = all_functions.SaveSharedPreference.getEmail(context());
        all_functions.SaveSharedPreference.clearSession(context());

        Activity screen = open(login.class);
        type(screen, R.id.login_email, email);
        type(screen, R.id.login_password, "wrong");
        click(screen, R.id.btnLogin);

        // Null is passed because no dialog has been shown before this one.
        assertEquals("Wrong password", dialogAfter(null));
        assertEquals("", all_functions.SaveSharedPreference.getID(context()));
    }
}
