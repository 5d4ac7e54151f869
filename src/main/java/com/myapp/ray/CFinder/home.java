/*
 * Home tab fragment that shows the bundled "mon" image in round form as a button; tapping it opens
 * the search_match screen with a fade-in/fade-out transition.
 */
package com.myapp.ray.CFinder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class home extends Fragment{
    ImageView btn_search;
    RoundImage roundedImage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a_home, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // getView() returns the view that onCreateView just inflated, the same one passed in as
        // view.
        btn_search = (ImageView)getView().findViewById(R.id.btn_search);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.mon);
        roundedImage = new RoundImage(bm);
        btn_search.setImageDrawable(roundedImage);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), search_match.class);
                startActivity(intent);
                // Called right after startActivity so the fade animations apply to this
                // transition.
                getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
    }
}
