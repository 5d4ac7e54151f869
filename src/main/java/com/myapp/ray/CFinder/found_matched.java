/*
 * Shows a matched profile's round picture and capitalized name, both taken from intent extras,
 * under a "Cash Out" toolbar. The picture path is appended to Phpconfig.url and downloaded by a
 * FutureTask on a worker thread, while onCreate waits for the result. A missing picture path or
 * any load failure falls back to the bundled heart drawable. Any options item, the up arrow
 * included, opens Main and closes this screen.
 */
package com.myapp.ray.CFinder;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class found_matched extends AppCompatActivity {
    TextView profile_name;
    RoundImage roundedImage;
    ImageView found_profile_picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_found_matched);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //lock screen to standing position

        Bitmap bm = null;
        found_profile_picture = (ImageView)findViewById(R.id.found_profile_picture);
        profile_name = (TextView)findViewById(R.id.txt_found_name);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle("Cash Out");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Intent i = getIntent();
        String found_picture        = i.getStringExtra("profile_picture");
        String found_profile_name   = i.getStringExtra("profile_name");

        try {
            System.out.println("pasok sa try ng : found_matched");
            // The literal text "null" is treated like a null or blank path, so all three use the
            // heart image.
            if(found_picture != null && !found_picture.trim().equals("") && !found_picture.equalsIgnoreCase("null") ){
                // A malformed path throws MalformedURLException, an IOException, so it also ends
                // in the fallback below.
                final URL url = new URL(Phpconfig.url + found_picture);
                // Android refuses network calls on the UI thread, so a worker thread reads the picture.
                FutureTask<Bitmap> load = new FutureTask<Bitmap>(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws IOException {
                        InputStream in = url.openConnection().getInputStream();
                        try {
                            return BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    }
                });
                new Thread(load).start();
                // get() blocks onCreate until the worker finishes; an exception thrown inside
                // call() arrives here wrapped in ExecutionException.
                bm = load.get();
            }else{
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.heart);
            }

        }catch (IOException | InterruptedException | ExecutionException e){
            System.out.println(e);
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.heart);
        }

        roundedImage = new RoundImage(bm);

        found_profile_picture.setImageDrawable(roundedImage);
        profile_name.setText(all_functions.capitalize(found_profile_name));
    }
    /**
     * The item is not checked, so every menu selection, not only home/up, starts Main and finishes
     * this activity.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        Intent aboutIntent = new Intent(this, Main.class);
        startActivity(aboutIntent);

        finish();
        return super.onOptionsItemSelected(item);
    }
}
