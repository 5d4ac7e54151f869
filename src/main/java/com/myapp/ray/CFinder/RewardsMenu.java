/*
 * Rewards menu whose five image buttons each open a different screen with a fade transition. The
 * referral, top player and guessing game buttons finish this menu as they leave. The two video
 * buttons keep it on the back stack, so Back from a video screen lands here again. The toolbar's
 * up arrow, and any other options item, go to Main and close the menu.
 */
package com.myapp.ray.CFinder;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.startapp.android.publish.adsCommon.StartAppSDK;

public class RewardsMenu extends AppCompatActivity {
    ImageButton top_player_menu;
    ImageButton btn_referral_code_menu;
    ImageButton btn_watch_video_menu;
    ImageButton btn_guessing_game;
    ImageButton btn_startapp_videos;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
         // The StartApp SDK is initialized with the ID from Phpconfig on every creation, before
         // super.onCreate and the layout.
         StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_rewards_menu);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Rewards");
        setSupportActionBar(toolbar);
        // getSupportActionBar can be null. When present, the up arrow is shown, and a tap on it
        // reaches onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        top_player_menu = (ImageButton) findViewById(R.id.top_player_menu);
        btn_referral_code_menu = (ImageButton) findViewById(R.id.btn_referral_code_menu);
        btn_watch_video_menu = (ImageButton) findViewById(R.id.btn_watch_video_menu);
        btn_guessing_game = (ImageButton) findViewById(R.id.btn_guessing_game);
        btn_startapp_videos = (ImageButton) findViewById(R.id.btn_startapp_videos);
        btn_referral_code_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(RewardsMenu.this, Referral_Code.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                // Finishing replaces the menu with the referral screen, so Back from there does
                // not return here.
                finish();



            }
        });


        btn_watch_video_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // No finish here, unlike the referral, top player and game buttons, so Back from
                // RewardVideo_Admob returns to this menu.
                Intent intent = new Intent(RewardsMenu.this, RewardVideo_Admob.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);



            }
        });


        top_player_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(RewardsMenu.this, TopPlayer.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();



            }
        });

        btn_guessing_game.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(RewardsMenu.this, Guessing_Game_List.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();



            }
        });



        btn_startapp_videos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Also kept on the back stack, like the other video button.
                Intent intent = new Intent(RewardsMenu.this, RewardVideo_StartApp.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);



            }
        });

    }


    @Override
    protected void onPause() {
        // Only forwards to the superclass; the menu keeps no state to save.
        super.onPause();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is never inspected, so every options item leads to Main; the menu finishes
        // before the superclass handles the item.
        Intent aboutIntent = new Intent(this, Main.class);
        startActivity(aboutIntent);
        finish();
        return super.onOptionsItemSelected(item);
    }
}
