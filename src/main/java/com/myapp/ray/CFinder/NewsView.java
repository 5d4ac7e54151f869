/*
 * Shows one news item passed from News in the launching intent: the title, body and datetime
 * extras fill three text views below the toolbar and a banner ad. Choosing any menu item,
 * including Up, starts a new News screen and closes this one.
 */
package com.myapp.ray.CFinder;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class NewsView extends AppCompatActivity {
    TextView txt_title;
    TextView txt_body;
    TextView txt_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_news_view);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest6 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest6);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("News");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        txt_title = (TextView) findViewById(R.id.news_view_title);
        txt_body = (TextView) findViewById(R.id.news_view_body);
        txt_date = (TextView) findViewById(R.id.news_view_date);

        Intent i = getIntent();

        // Keys must match those News puts on the intent. A missing extra reads as null, and
        // TextView shows null as empty text.
        String title = i.getStringExtra("title");
        String body = i.getStringExtra("body");
        String datitme = i.getStringExtra("datetime");
        String image = i.getStringExtra("image");

        txt_title.setText(title);
        txt_body.setText(body);
        txt_date.setText(datitme);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts a new News instance, which fetches the list from the server again, instead of
        // returning to the earlier one.
        Intent aboutIntent = new Intent(this, News.class);
        startActivity(aboutIntent);
        finish();

        return super.onOptionsItemSelected(item);
    }
}
