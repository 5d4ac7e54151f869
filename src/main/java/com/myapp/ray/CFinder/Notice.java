/*
 * Shows a notice text kept in shared preferences, and a button that opens the hostname also kept
 * there in whatever app handles it. If no app can view the address, the user gets an "Invalid URL"
 * dialog.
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
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppSDK;

public class Notice extends AppCompatActivity {
    Button btn_go_to_page;
    TextView txt_notice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_notice);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        btn_go_to_page = (Button) findViewById(R.id.btn_go_to_page);

        txt_notice = (TextView) findViewById(R.id.notice);

        // Both this text and the hostname below are read from SaveSharedPreference; this screen
        // only reads them.
        String notice = all_functions.SaveSharedPreference.getNotice(this);

        txt_notice.setText(notice);

        btn_go_to_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read at click time, so a hostname saved while this screen is open is still used.
                String hostname = all_functions.SaveSharedPreference.getHostname(Notice.this);

                System.out.println("hostname " + hostname);
                Uri uri = Uri.parse(hostname); // missing 'http://' leaves no app to open it
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the opened activity out of the back stack once the user leaves
                // it. NEW_DOCUMENT with MULTIPLE_TASK opens it in a separate task on each press.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // Retries the same URI with no flags. If no app opens it either, the user is told.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(hostname)));
                    } catch (ActivityNotFoundException e2) {
                        // Reached only when both attempts find no activity for the URI.
                        all_functions.myDialog(hostname + " Invalid URL", Notice.this);
                    }
                }
            }
        });

    }

}
