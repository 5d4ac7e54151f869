/*
 * A screen with one button that opens this app's store listing. The package name is read from
 * shared preferences in onCreate. A tap first tries a market: details URI. If no installed
 * activity can handle it, the resulting ActivityNotFoundException makes the code fall back to
 * opening the store's web details page for the same package with a plain ACTION_VIEW intent.
 */
package com.myapp.ray.CFinder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.startapp.android.publish.adsCommon.StartAppSDK;

public class UpdateApp extends AppCompatActivity {
    Button btn_update_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_update_app);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        btn_update_version=(Button) findViewById(R.id.btn_update_version);
        // Read once and captured by the listener, so a later change to the stored value does not
        // affect this screen.
        final String package_name= all_functions.SaveSharedPreference.getPackageName(UpdateApp.this);

        btn_update_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                System.out.println("PACKAGE NAME " + package_name);
                final Uri uri = Uri.parse("market://details?id=" + package_name);
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // NO_HISTORY keeps the store screen off the back stack once the user leaves it.
                // MULTIPLE_TASK with NEW_DOCUMENT opens it in a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try{
                    System.out.println("TRY PACKAGE NAME " + package_name);
                    startActivity(goToMarket);

                } catch (ActivityNotFoundException e) {
                    // No store app installed; fall back to the web page
                    System.out.println("CATCH http://play.google.com/store/apps/details?id=" + package_name);


                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + package_name)));

                }
            }
        });
    }
}
