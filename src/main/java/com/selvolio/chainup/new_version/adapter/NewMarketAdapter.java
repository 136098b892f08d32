/*
 * RecyclerView adapter over a caller-supplied list of QuotesData.Tick quotes, keeping the Context
 * and list it is built with. getItemViewType splits rows into two kinds by each tick's isFirst
 * flag, and MyViewHolder holds one row's views.
 */
package com.selvolio.chainup.new_version.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coorchice.library.SuperTextView;
import com.selvolio.chainup.bean.QuotesData;

import java.util.ArrayList;

public class NewMarketAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Stored by reference as passed to the constructor, so later changes to the caller's list are
     * seen through this field.
     */
    private ArrayList<QuotesData.Tick> mlist;

    public NewMarketAdapter(Context context, ArrayList<QuotesData.Tick> mlist) {
        this.context = context;
        this.mlist = mlist;
    }

    @Override
    public int getItemViewType(int position) {
        // Ticks with isFirst() true get view type 0 and all others type 1; position must lie
        // within mlist or ArrayList.get throws IndexOutOfBoundsException.
        if (!mlist.get(position).isFirst()) {
            return 1;
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {


    }


    @Override
    public int getItemCount() {
        return 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_main_area;
        TextView tv_coin_name, tv_market_name, tv_volume, tv_close_price, tv_close_price_rmb;
        SuperTextView tv_rose;
        TextView ll_title_content;

        public MyViewHolder(View view) {
            super(view);
        }
    }
}
