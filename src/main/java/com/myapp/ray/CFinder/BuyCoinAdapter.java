/*
 * Feeds a list view with rows inflated from buycoinformat, each showing the title, amount, status,
 * body and date strings found at the same index of five parallel arrays passed to the constructor.
 * The row count comes from the title array alone, and getView reads the other four arrays at that
 * position, so all five must be at least as long as the titles.
 */
package com.myapp.ray.CFinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class BuyCoinAdapter extends BaseAdapter{
    Context mContext;
    private LayoutInflater mInflater;
    String[] buy_coin_title,buy_coin_amount,buy_coin_status,buy_coin_body,buy_coin_date,buy_coin_img;
    /**
     * Keeps the given arrays by reference and gets the inflater from the context once, for use by
     * every row.
     */
    public BuyCoinAdapter(Context c,String[] buy_coin_title,String[] buy_coin_amount,String[] buy_coin_status,
                          String[] buy_coin_body,String[] buy_coin_date){
        this.buy_coin_title=buy_coin_title;
        this.buy_coin_amount=buy_coin_amount;
        this.buy_coin_status=buy_coin_status;
        this.buy_coin_body=buy_coin_body;
        this.buy_coin_date=buy_coin_date;
        this.mContext=c;
        mInflater=LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        // The number of rows equals the number of titles; an empty title array gives an empty
        // list.
        return buy_coin_title.length;
    }

    @Override
    public Object getItem(int position) {
        // The row index itself is the item, since the row data is held in separate arrays.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.buycoinformat, parent, false);
        TextView txt_buy_coin_amount=(TextView) view.findViewById(R.id.txt_buy_coin_amount);
        TextView txt_buy_coin_body=(TextView) view.findViewById(R.id.txt_buy_coin_body);
        TextView txt_buy_coin_title=(TextView) view.findViewById(R.id.txt_buy_coin_title);
        TextView txt_buycoin_status=(TextView) view.findViewById(R.id.txt_buycoin_status);
        TextView txt_buy_coin_date=(TextView)view.findViewById(R.id.txt_buy_coin_date);
        txt_buy_coin_amount.setText(buy_coin_amount[position]);
        txt_buy_coin_body.setText(buy_coin_body[position]);
        txt_buy_coin_title.setText(buy_coin_title[position]);
        txt_buycoin_status.setText(buy_coin_status[position]);
        txt_buy_coin_date.setText(buy_coin_date[position]);
        return view;
    }
}
