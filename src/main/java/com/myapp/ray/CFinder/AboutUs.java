/*
 * Shows the About screen: it locks portrait, adds a toolbar with an up button and loads an AdMob
 * banner. It shows a fixed version label and, when the like button is tapped, opens in a browser
 * the hostname saved in shared preferences. Any toolbar item returns to Main.
 */
package com.myapp.ray.CFinder;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AboutUs extends AppCompatActivity{
    String fb_url = "";
    ImageButton btn_like;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_about_us);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("About Us");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Read once at creation; the click handler uses this value even if the preference changes
        // later.
        fb_url = all_functions.SaveSharedPreference.getHostname(this);
        // Fixed here rather than read from the package, so the label always reads "Version 19".
        int versionCode = 19;
        btn_like = (ImageButton) findViewById(R.id.btn_like);
        TextView txt_version = (TextView) findViewById(R.id.txt_version);
        txt_version.setText("Version " + Integer.toString(versionCode));

        btn_like.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Uri.parse does not validate; if startActivity throws, for instance when no app
                // handles the URI, a dialog shows the URL instead.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fb_url));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    all_functions.myDialog(fb_url+" Invalid URL", AboutUs.this);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, the up arrow included, starts Main and finishes this screen rather than
        // going back.
        Intent aboutIntent = new Intent(this, Main.class);
        startActivity(aboutIntent);
        finish();
        return super.onOptionsItemSelected(item);
    }
}
