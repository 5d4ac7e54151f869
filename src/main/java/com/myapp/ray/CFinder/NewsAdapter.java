package com.myapp.ray.CFinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row adapter over parallel arrays. getCount uses news_title, so every other array must be at
 * least that long.
 */
public class NewsAdapter extends BaseAdapter {
    Context mContext;
    private LayoutInflater mInflater;
    String[] news_title;
    String[] news_body;
    String[] news_datetime;
    String[] news_img;

    public NewsAdapter(Context c, String[] news_title, String[] news_body, String[] news_datetime, String[] news_img) {

        this.news_title = news_title;
        this.news_body = news_body;
        this.news_datetime = news_datetime;
        this.news_img = news_img;
        mContext = c;
        mInflater = LayoutInflater.from(c);
    }

    public int getCount() {
        return news_title.length;
    }

    public Object getItem(int position) {
        // Returns the position itself, not the row's data.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.newsformat, parent, false);

        TextView title = (TextView) view.findViewById(R.id.news_title);

        TextView body = (TextView) view.findViewById(R.id.news_body);

        TextView datetime = (TextView) view.findViewById(R.id.news_datetime);

        // The image view keeps the layout's picture; news_img is not loaded into it.
        ImageView img = (ImageView) view.findViewById(R.id.news_img);

        title.setText(news_title[position]);
        body.setText(news_body[position]);
        datetime.setText(news_datetime[position]);

        return view;

    }

}
