/*
 * Binds five parallel string arrays to list rows, using index i of each array for row i. The row
 * count comes from the title array, so every other array must be at least that long. A row whose
 * view flag is "N" gets a light gray background. The image view is looked up, but no image is set
 * on it.
 */
package com.myapp.ray.CFinder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class NotificationAdapter extends BaseAdapter {
    Context mContext;
    private LayoutInflater mInflater;
    String[] notification_title;
    String[] notification_body;
    String[] notification_datetime;
    String[] notification_img;
    String[] view;

    /**
     * Keeps the caller's arrays as given and creates the inflater from the context once.
     */
    public NotificationAdapter(Context c, String[] notification_title, String[] notification_body, String[] notification_datetime, String[] notification_img, String[] view) {

        this.notification_title = notification_title;
        this.notification_body = notification_body;
        this.notification_datetime = notification_datetime;
        this.notification_img = notification_img;
        this.view = view;
        mContext = c;
        mInflater = LayoutInflater.from(c);
    }

    public int getCount() {
        return notification_title.length;
    }

    /**
     * Returns the position itself, not the row's data. getItemId does the same.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and never reuses convertView, so no row keeps the gray
        // background of an earlier one.
        View view = mInflater.inflate(R.layout.notificationformat, parent, false);


        // The check ignores case, so "n" also matches; any other value leaves the layout's default
        // background.
        if (this.view[position].equalsIgnoreCase("N")) {
            view.setBackgroundColor(Color.LTGRAY);
        }

        TextView title = (TextView) view.findViewById(R.id.notification_title);

        TextView body = (TextView) view.findViewById(R.id.notification_body);

        TextView datetime = (TextView) view.findViewById(R.id.notification_datetime);

        ImageView img = (ImageView) view.findViewById(R.id.notification_img);

        title.setText(notification_title[position]);
        body.setText(notification_body[position]);
        datetime.setText(notification_datetime[position]);

        return view;

    }

}
