/*
 * Shows the terms text, taken from the my_terms string resource and rendered as HTML, with a close
 * button that finishes the activity.
 */
package com.myapp.ray.CFinder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppSDK;

public class Terms_and_Conditions extends AppCompatActivity {

   Button btn_close;
   TextView txt_contect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_terms_and__conditions);
        txt_contect = (TextView)findViewById(R.id.txt_contect);
       btn_close = (Button) findViewById(R.id.btn_close);
        // Html.fromHtml turns the tags in the resource string into styled text for the TextView.
        txt_contect.setText(Html.fromHtml(getString(R.string.my_terms)));
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                finish();


            }
        });

    }


    @Override
    protected void onPause() {


        super.onPause();
        // Finishing on pause means leaving the screen in any way, such as switching apps, closes
        // it, so coming back shows the previous screen.
        finish();
    }
}
