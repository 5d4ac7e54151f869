/*
 * Shows a fixed screen with a banner ad and a button that copies a referral code to the clipboard.
 * Its toolbar item leads to UpdateWalletAddress.
 */
package com.myapp.ray.CFinder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class CoinPh extends AppCompatActivity {

    Button btn_copy_referral;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The StartApp SDK is initialised before super.onCreate, as in the other screens.
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_coin_ph);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Download Coins.ph");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Loads one default ad request into the layout's banner as soon as the screen opens.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest6 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest6);

        btn_copy_referral = (Button) findViewById(R.id.btn_copy_referral);
        btn_copy_referral.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is the constant string "REFERRAL_CODE", and the toast repeats
                // that same constant.
                ClipData clip = ClipData.newPlainText("copy_coinph_referral_code", "REFERRAL_CODE");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(CoinPh.this, " REFERRAL_CODE  Copied", Toast.LENGTH_LONG).show();
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, opens UpdateWalletAddress and finishes this
        // screen.
        Intent aboutIntent = new Intent(CoinPh.this, UpdateWalletAddress.class);
        startActivity(aboutIntent);
        finish();
        return super.onOptionsItemSelected(item);
    }


}
