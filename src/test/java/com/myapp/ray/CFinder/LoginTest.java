package com.myapp.ray.CFinder;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

public class LoginTest extends Screens {

    @Test
    public void signsInAndKeepsTheAccount() throws Exception {
        String id = signIn(0);
        String email = all_functions.SaveSharedPreference.getEmail(context());
        all_functions.SaveSharedPreference.clearSession(context());

        Activity screen = open(login.class);
        type(screen, R.id.login_email, email);
        type(screen, R.id.login_password, "secret1");
        click(screen, R.id.btnLogin);

        assertEquals(Main.class.getName(), started(screen).getComponent().getClassName());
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

        assertEquals("Wrong password", dialogAfter(null));
        assertEquals("", all_functions.SaveSharedPreference.getID(context()));
    }
}
