package com.myapp.ray.CFinder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** What the screen tests share: the backend, a signed-in user, waiting for replies, reading dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    static Backend backend;
    static int users;

    @Before
    public void startBackend() {
        backend = Backend.start();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers and confirms a new user on the backend and signs the app in as that user. */
    static String signIn(int coins) throws Exception {
        String email = "user" + (++users) + "@mail.test";
        backend.call("register.php", "firstname", "Ann", "middlename", "B", "lastname", "Cruz",
                "email", email, "password", "secret1", "referral_code", "");
        backend.call("confirmation.php", "confirmation_code", backend.mailedCode(email), "email", email);
        String id = backend.userid(email);
        backend.setCoins(id, coins);
        all_functions.SaveSharedPreference.setID(context(), id);
        all_functions.SaveSharedPreference.setEmail(context(), email);
        return id;
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(context(), screen));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (server replies arrive on it). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    /** The message of the last myDialog shown since the given one, waiting for it. */
    static String dialogAfter(Dialog before) {
        waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.txterror) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txterror)).getText().toString();
    }

    /** Waits for the screen to start another one and returns its intent. */
    static Intent started(Activity screen) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        View v = screen.findViewById(id);
        assertTrue(v.performClick());
    }

    /** Taps the view and returns the message of the myDialog that follows. */
    static String clickForDialog(Activity screen, int id) {
        Dialog before = ShadowDialog.getLatestDialog();
        click(screen, id);
        return dialogAfter(before);
    }

    /** The list once the screen's reply has filled it. */
    static ListView list(Activity screen, int id) {
        ListView lv = screen.findViewById(id);
        waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    /** The user's row of getBalance on the backend. */
    static JSONObject balanceRow(String userid) throws Exception {
        return backend.call("getBalance.php", "userid", userid).getJSONArray("balance").getJSONObject(0);
    }
}
