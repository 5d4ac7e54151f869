/*
 * Settings screen whose four rows start the logout, wallet address, email and password flows. Each
 * opens its target screen with a fade and finishes this activity, so Back does not return to
 * Settings. A banner ad is loaded on creation, and the toolbar's up arrow returns to Main. Logout
 * empties the stored user ID and clears the session before the login screen opens.
 */
package com.myapp.ray.CFinder;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class Settings extends AppCompatActivity {

    String str_wallet_address ="";







    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The StartApp SDK is initialized with the Phpconfig ID before super.onCreate, as in the
        // other screens.
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_settings);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        RelativeLayout logout = (RelativeLayout) findViewById(R.id.lay_logout);
        RelativeLayout wallet = (RelativeLayout) findViewById(R.id.lay_wallet);
        RelativeLayout email = (RelativeLayout) findViewById(R.id.lay_email);
        RelativeLayout password = (RelativeLayout) findViewById(R.id.lay_password);
        TextView txt_change_wallet = (TextView)findViewById(R.id.txt_change_wallet);

        // A default AdRequest is loaded into the layout's banner each time the screen is created.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest6 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest6);

        Toolbar   toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Settings");
        setSupportActionBar(toolbar);
        // getSupportActionBar can be null. When present, the up arrow is shown and handled by
        // onOptionsItemSelected.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        logout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0) {

                all_functions.SaveSharedPreference.setID(Settings.this,"");
                Intent intent = new Intent(Settings.this,login.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();


            }
        });


        wallet.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0) {

                // The three update screens replace Settings instead of stacking on it, because
                // finish follows startActivity.
                Intent intent = new Intent(Settings.this,UpdateWalletAddress.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();


            }
        });



        email.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(Settings.this,UpdateEmail.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();


            }
        });

        password.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(Settings.this,UpdatePassword.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();


            }
        });


        // A tap on the logout row sets the stored ID to empty and clears the session. It then
        // opens login and finishes Settings, so Back cannot reopen this screen with the old
        // session.
        logout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0) {

                all_functions.SaveSharedPreference.setID(Settings.this,"");
                // Clearing the session after the ID reset means both the ID and any other stored
                // session values are gone before login opens.
                all_functions.SaveSharedPreference.clearSession(Settings.this);

                Intent intent = new Intent(Settings.this,login.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();


            }
        });


    }






    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, not only home, goes to Main; Settings finishes before the superclass
        // call.
        Intent aboutIntent = new Intent(this, Main.class);
        startActivity(aboutIntent);
        finish();
        return super.onOptionsItemSelected(item);
    }



}
