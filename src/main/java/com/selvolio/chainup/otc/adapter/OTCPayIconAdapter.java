/*
 * Binds each PaymentBean's payment value to a ViewHolder's image, one row per payment, in list
 * order.
 */
package com.selvolio.chainup.otc.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvolio.chainup.R;
import com.selvolio.chainup.otc.bean.PaymentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment icons of an OTC ad in a row, one ViewHolder per payment.
 */
public class OTCPayIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<PaymentBean> payments;

    public OTCPayIconAdapter(List<PaymentBean> payments) {
        // A null list becomes an empty one, so getItemCount returns 0. Any other list is kept by
        // reference, not copied, so later changes to it show only after a notify call.
        this.payments = payments == null ? new ArrayList<PaymentBean>() : payments;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_otc_pay_icon, parent, false);
        return new ViewHolder(view, parent.getContext());
    }

    /**
     * The cast holds because onCreateViewHolder only creates ViewHolder instances.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).setImageView(payments.get(position).getPayment());
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }
}
