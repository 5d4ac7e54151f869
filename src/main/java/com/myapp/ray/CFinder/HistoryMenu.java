/*
 * Shows a portrait screen that offers two history views, with a toolbar and a banner ad. Each of
 * the two image buttons opens its history activity with a fade and then finishes this screen. Any
 * toolbar item, including the Up arrow, opens Main and finishes this screen, so it never stays on
 * the back stack under the screen it leads to.
 */
package com.myapp.ray.CFinder;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class HistoryMenu extends AppCompatActivity {

    ImageButton btn_cash_history,btn_coin_history;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad SDK is set up with the configured id before the superclass creates the activity,
        // so it is ready before any view exists.
        StartAppSDK.init(this, Phpconfig.startapp_id, true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_history_menu);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("History");
        // This must come before getSupportActionBar, which returns the toolbar installed here.
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            // Shows the Up arrow, whose press arrives in onOptionsItemSelected below.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        AdView mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest6 = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest6);

        btn_coin_history = (ImageButton) findViewById(R.id.btn_coin_history);
        btn_cash_history = (ImageButton) findViewById(R.id.btn_cash_history);

        btn_coin_history.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryMenu.this,BuyCoinHistory.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout );
                // Finishing removes this menu from the back stack, so pressing Back in the history
                // screen does not return here.
                finish();
            }
        });

        btn_cash_history.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryMenu.this,CashHistory.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout );
                finish();
            }
        });
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent aboutIntent = new Intent(HistoryMenu.this, Main.class);
        startActivity(aboutIntent);
        finish();

        return super.onOptionsItemSelected(item);
    }

}
