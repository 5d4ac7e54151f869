/*
 * Offline screen whose reload image starts Main. onPause finishes this activity, so it goes away
 * as soon as any other activity covers it, including the Main it launches.
 */
package com.myapp.ray.CFinder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.startapp.android.publish.adsCommon.StartAppSDK;

public class NoInternet extends Activity {
    ImageView reload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        reload = (ImageView) findViewById(R.id.btn_reload);

        reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does not finish here; the onPause that follows the launch does that.
                Intent myIntent = new Intent(NoInternet.this, Main.class);
                startActivity(myIntent);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

}
