/*
 * Shows the signed-in user's referral code and copies it to the clipboard on a button press. The
 * code is read from shared preferences when the screen is created and put in a TextView. The copy
 * handler reads it back from that view, trimmed, and confirms with a toast.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class Referral_Code extends AppCompatActivity {
    TextView txt_referal_code;
    Button btn_referral_code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_referral__code);
        // The screen is locked to portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Referral Code");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The code comes from shared preferences through the all_functions helper, not from a
        // network call.
        String referral_code = all_functions.SaveSharedPreference.getReferralCode(Referral_Code.this);

        txt_referal_code= (TextView)findViewById(R.id.txt_referal_code);
        txt_referal_code.setText(referral_code);
        btn_referral_code = (Button)findViewById(R.id.btn_referral_code);

        // Ad request
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest6 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest6);

        btn_referral_code.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The copied text is what the view shows, trimmed, so surrounding spaces are not
                // copied.
                String copied = txt_referal_code.getText().toString().trim();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // "referral_code" is only the clip's label; the clipboard content is the copied
                // string.
                ClipData clip = ClipData.newPlainText("referral_code", copied);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(Referral_Code.this, copied + " Copied", Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, including the up arrow, opens Main and closes this screen.
        Intent aboutIntent = new Intent(this, Main.class);
        startActivity(aboutIntent);
        finish();
        return super.onOptionsItemSelected(item);
    }
}
