/*
 * Smoke-tests the app's screens on Robolectric through the Screens helpers. One test checks that
 * the package's launch intent resolves to the sign-in activity and that it shows the login button.
 * The other reads every activity the package declares, opens each one and requires a content view.
 */
package com.myapp.ray.CFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;

public class AppTest extends Screens {

    @Test
    public void launcherIsTheSignInScreen() {
        Intent main = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(login.class.getName(), main.getComponent().getClassName());
        Activity screen = open(login.class, main);
        assertNotNull(screen.findViewById(R.id.btnLogin));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyDeclaredScreenOpens() throws Exception {
        ActivityInfo[] screens = context().getPackageManager()
                .getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        assertTrue(screens.length >= 43);
        for (ActivityInfo info : screens) {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.name);
            // Every screen gets the same profile name and picture extras, so screens that read
            // them when they start find values instead of nulls.
            Intent intent = new Intent(context(), screen)
                    .putExtra("profile_name", "ann cruz").putExtra("profile_picture", "profile.png");
            Activity a = open(screen, intent);
            // The activity name is the failure message, so a screen that opens without a content
            // view is named in the report.
            assertNotNull(info.name, a.getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }
}
