/*
 * A RecyclerView row holder that looks up the item_otc_icon image once when it is built, then
 * loads the icon for a given payment-way string into it through GlideUtils, using the stored
 * context.
 */
package com.selvolio.chainup.otc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.selvolio.chainup.R;
import com.selvolio.chainup.util.GlideUtils;

class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private Context context;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            imageView = (ImageView)itemView.findViewById(R.id.item_otc_icon);
        }


        public void setImageView(String payway) {

            GlideUtils.loadCoinIcon(context, payway,imageView);

        }

}
