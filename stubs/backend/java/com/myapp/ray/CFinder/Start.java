// The start: runs the backend replacement and opens the app's launcher under Robolectric (stand-in host).
package com.myapp.ray.CFinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().visible().get();
        System.out.println("Backend: " + Phpconfig.url);
        System.out.println("Screen: " + screen.getSimpleName());
        show(activity.getWindow().getDecorView());
    }

    private static void show(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
